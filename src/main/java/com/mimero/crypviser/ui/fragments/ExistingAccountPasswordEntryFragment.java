/*
 * Completes logging into an existing account with a password. login derives an AES key from the
 * password and Reg.saltForHash, decrypts the admin, owner and database keys, and asks
 * BlockchainRpc.checkLogin whether the base58 admin key logs in. If it does, doLogin copies the
 * decrypted values into Reg and starts XmppService with a restore-login action. The service's
 * outcome arrives as an Events.AccountStatus on the EventBus. On SUCCESS with a live XMPP
 * connection, the fragment writes the login data to the key store and preferences and calls
 * onLoginComplete(true). Every failure clears Reg.pass and shows an error on the password field.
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
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimero.crypviser.BCConstants;
import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CryptoCore;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.Utils.UIUtils;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.abc.ABCProtocol;
import com.mimero.crypviser.cvcore.analytics.helper.FlurryHelper;
import com.mimero.crypviser.cvcore.blockchain.rpc.BlockchainRpc;
import com.mimero.crypviser.cvcore.blockchain.rpc.BlockchainRpcListener;
import com.mimero.crypviser.cvcore.crypto.cryptoPreference;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.cvcore.keystore.CVKeyStore;
import com.mimero.crypviser.cvcore.servises.XmppService;
import com.mimero.crypviser.cvcore.xmpp.XmppConnectionManager;
import com.mimero.crypviser.model.Reg;
import com.mimero.crypviser.ui.dialogs.ProgressView;

import java.util.Objects;

import okio.ByteString;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link IFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class ExistingAccountPasswordEntryFragment extends Fragment {

    @Bind(R.id.userAccName) CustomTextView userAccName;
    @Bind(R.id.edtPassword) EditText edtPassword;
    @Bind(R.id.btnLogin) Button btnLogin;

    // fields
    private ProgressView _progressView;

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private IFragmentInteractionListener mListener;


    /**
     * This and the next two fields are filled during login and the checkLogin callback, and are
     * published to Reg only by doLogin.
     */
    private String adminPrivateKey = "";
    private String keyExpiration = "";
    private String blockchainTime = "";
    /**
     * Decrypted keys held between login and doLogin; a failed check leaves them here and never
     * copies them to Reg.
     */
    private byte[] ownerPrvKey;
    private byte[] DBKey;
    /**
     * The encrypted keys that the QR code left in Reg, which doLogin replaces with their
     * decrypted forms; every login attempt decrypts these.
     */
    private final byte[] encryptedOwnerPrvKey = Reg.ownerPrivateKey, encryptedDBKey = Reg.DBKey;

    public ExistingAccountPasswordEntryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_existing_account_password_entry, container, false);

        // The isRegistered check stops a recreated view from registering twice, which EventBus
        // rejects; the pairing unregister is in onDestroy, not onDestroyView.
        registerEventBus();

        ButterKnife.bind(this, rootView);

        UIUtils.setupUI(rootView);

        initProgressView();

        // Shows the value ABCProtocol.getUser derives from Reg.accName.
        userAccName.setText(ABCProtocol.getUser(Reg.accName));


        // After each edit, the login button is enabled only while the password field is non-empty.
        edtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkLoginButtonEnable();
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
    public void onDestroy() {
        super.onDestroy();
        destroyProgressView();
        // Stops account status events from reaching the fragment once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @OnClick(R.id.btnLogin)
    public void login() {
        // Checked before the progress view is shown, so being offline gives only a toast.
        if (!XmppConnectionManager.getInstance().isDeviceNetworkConnected()) {
            Toast.makeText(getContext(), R.string.internet_no_connection_info_login, Toast.LENGTH_SHORT).show();
            return;
        }

        showProgressView();

        // Stored globally; every failure path below sets it back to null.
        Reg.pass = edtPassword.getText().toString();

        Timber.d("login, Reg.saltForHash: " + Reg.saltForHash);

        // The same password and salt always give the same key, which decrypts all three keys
        // below.
        byte[] key = CryptoCore.makeKeyFromPass(Reg.pass, Reg.saltForHash);

        // The admin key is read from Reg.adminPrvKey, which doLogin never overwrites; doLogin
        // writes the encoded form to the separate Reg.adminPrivateKey, so a retry reads the same
        // encrypted input.
        byte[] prvKey = CryptoCore.decAes(Reg.adminPrvKey, key);
        ownerPrvKey = CryptoCore.decAes(encryptedOwnerPrvKey, key);
        adminPrivateKey = CryptoCore.base58encoding(prvKey);
        DBKey = CryptoCore.decAes(encryptedDBKey, key);

        // checkLogin decides whether the password was right; the decrypted values wait in fields
        // until its answer.
        BlockchainRpc.getInstance().checkLogin(Reg.accName, adminPrivateKey, new BlockchainRpcListener.checkLoginBC() {
            @Override
            public void onResult(String _owner, boolean _login, String _expiration, String _blocktime, int status) {
                keyExpiration = _expiration;
                blockchainTime = _blocktime;
                // A user who has left this screen has given up the login.
                if (isAdded()) {
                    checkLoginEvent(_login, status);
                }
            }
        });
    }

    private void checkLoginEvent(boolean _login, int error) {
        Timber.d("checkLoginEvent, isCheck: " + _login + ", error: " + error);

        if (_login) {
            doLogin();
        } else {
            // Any failing status other than CONNECTION_ERROR counts as a wrong password. For
            // example, _login false with the CONNECTION_ERROR value gives E_NO_NETWORK, and any
            // other status gives E_WRONG_PASSWORD.
            if (error == BCConstants.BlockchainError.CONNECTION_ERROR.getValue()) {
                Reg.pass = null;
                handleLoginFailure(LoginError.E_NO_NETWORK);
            } else {
                Reg.pass = null;
                handleLoginFailure(LoginError.E_WRONG_PASSWORD);
            }
        }
    }

    /**
     * MAIN_ORDERED queues delivery on the main thread, so the view updates below run there
     * whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.AccountStatus event) {
        Timber.d("on event = " + event.mAccountStatus);
        switch (event.mAccountStatus) {
            case SUCCESS:
                handleLoginSuccess();
                break;
            case FAILURE:
                Reg.pass = null;
                handleLoginFailure(LoginError.E_UNKNOWN);
                break;
            case PASSWORD_INCORRECT:
                Reg.pass = null;
                // Unlike handleLoginFailure, this case sets a fixed "err" text, not a string
                // resource.
                edtPassword.setError("err");
                hideProgressView();
                break;
            // Any other status changes nothing, and the progress view stays shown.
            default:
                break;
        }
    }

    // region Private Methods
    private void checkLoginButtonEnable() {
        if (edtPassword.getText().toString().isEmpty()) {
            btnLogin.setEnabled(false);
        } else {
            btnLogin.setEnabled(true);
        }

    }

    /**
     * This runs only after checkLogin has reported success.
     */
    private void doLogin() {

        // These overwrite the encrypted Reg.ownerPrivateKey and Reg.DBKey, replacing them with
        // their decrypted forms.
        Reg.blockchainTime = blockchainTime;
        Reg.keyExpiration = keyExpiration;
        Reg.ownerPrivateKey = ownerPrvKey;
        Reg.adminPrivateKey = adminPrivateKey;
        Reg.DBKey = DBKey;

        // start XmppService
        Intent service = new Intent(getContext(), XmppService.class);
        service.setAction("com.mimero.crypviser.cvcore.servises.XmppService.restore.login");
        service.putExtra("user_account_name", Reg.accName);

        // The service's result returns through on(Events.AccountStatus), not through this call.
        Objects.requireNonNull(getActivity()).startService(service);

        FlurryHelper.logLoginAttemptEvent(Reg.accName);
    }

    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void handleLoginSuccess() {

        // Without a live XMPP connection, success does nothing further and the progress view stays
        // shown.
        if (XmppConnectionManager.getInstance().isConnected()) {

            hideProgressView();

            writeLoginDataToPref();

            if (mListener != null) {
                mListener.onLoginComplete(true);
            }
        }
    }

    private enum LoginError {
        E_WRONG_PASSWORD(0),
        E_NO_NETWORK(1),
        E_UNKNOWN(2);

        private int _value;

        LoginError(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }
    }

    /**
     * For example, E_NO_NETWORK hides the progress view, re-enables the button and sets the
     * network_error text on the password field.
     */
    private void handleLoginFailure(LoginError error) {

        hideProgressView();

        String strErrorMessage = "";

        switch (error) {
            case E_NO_NETWORK:
                strErrorMessage = getResources().getString(R.string.network_error);
                break;
            case E_WRONG_PASSWORD:
                strErrorMessage = getResources().getString(R.string.password_incorrect);
                break;
            case E_UNKNOWN:
                strErrorMessage = getResources().getString(R.string.unknown_error);
                break;
            default:
        }

        edtPassword.setError(strErrorMessage);
    }

    /**
     * Initialise progressView
     */
    private void initProgressView() {
        _progressView = new ProgressView(getActivity());
        _progressView.setTheme(ProgressView.DIALOG_THEME_LIGHT);
        // Not cancelable, so back cannot dismiss the dialog while a login is in flight.
        _progressView.setCancelable(false);
        _progressView.setText(R.string.loading);
    }

    /**
     * Show progressView
     */
    private void showProgressView() {
        // Disabling the button stops a second login from starting while one is in flight;
        // hideProgressView enables it again.
        btnLogin.setEnabled(false);
        _progressView.show();
    }

    /**
     * Hide progressView
     */
    private void hideProgressView() {
        btnLogin.setEnabled(true);
        if (_progressView != null)
            _progressView.hide();
    }

    /**
     * destroy progressView
     */
    private void destroyProgressView() {
        if (_progressView != null)
            _progressView.destroy();
    }

    /**
     * Expects doLogin to have run first: it reads Reg.DBKey and Reg.ownerPrivateKey in their
     * decrypted forms. The salt and owner key are stored as hex, the XMPP and database keys as
     * base64, and the admin key as its base58 string.
     */
    private void writeLoginDataToPref() {
        CVKeyStore.getInstance().storeInKeyStore(getContext(), "salt_for_hash", ByteString.of(Reg.saltForHash).hex());
        CVKeyStore.getInstance().storeInKeyStore(getContext(), "user_account_name", Reg.accName);
        cryptoPreference.getInstance(getContext()).setEncryptPassword();
        cryptoPreference.getInstance(getContext()).setBoolPref("save_login", true);
        cryptoPreference.getInstance(getContext()).setStringPref("xmpp_key", ByteString.of(Reg.xmppKey).base64());
        cryptoPreference.getInstance(getContext()).setStringPref("db_key", ByteString.of(Reg.DBKey).base64());
        cryptoPreference.getInstance(getContext()).setStringPref("owner_prv_key", ByteString.of(Reg.ownerPrivateKey).hex());
        cryptoPreference.getInstance(getContext()).setStringPref("admin_prv_key", Reg.adminPrivateKey);
        cryptoPreference.getInstance(getContext()).setBoolPref("hide_avatar", Reg.hideAvatar);
        cryptoPreference.getInstance(getContext()).setBoolPref("ask_touch_id", Reg.askTouchID);
        cryptoPreference.getInstance(getContext()).setBoolPref("ask_password", Reg.savePass);

        cryptoPreference.getInstance(getContext()).setStringPref("date_key_expiration", Reg.keyExpiration);

        Utils.updateCurrentTime(getContext());
    }

    // endregion
}
