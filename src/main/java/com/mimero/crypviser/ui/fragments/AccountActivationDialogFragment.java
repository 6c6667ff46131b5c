/*
 * Shows a dialog that lets the user request a free trial over XMPP, optionally after a short run
 * of intro pages. The SHOW argument read in onCreate decides whether initUI opens the intro pages
 * or goes straight to the activation panel. Tapping the free-month button sends a trial command
 * through PayBotProtocol and shows a progress view. The answer arrives later as an EventBus event,
 * which restores the UI or, on success, dismisses the dialog and tells the host. The host context
 * must implement IFragmentInteractionListener, which also hears about back-key presses.
 */
package com.mimero.crypviser.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.Utils.UIUtils;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.cvcore.xmpp.XmppConnectionManager;
import com.mimero.crypviser.cvcore.xmpp.bot.PayBotProtocol;
import com.mimero.crypviser.ui.dialogs.ProgressView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class AccountActivationDialogFragment extends DialogFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Argument key whose boolean value selects the intro pages (true) or the bare activation panel
     * (false).
     */
    public static final String SHOW = "show";

    private String mParam1;
    private String mParam2;
    /**
     * Stays false when the fragment is created without arguments, so the activation panel is shown
     * directly.
     */
    public boolean show = false;

    /**
     * Set from the host in onAttach and cleared in onDetach; callers null-check it because events
     * can arrive around those points.
     */
    private IFragmentInteractionListener mListener;

    @Nullable @Bind(R.id.activation_account_id) RelativeLayout activation_account_id;

    @Nullable @Bind(R.id.btnFreeMonth) Button btnFreeMonth;

    @Nullable @Bind(R.id.information_crypviser_id) RelativeLayout information_crypviser;
    @Nullable @Bind(R.id.information_crypviser_title) CustomTextView information_crypviser_title;
    @Nullable @Bind(R.id.information_crypviser_skip) Button information_crypviser_skip;
    @Nullable @Bind(R.id.information_crypviser_img) ImageView information_crypviser_img;
    @Nullable @Bind(R.id.information_crypviser_caption) CustomTextView information_crypviser_caption;
    @Nullable @Bind(R.id.information_crypviser_text) CustomTextView information_crypviser_text;
    @Nullable @Bind(R.id.information_crypviser_next) Button information_crypviser_next;
    @Nullable @Bind({R.id.information_crypviser_indicator1, R.id.information_crypviser_indicator2, R.id.information_crypviser_indicator3})
    View[] information_crypviser_indicators2;

    /**
     * Current intro page, starting at 1 for the content the layout already shows. The next button
     * increments it, and reaching 4 leaves the intro.
     */
    private int informationCrypviserNext = 1;

    /**
     * Created in onCreateView, hidden when a result arrives and destroyed in onDetach.
     */
    private ProgressView _progressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            show = getArguments().getBoolean(SHOW);
        }

        Timber.d("onCreate: " + show);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_account_activation_dialog, container, false);
        // Registration here is paired with the unregister in onDetach, so result events are
        // received while the fragment is attached.
        EventBus.getDefault().register(this);
        // Binding must come before initProgressView and initUI, because initUI reads the bound
        // views.
        ButterKnife.bind(this, view);
        UIUtils.setupUI(view);

        initProgressView();
        initUI();

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context without the listener interface fails immediately, so mListener is
        // never left unset while attached.
        if (context instanceof IFragmentInteractionListener) {
            mListener = (IFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IFragmentInteractionListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("onResume");

        // Installed in onResume, when getDialog() returns the dialog. Only ACTION_DOWN notifies
        // the host, so one back press gives one call. Returning false leaves the key unconsumed,
        // so the dialog still does its normal back handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            Timber.d("onKey KEYCODE_BACK");
                            if (mListener != null)
                                mListener.onAccountActivationDialogFragmentInteraction();
                            break;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Timber.d("onCancel");
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Timber.d("onDismiss");
        super.onDismiss(dialog);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Timber.d("onDetach");

        // Clears the host, releases the progress view and stops event delivery in one place, so no
        // result handler runs against a detached fragment.
        mListener = null;
        destroyProgressView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN_ORDERED queues delivery onto the main thread even when the event is posted from it, so
     * the view and Toast calls below run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.ActivationAccountResult event) {
        if (event == null)
            return;

        // The progress view is hidden for every outcome, because startActivationBtn showed it
        // before sending.
        hideProgressView();
        // Each failure re-enables the button so the user can retry. Success keeps it disabled,
        // because the dialog is closing.
        switch (event.error) {
            case ClientError:
                btnFreeMonth.setEnabled(true);
                Toast.makeText(getContext(), R.string.activation_client_error, Toast.LENGTH_SHORT).show();

                break;
            case ServerError:
                btnFreeMonth.setEnabled(true);
                Toast.makeText(getContext(), R.string.activation_server_error, Toast.LENGTH_SHORT).show();

                break;
            case ActivationFailure:
                btnFreeMonth.setEnabled(true);
                Toast.makeText(getContext(), R.string.activation_failure, Toast.LENGTH_SHORT).show();
                break;
            case ActivationSuccess:
                btnFreeMonth.setEnabled(false);
                Toast.makeText(getContext(), R.string.activation_success, Toast.LENGTH_SHORT).show();

                // Allows dismissal even when the result arrives after the host has saved its
                // state, where a plain dismiss would throw.
                dismissAllowingStateLoss();

                if (mListener != null)
                    mListener.onAccountActivation();
                break;
        }
    }

    @Nullable
    @OnClick(R.id.btnFreeMonth)
    public void startActivationBtn() {
        // With no XMPP connection, no progress view is shown and the button stays enabled, so
        // nothing waits for a result that will not come.
        if (!XmppConnectionManager.getInstance().isConnected()) {
            Toast.makeText(getContext(), "No Internet connection!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The button stays disabled until the ActivationAccountResult handler re-enables it on a
        // failure.
        showProgressView();
        btnFreeMonth.setEnabled(false);

        // The outcome of this command is expected back as an Events.ActivationAccountResult,
        // handled by on(...).
        PayBotProtocol.sendCommandForTrial(getContext());
    }

    private void initUI() {
        Timber.d("initUI: " + show);
        // show true starts at intro page 1 and leaves the activation panel for later. false shows
        // the panel and enables the button right away.
        if (show) {
            showInformationCrypviser();
        } else {
            activation_account_id.setVisibility(View.VISIBLE);
            btnFreeMonth.setEnabled(true);
        }
    }

    /**
     * Same panel setup as the non-intro branch of initUI. It is reached from the skip button or
     * after the last intro page.
     */
    private void startAccountActivation() {
        activation_account_id.setVisibility(View.VISIBLE);
        btnFreeMonth.setEnabled(true);
    }

    private void showInformationCrypviser() {
        // Skip hides the intro at any page and goes straight to the activation panel.
        information_crypviser_skip.setOnClickListener(view -> {
            information_crypviser.setVisibility(View.GONE);
            startAccountActivation();
        });

        information_crypviser_next.setOnClickListener(view -> {
            // Trace: counter 1 → first click 2 (encryption page, second dot solid) → second click
            // 3 (privacy page, third dot solid, skip hidden) → third click 4 (intro hidden,
            // activation shown). A later click raises it to 5, which matches no case, and after
            // that the guard stops any further change.
            if (informationCrypviserNext < 5) {
                informationCrypviserNext++;
                switch (informationCrypviserNext) {
                    case 2:
                        information_crypviser_title.setText(R.string.page_information_crypviser_encryption_title);
                        information_crypviser_img.setImageResource(R.drawable.keychain);
                        information_crypviser_caption.setText(R.string.page_information_crypviser_encryption_caption);
                        information_crypviser_text.setText(R.string.page_information_crypviser_encryption_text);

                        information_crypviser_indicators2[0].setBackground(getResources().getDrawable(R.drawable.circle));
                        information_crypviser_indicators2[1].setBackground(getResources().getDrawable(R.drawable.circle_solid));
                        information_crypviser_indicators2[2].setBackground(getResources().getDrawable(R.drawable.circle));
                        break;
                    case 3:
                        // On the last page skip is hidden, so the next button is the only way on.
                        information_crypviser_skip.setVisibility(View.GONE);
                        information_crypviser_title.setText(R.string.page_information_crypviser_privacy_title);
                        information_crypviser_img.setImageResource(R.drawable.card);
                        information_crypviser_caption.setText(R.string.page_information_crypviser_privacy_caption);
                        information_crypviser_text.setText(R.string.page_information_crypviser_privacy_text);

                        information_crypviser_indicators2[0].setBackground(getResources().getDrawable(R.drawable.circle));
                        information_crypviser_indicators2[1].setBackground(getResources().getDrawable(R.drawable.circle));
                        information_crypviser_indicators2[2].setBackground(getResources().getDrawable(R.drawable.circle_solid));
                        break;
                    case 4:
                        information_crypviser.setVisibility(View.GONE);

                        startAccountActivation();
                        break;
                }
            }
        });

        // The intro is made visible only after both button listeners are attached.
        information_crypviser.setVisibility(View.VISIBLE);
    }

    private void initProgressView() {
        _progressView = new ProgressView(getActivity());
        _progressView.setTheme(ProgressView.DIALOG_THEME_LIGHT);
        // Not cancelable, so the user cannot close it while waiting; only the result handler or
        // onDetach removes it.
        _progressView.setCancelable(false);
        _progressView.setText(R.string.loading);
    }

    private void showProgressView() {
        _progressView.show();
    }

    /**
     * The null checks let hide and destroy run even if initProgressView never ran, for example
     * when the fragment detaches before its view is created.
     */
    private void hideProgressView() {
        if (_progressView != null)
            _progressView.hide();
    }

    private void destroyProgressView() {
        if (_progressView != null)
            _progressView.destroy();
    }
}
