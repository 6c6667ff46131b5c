/*
 * Shows the entry screen with create-account, log-in and terms entries, and forwards each tap to
 * the hosting activity through the listener captured on attach. Building the view starts a
 * background server-status request that uses an XMPP SSL context, and the normal state is shown
 * right away. The request reports back through onShowServerErrorMessage, which switches to the
 * normal layout, a maintenance layout, or a network-error alert. OK on that alert asks the
 * activity to handle the failure. Taps made while detached are dropped, because the listener is
 * null then.
 */
package com.mimero.crypviser.ui.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.Utils.UIUtils;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.xmpp.requests.RequestErrorResult;
import com.mimero.crypviser.cvcore.xmpp.requests.RequestErrorServer;
import com.mimero.crypviser.cvcore.xmpp.requests.impl.IRequestErrorServer;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.ui.listener.ICustomAlertDialogListener;

import javax.net.ssl.SSLContext;

import timber.log.Timber;

public class LoginFragment extends Fragment implements IRequestErrorServer, ICustomAlertDialogListener {

    public static final String TAG = LoginFragment.class.getSimpleName();
    /**
     * Filled by ButterKnife.bind in onCreateView and nulled by the binder's unbind, so these are
     * null whenever no view exists.
     */
    @Bind(R.id.btnCreateAccount) Button btnCreateAccount;
    @Bind(R.id.txtLoginExstingAccount) CustomTextView txtLoginExstingAccount;
    @Bind(R.id.maintenance_layout) LinearLayout maintenance_layout;
    @Bind(R.id.restore_layout) LinearLayout restore_layout;

    /**
     * Set in onAttach and cleared in onDetach. Every handler checks it for null before use.
     */
    private IFragmentInteractionListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("onCreateView");

        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // Binding must come before showAllGood below, which touches the bound views.
        ButterKnife.bind(this, view);
        UIUtils.setupUI(view);

        SSLContext sslContext = Utils.getXmppSSLContext(getContext());
        RequestErrorServer requestErrorServer = new RequestErrorServer(sslContext, this);
        // Runs on the shared thread pool rather than AsyncTask's default serial executor, so the
        // request does not queue behind other tasks. Its result comes back through
        // onShowServerErrorMessage.
        requestErrorServer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Makes the screen usable before the status arrives. A later callback can still switch it
        // to maintenance or the error alert.
        showAllGood();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener. Otherwise attaching fails with a RuntimeException
        // instead of failing later on the first tap.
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

    @OnClick(R.id.btnCreateAccount)
    public void handleCreateAccountClick() {
        if (mListener != null) {
            mListener.onCreateNewAccountClick();
        }
    }

    @OnClick(R.id.txtLoginExstingAccount)
    public void handleExistingAccount() {
        if (mListener != null) {
            mListener.onLoginClick();
        }
    }

    @OnClick(R.id.tv_termAndConditionsTextView)
    public void handleTerms() {
        if (mListener != null) {
            mListener.handleTermsAndConditionsClick();
        }
    }

    @Override
    public void onShowServerErrorMessage(RequestErrorResult result) {
        Timber.d("onShowServerErrorMessage, result: " + result);

        // Success restores the normal layout, UnKnownError shows the alert, and the four
        // maintenance-type results share the maintenance layout. Any other result leaves the
        // screen as it is.
        switch (result) {
            case Success:
                showAllGood();
                break;
            case UnKnownError:
                showGenericFailure();
                break;
            case BlockchainMaintenance:
            case XMPPMaintenance:
            case SIPMaintenance:
            case RegistrationTemporaryDisabled:
                showMaintenance();
                break;

            default:
                break;
        }
    }

    @Override
    public void onClickOk(Contact contact) {
        Timber.d("onClickOk");
        if (mListener != null) {
            mListener.onGenericFailure();
        }
    }

    /**
     * Reverses showMaintenance: it shows the login and restore entries again, hides the
     * maintenance panel, and enables both actions.
     */
    private void showAllGood() {
        restore_layout.setVisibility(View.VISIBLE);
        txtLoginExstingAccount.setVisibility(View.VISIBLE);
        maintenance_layout.setVisibility(View.GONE);
        btnCreateAccount.setEnabled(true);
        txtLoginExstingAccount.setEnabled(true);
    }

    /**
     * Hides the login and restore entries and disables the create-account button.
     */
    private void showMaintenance() {
        restore_layout.setVisibility(View.GONE);
        txtLoginExstingAccount.setVisibility(View.GONE);
        maintenance_layout.setVisibility(View.VISIBLE);
        btnCreateAccount.setEnabled(false);
    }

    private void showGenericFailure() {
        // Passes this fragment as the dialog listener, so the OK button lands in onClickOk.
        UIUtils.showCustomAlertWithOk_Yes(getContext(), this, R.string.network_error, R.string.ok, R.string.app_name);
    }
}
