/*
 * Login screen for an existing account: it shows the stored account name and a password field, and
 * enables the start button only while the field holds text. On a click, the typed password is
 * checked against Reg.pass. If it matches, XmppService is started with an existing-login action
 * carrying the account name and password, an analytics event is logged, and success is reported at
 * once to the host through IFragmentInteractionListener. bLoogedIn makes that report happen at
 * most once per created view. The host must implement the listener, or attaching fails.
 */
package com.mimero.crypviser.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.Utils.UIUtils;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.abc.ABCProtocol;
import com.mimero.crypviser.cvcore.analytics.helper.FlurryHelper;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.cvcore.servises.XmppService;
import com.mimero.crypviser.model.Reg;
import com.mimero.crypviser.ui.dialogs.ProgressView;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class ExistingLoginStep1Fragment extends Fragment implements TextWatcher {

    public static final String TAG = ExistingLoginStep1Fragment.class.getSimpleName();

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    @Bind(R.id.mTvPleaseWait)
    CustomTextView mTvPleaseWait;

    @Bind(R.id.userAccName)
    CustomTextView userAccName;

    @Bind(R.id.edtPassword)
    EditText _edtPassword;

    @Bind(R.id.ll_create_acc4_passwords)
    LinearLayout ll_create_acc4_passwords;

    @Bind(R.id.btnStart)
    Button btnStart;

    private String mParam1;
    private String mParam2;

    private IFragmentInteractionListener mListener;

    /**
     * Appended to the failure toast when an account-status event reports FAILURE.
     */
    private String errorStr = "";
    /**
     * Reset in onCreateView and set on the first success, so onExistingLoginComplete fires once
     * per view.
     */
    private boolean bLoogedIn = false;
    /**
     * Created in onCreateView and destroyed in onStop and onDestroy. Nulling it after destroy
     * makes repeated destroy calls harmless.
     */
    private ProgressView _progressView = null;

    public ExistingLoginStep1Fragment() {

        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional, so without them both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate ( R.layout.fragment_existing_login_step1, container, false );
        ButterKnife.bind (this, view);

        initProgressView();

        bLoogedIn = false;

		// Shows the name that ABCProtocol.getUser derives from Reg.accName, not the raw field.
		userAccName.setText(ABCProtocol.getUser(Reg.accName));
		// Registering this fragment as the watcher lets afterTextChanged drive the start button's
		// enabled state.
		_edtPassword.addTextChangedListener(this);
        UIUtils.setupUI(view);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here, at attach time, surfaces a wrong host at once. mListener is still cleared
        // in onDetach, so callers check it for null.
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

    @Override
    public void onStop() {

        super.onStop();

        // onDestroy destroys it again; the null check in destroyProgressView makes the second call
        // a no-op.
        destroyProgressView();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        destroyProgressView();

        // Guarded by isRegistered, so this is harmless when the fragment never subscribed.
        unRegisterEventBus ();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // Non-empty text enables the button and empty text disables it. For example, deleting the
        // last character gives "" and disables it. Posting to the field runs the change on the UI
        // thread after the edit finishes.
        if (s != null) {
            if (!s.toString ().isEmpty ()) {
                Runnable r = () -> setLoginButtonVisibility(true);
                _edtPassword.post(r);
            }
            else {
                Runnable r = () -> setLoginButtonVisibility(false);
                _edtPassword.post(r);
            }
        }
    }

    /**
     * SUCCESS goes to the once-only success path, FAILURE shows a toast with errorStr, and any
     * other status is ignored.
     */
    public void handleAccountStatusEvent(Events.AccountStatus mAccountStatus){

        Timber.d("handleAccountStatusEvent AccountStatus = " + mAccountStatus.mAccountStatus);

        switch (mAccountStatus.mAccountStatus){

            case SUCCESS:
                handleLoginSuccess();
                break;

            case FAILURE:
                handleLoginFailure(errorStr);
                break;

            default:
                break;
        }

    }

    @OnClick(R.id.btnStart)
    public void handleStartButtonClick(){

        // Local check before any network work. It rejects when Reg.pass fails Utils.isString or
        // differs from the typed text under exact, case-sensitive equals. It then marks the field
        // with an error and starts nothing.
        if (!Utils.isString(Reg.pass) || !Reg.pass.equals(_edtPassword.getText().toString())){
            Timber.d("Wrong password");
            _edtPassword.setError("Wrong password");
            return;
        }

        Timber.d("handleStartButtonClick");

        // XmppService receives the action string and the two extras under these exact keys.
        Intent startService = new Intent(getContext(), XmppService.class);
        startService.setAction("com.mimero.crypviser.cvcore.servises.XmppService.existing.login");
        startService.putExtra("user_account_name", Reg.accName);
        startService.putExtra("user_password", _edtPassword.getText().toString());

        // requireNonNull throws if the fragment is no longer attached to an activity.
        Objects.requireNonNull(getActivity()).startService(startService);

        FlurryHelper.logLoginAttemptEvent(Reg.accName);

        // Success is reported right after the service is started, without waiting for any result
        // from it.
        handleLoginSuccess();
    }

    private void setLoginButtonVisibility(boolean isTextAvailable){

        if (isTextAvailable){
            btnStart.setEnabled(true);
        } else {
            btnStart.setEnabled(false);
        }
    }

    /**
     * Only the first call notifies the host; later calls do nothing until onCreateView resets the
     * flag.
     */
    private void handleLoginSuccess(){

        if (!bLoogedIn) {

            bLoogedIn = true;

            destroyProgressView();

            if (mListener != null) {
                mListener.onExistingLoginComplete(true);
            }
        }
    }

    /**
     * Failure does not touch bLoogedIn, so a later success can still be reported.
     */
    private void handleLoginFailure ( String error ) {

        destroyProgressView ();

        Toast.makeText(getContext(), "Failed to login:\n" + error, Toast.LENGTH_SHORT).show();
    }

    private void unRegisterEventBus () {

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Built non-cancelable with the light theme.
     */
    private void initProgressView () {

        _progressView = new ProgressView(getActivity ());
        _progressView.setCancelable (false);

        _progressView.setTheme(ProgressView.DIALOG_THEME_LIGHT);
    }

    /**
     * Safe to call repeatedly: after the first call the field is null and nothing happens.
     */
    private void destroyProgressView () {

        if (_progressView != null) {
            _progressView.destroy ();
            _progressView = null;
        }
    }
}
