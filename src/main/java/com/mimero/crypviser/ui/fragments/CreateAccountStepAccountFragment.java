/*
 * Runs the account-name and password step of registration. Text watchers added in onStart and
 * removed in onStop validate the name locally, rate the password with zxcvbn into five coloured
 * bars, and check that the confirmation matches. The next button is enabled only while
 * isAccSuccess and isPassSuccess both hold. Pressing next shows a confirmation alert, and its OK
 * callback stores the password in Reg, shows a progress dialog and asks BlockchainRpc whether the
 * name exists. A taken name is remembered and flagged as busy; a free one is passed to
 * ScriptRegistrationXmpp, whose result is forwarded to the host's IFragmentInteractionListener.
 */
package com.mimero.crypviser.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nulabinc.zxcvbn.Zxcvbn;
import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.Utils.UIUtils;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.analytics.helper.FlurryHelper;
import com.mimero.crypviser.cvcore.blockchain.rpc.BlockchainRpc;
import com.mimero.crypviser.cvcore.xmpp.script.ScriptRegistrationListener;
import com.mimero.crypviser.cvcore.xmpp.script.ScriptRegistrationXmpp;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.model.Reg;
import com.mimero.crypviser.ui.activity.TermsAndConditionActivity;
import com.mimero.crypviser.ui.dialogs.ProgressView;
import com.mimero.crypviser.ui.listener.ICustomAlertDialogListener;

import java.util.Objects;

import timber.log.Timber;

public class CreateAccountStepAccountFragment extends Fragment implements ICustomAlertDialogListener, ScriptRegistrationListener {

    /**
     * Bound fields are filled by ButterKnife.bind in onCreateView and are null after unbind, so
     * they may only be touched while the view exists.
     */
    @Bind(R.id.accountName) EditText accountName;
    @Bind(R.id.helpImg) ImageView helpImg;
    @Bind(R.id.createPassword) EditText createPassword;
    @Bind(R.id.successImg) ImageView successImg;
    @Bind(R.id.confirmPassword) EditText confirmPassword;
    @Bind(R.id.confirmedImg) ImageView confirmedImg;
    @Bind(R.id.privacyInfo) CustomTextView privacyInfo;
    @Bind(R.id.bt_next_step) Button btNext;
    @Bind(R.id.tv_create_acc4_pass_indicator) TextView tvPassIndicator;
    /**
     * Bars are ordered from weakest to toughest; the strength setters colour bars 0..score and
     * grey the rest.
     */
    @Bind({R.id.v_create_acc4_pas_indicator1, R.id.v_create_acc4_pas_indicator2,
            R.id.v_create_acc4_pas_indicator3, R.id.v_create_acc4_pas_indicator4, R.id.v_create_acc4_pas_indicator5})
    View[] vIndicators;
    @Bind(R.id.accNameBusy) CustomTextView accNameBusy;
    @Bind(R.id.inputPassword) RelativeLayout inputPassword;
    @Bind(R.id.togglePassword) ToggleButton togglePassword;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Set in onAttach and cleared in onDetach, so the registration callback must check it for null
     * before use.
     */
    private IFragmentInteractionListener mListener;
    /**
     * A new dialog is created for each registration attempt and destroyed when a result arrives.
     */
    private ProgressView _progressView = null;
    /**
     * True while the name is empty or invalid, which is when tapping the help icon explains the
     * naming rule; a valid name sets it false.
     */
    private boolean isHelp = true;
    /**
     * The next button is enabled only when both of these flags hold, and every watcher recomputes
     * that check.
     */
    private boolean isAccSuccess = false;
    private boolean isPassSuccess = false;
    /**
     * Last name the blockchain reported as existing; retyping exactly this name marks it busy
     * without asking again.
     */
    private String lastUsedErrorAccount;
    /**
     * Watchers are kept in fields so onStop can remove the same instances; otherwise each onStart
     * would add another copy.
     */
    private TextWatcher accountNameWatcher;
    private TextWatcher createPasswordWatcher;
    private TextWatcher confirmPasswordWatcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        accountName.addTextChangedListener(accountNameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                String currentName = editable.toString();
                // isValidAccount reads the first character, so it is reached only after
                // Utils.isString accepts the text, because && short-circuits.
                if (Utils.isString(currentName) && isValidAccount(currentName))
                {
                    // Example: if "abcde12" was reported taken, typing it again shows the busy
                    // label and incorrect icon and leaves isAccSuccess false.
                    boolean isBusy = Utils.isString(lastUsedErrorAccount) && lastUsedErrorAccount.equals(currentName);
                    accNameBusy.setVisibility(isBusy ? View.VISIBLE : View.GONE);
                    helpImg.setImageResource(isBusy ? R.drawable.incorrect : R.drawable.correct);
                    isAccSuccess = !isBusy;
                    isHelp = false;
                }
                else if (!Utils.isString(currentName))
                {
                    accNameBusy.setVisibility(View.GONE);
                    helpImg.setImageResource(R.drawable.help);
                    isAccSuccess = false;
                    isHelp = true;
                }
                else
                {
                    accNameBusy.setVisibility(View.GONE);
                    helpImg.setImageResource(R.drawable.incorrect);
                    isAccSuccess = false;
                    isHelp = true;
                }
                btNext.setEnabled(isAccSuccess && isPassSuccess);
            }
        });

        createPassword.addTextChangedListener(createPasswordWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {}

            @Override
            public void afterTextChanged(final Editable s) {
                if (s != null && s.length() > 0)
                    postValidPasswordRunnable(s);
                else
                    postNullPasswordRunnable();
                // Any change to the password empties the confirmation, and that setText runs the
                // confirm watcher, which sets isPassSuccess false and disables next until the user
                // retypes it.
                confirmPassword.setText("");

                if (createPassword.getText() != null && !createPassword.getText().toString().isEmpty())
                    successImg.setVisibility(View.VISIBLE);
                else
                    successImg.setVisibility(View.INVISIBLE);
            }
        });
        confirmPassword.addTextChangedListener(confirmPasswordWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit of the confirmation re-evaluates the match and the next button.
                checkPasswordSimilarity();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStart has already attached the watchers, so these resets run them and return the
        // icons, bars and both flags to their empty state.
        createPassword.setText("");
        confirmPassword.setText("");
        accountName.setText("");
        // Unchecked toggle means Reg.savePass is false unless the user turns it on before
        // confirming.
        togglePassword.setChecked(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the watchers here pairs with adding them in onStart, so a stop/start cycle
        // leaves exactly one watcher per field.
        accountName.removeTextChangedListener(accountNameWatcher);
        createPassword.removeTextChangedListener(createPasswordWatcher);
        confirmPassword.removeTextChangedListener(confirmPasswordWatcher);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_create_account_step_account, container, false);
        // Binding must happen before any bound field is used below.
        ButterKnife.bind(this, v);
        UIUtils.setupUI(v);

        // Disabling long click keeps the long-press text menu from opening on the name and both
        // password fields.
        accountName.setLongClickable(false);
        createPassword.setLongClickable(false);
        confirmPassword.setLongClickable(false);

        // getColor returns an ARGB int; %X prints it in hex, and substring(2) drops the alpha
        // byte, e.g. 0xFF3F51B5 becomes "FF3F51B5" and then "3F51B5" for the HTML colour.
        String colorCode = String.format("%X", getResources().getColor(R.color.colorAccent)).substring(2);
        String pi = getString(R.string.privacy_info);
        String t = getString(R.string.privacy_info_t);
        String p = getString(R.string.privacy_info_p);
        t = String.format("<br><font color=\"#%s\">" + t + "</font>", colorCode);
        p = String.format("<font color=\"#%s\">" + p + "</font>", colorCode);
        // The %t% placeholder in the privacy text becomes the accent-coloured terms text after a
        // line break, and %p% becomes the accent-coloured privacy text.
        pi = pi.replaceAll("%t%", t); pi = pi.replaceAll("%p%", p);
        privacyInfo.setText(Html.fromHtml(pi));

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; failing here surfaces a wrong host at
        // attach time instead of when registration finishes.
        if (context instanceof IFragmentInteractionListener) {
            mListener = (IFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @OnClick(R.id.helpImg)
    public void helpToast()
    {
        // No toast once the name is valid, so the check icon is inert in that state.
        if (isHelp)
            Toast.makeText(getContext(), R.string.invalid_account_name, Toast.LENGTH_LONG).show();
    }

    @OnClick(R.id.privacyInfo)
    public void handleTerms()
    {
        Intent intent = new Intent(getActivity(), TermsAndConditionActivity.class);
        Objects.requireNonNull(getActivity()).startActivity(intent);
    }

    @OnClick(R.id.bt_next_step)
    public void nextStep()
    {
        // Only the alert is shown here; the name check and registration start from onClickOk when
        // the user confirms it.
        if (accountName.getText() != null)
            UIUtils.showCustomAlertWithOk_Yes(this.getContext(), this, R.string.password_remember_alert_message, R.string.yes, R.string.password_remember_alert_title);
    }

    private void initProgressView()
    {
        _progressView = new ProgressView(getActivity());
        _progressView.setTheme(ProgressView.DIALOG_THEME_LIGHT);
        _progressView.setText(R.string.registering_account);
        // Not cancelable, so the user cannot dismiss it while the blockchain query or script
        // registration is still pending.
        _progressView.setCancelable(false);
        _progressView.show();
    }

    private void hideProgressView()
    {
        // Null check covers a result arriving before any dialog was created.
        if (_progressView != null) {
            _progressView.hide();
            _progressView.destroy();
        }
    }

    /**
     * A true flag is handled as the name already existing: the progress dialog closes and the name
     * is marked busy. False logs success and continues registration, leaving the dialog open until
     * onScriptRegistrationResult.
     */
    private void accountAvailable(boolean available)
    {
        if (available)
        {
            hideProgressView();
            btNext.setEnabled(false);
            // Stored so the name watcher can flag this exact name as busy on later edits.
            lastUsedErrorAccount = accountName.getText().toString();
            helpImg.setImageResource(R.drawable.incorrect);
            accNameBusy.setVisibility(View.VISIBLE);
            isAccSuccess = false;
            FlurryHelper.logRegistrationResultEvent(accountName.getText().toString(), "account_available", "fail", "already_exists");
        }
        else {
            FlurryHelper.logRegistrationResultEvent(accountName.getText().toString(), "account_available", "success", "not_set");
            accountSuccess();
        }
    }

    /**
     * Rules: first character a lowercase letter, at least two digits, at least five non-digits,
     * and only lowercase letters, digits and spaces. Example: "abcde12" passes, "abc12" fails with
     * three letters, "1abcde23" fails on its first character. A space counts as a non-digit.
     */
    private boolean isValidAccount(String name)
    {
        int countInt = 0;
        int countChar = 0;
        for(int i=0;i<name.length();i++)
        {
            if(Character.isDigit(name.charAt(i)))
                countInt++;
            else
                countChar++;
        }

        boolean symbol = name.substring(0, 1).matches("[a-z]+");
        boolean isLowerCase = name.equals(name.toLowerCase());
        boolean matches = name.matches("[a-z 0-9]+");

        Timber.i("isValidAccount : count digit : " + countInt);
        Timber.i("isValidAccount : isLowerCase : " + isLowerCase);
        Timber.i("isValidAccount : count chars : " + countChar);
        Timber.i("isValidAccount : matches [a-z 0-9] : " + matches);
        Timber.i("isValidAccount : first symbol : " + symbol);

        return symbol && countInt >= 2 && isLowerCase && countChar >= 5 && matches;
    }

    /**
     * Passwords are compared again at confirmation time; if they differ only a toast is shown and
     * no request is made.
     */
    private void checkAccountRegistered(@NonNull final String accName)
    {
        String crvsrPass = createPassword.getText().toString();
        String crvsrPassConfirm = confirmPassword.getText().toString();
        if (crvsrPass.equals(crvsrPassConfirm))
        {
            // The static Reg holder keeps the password and save preference for use after this
            // fragment.
            Reg.pass = crvsrPass;
            Reg.savePass = togglePassword.isChecked();
            initProgressView();
            FlurryHelper.logRegistrationAttemptEvent(accName);
            // The response object is ignored; only the boolean decides between marking the name
            // busy and continuing registration.
            BlockchainRpc.getInstance().isAccountBC(accName, (response, available) -> accountAvailable(available));
        }
        else
            Toast.makeText(getContext(), R.string.password_changed_in_realtime, Toast.LENGTH_SHORT).show();
    }

    private void postValidPasswordRunnable(Editable s) {
        // Zxcvbn scores from 0 to 4, and setPasswordScope turns that score into the bars and
        // label.
        setPasswordScope(new Zxcvbn().measure(s.toString()).getScore());
        confirmPassword.setEnabled(true);
    }

    private void postNullPasswordRunnable() {
        // Empty password greys every bar and hides the label.
        setNullPasswordScope();
        confirmPassword.setEnabled(true);
    }

    private void checkPasswordSimilarity()
    {
        String password = createPassword.getText().toString();
        String confirmPassword2 = confirmPassword.getText().toString();

        // The length test rejects an empty password or a confirmation still shorter than the
        // password; equality then decides, e.g. "abc" against "ab" fails and against "abc" passes.
        if ((!password.isEmpty() && password.length() <= confirmPassword2.length()))
        {
            isPassSuccess = password.equals(confirmPassword2);
        }
        else
            isPassSuccess = false;

        btNext.setEnabled(isAccSuccess && isPassSuccess);

        if (isPassSuccess)
        {
            confirmedImg.setImageResource(R.drawable.confirmed_green);
            confirmedImg.setVisibility(View.VISIBLE);
            // The password-saving toggle row is shown only while the passwords match.
            inputPassword.setVisibility(View.VISIBLE);
        }
        else
        {
            confirmedImg.setImageResource(R.drawable.failure_red);
            confirmedImg.setVisibility(View.VISIBLE);
            inputPassword.setVisibility(View.INVISIBLE);
        }

        // With an empty confirmation neither the green nor the red icon is shown, whatever the
        // match result.
        if (confirmPassword2.isEmpty())
            confirmedImg.setVisibility(View.INVISIBLE);
    }

    private void setPasswordScope(final int score) {
        // Scores above 4 are treated as 4, and anything below 1 falls to the puny level.
        if (score >= 4) {
            setToughPasswordScope();
        } else if (score == 3) {
            setStrongPasswordScope();
        } else if (score == 2) {
            setOKPasswordScope();
        } else if (score == 1) {
            setWeakPasswordScope();
        } else {
            setPunyPasswordScope();
        }
    }

    /**
     * Top score: all five bars take their own colour from weakest to toughest.
     */
    private void setToughPasswordScope() {
        String text = getResources().getString(R.string.password_tough);

        vIndicators[0].setBackgroundResource(R.drawable.password_bar_puny);
        vIndicators[1].setBackgroundResource(R.drawable.password_bar_weak);
        vIndicators[2].setBackgroundResource(R.drawable.password_bar_ok);
        vIndicators[3].setBackgroundResource(R.drawable.password_bar_strong);
        vIndicators[4].setBackgroundResource(R.drawable.password_bar_tough);

        tvPassIndicator.setText(text);
        tvPassIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Score 3 colours bars 0 to 3 and greys only bar 4.
     */
    private void setStrongPasswordScope() {
        int count = 5;
        String text = getResources().getString(R.string.password_strong);

        vIndicators[0].setBackgroundResource(R.drawable.password_bar_puny);
        vIndicators[1].setBackgroundResource(R.drawable.password_bar_weak);
        vIndicators[2].setBackgroundResource(R.drawable.password_bar_ok);
        vIndicators[3].setBackgroundResource(R.drawable.password_bar_strong);

        for (int i = 4; i < count; i++) {
            vIndicators[i].setBackgroundResource(R.drawable.password_bar_grey);
        }

        tvPassIndicator.setText(text);
        tvPassIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Score 2 colours bars 0 to 2 and greys bars 3 and 4.
     */
    private void setOKPasswordScope() {
        int count = 5;
        String text = getResources().getString(R.string.password_ok);

        vIndicators[0].setBackgroundResource(R.drawable.password_bar_puny);
        vIndicators[1].setBackgroundResource(R.drawable.password_bar_weak);
        vIndicators[2].setBackgroundResource(R.drawable.password_bar_ok);

        for (int i = 3; i < count; i++) {
            vIndicators[i].setBackgroundResource(R.drawable.password_bar_grey);
        }

        tvPassIndicator.setText(text);
        tvPassIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Score 1 colours bars 0 and 1 and greys the remaining three.
     */
    private void setWeakPasswordScope() {
        int count = 5;
        String text = getResources().getString(R.string.password_weak);

        vIndicators[0].setBackgroundResource(R.drawable.password_bar_puny);
        vIndicators[1].setBackgroundResource(R.drawable.password_bar_weak);

        for (int i = 2; i < count; i++) {
            vIndicators[i].setBackgroundResource(R.drawable.password_bar_grey);
        }

        tvPassIndicator.setText(text);
        tvPassIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Score 0 colours only bar 0, so even the weakest password shows one bar.
     */
    private void setPunyPasswordScope() {
        int count = 5;
        String text = getResources().getString(R.string.password_puny);

        vIndicators[0].setBackgroundResource(R.drawable.password_bar_puny);

        for (int i = 1; i < count; i++) {
            vIndicators[i].setBackgroundResource(R.drawable.password_bar_grey);
        }

        tvPassIndicator.setText(text);
        tvPassIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike the scored levels, this also hides the label.
     */
    private void setNullPasswordScope() {
        int count = 5;

        for (int i = 0; i < count; i++) {
            vIndicators[i].setBackgroundResource(R.drawable.password_bar_grey);
        }

        tvPassIndicator.setVisibility(View.INVISIBLE);
    }

    private void accountSuccess()
    {
        // The name is copied into Reg before the script runs; the fragment itself is the listener,
        // so the result comes back through onScriptRegistrationResult.
        Reg.accName = accountName.getText().toString();
        new ScriptRegistrationXmpp(getContext(), Reg.accName, this).execute();
    }

    @Override
    public void onClickOk(Contact contact) {
        // The contact argument is ignored; the name is read from the field when the user confirms.
        checkAccountRegistered(accountName.getText().toString());
    }

    @Override
    public void onScriptRegistrationResult(boolean isRegistered, boolean result) {
        // This closes the progress dialog opened in checkAccountRegistered for names that were not
        // marked busy.
        hideProgressView();
        if (mListener != null)
            mListener.onScriptRegistration(isRegistered, result);
    }
}
