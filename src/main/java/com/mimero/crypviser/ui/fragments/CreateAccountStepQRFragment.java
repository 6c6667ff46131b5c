/*
 * Shows a QR code that carries the new account's encrypted keys during account creation. Once the
 * user saves it, the fragment starts a login and stores the account's credentials. onCreateView
 * binds the views, registers with EventBus and starts a background task. That task encrypts keys
 * from the static Reg state, packs them into a QRMessage, Base64-encodes the message and draws it
 * into a bitmap, then reports back through onResponse. Saving asks for storage permission, writes
 * the image and starts XmppService. The AccountStatus event that follows writes keys to the
 * keystore and preferences and notifies the host activity.
 */
package com.mimero.crypviser.ui.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CryptoCore;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.Utils.UIUtils;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.abc.ABCProtocol;
import com.mimero.crypviser.cvcore.analytics.helper.AnalyticsHelper;
import com.mimero.crypviser.cvcore.analytics.helper.FlurryHelper;
import com.mimero.crypviser.cvcore.app.CVCoreCryptViserApp;
import com.mimero.crypviser.cvcore.crypto.cryptoPreference;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.cvcore.keystore.CVKeyStore;
import com.mimero.crypviser.cvcore.protobuf.QRMessage;
import com.mimero.crypviser.cvcore.servises.XmppService;
import com.mimero.crypviser.cvuicommon.listener.IQRCodeGenerateListener;
import com.mimero.crypviser.model.Reg;
import com.mimero.crypviser.ui.activity.MyBaseActivity;
import com.mimero.crypviser.ui.dialogs.ProgressView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Objects;

import okio.ByteString;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.util.stringencoder.Base64;

import timber.log.Timber;

/**
 * Implements the generate listener so the background task can hand its result back through
 * onResponse without holding the fragment itself.
 */
public class CreateAccountStepQRFragment extends Fragment implements IQRCodeGenerateListener {


    public static final String TAG = "CreateAccountStepQRFragment";

    @Bind(R.id.imgQRCode) ImageView imgQRCodeView;
    @Bind(R.id.mTvQRCodeSave) CustomTextView mTvQRCodeSave;
    @Bind(R.id.btnQRSave) Button btnQRSave;
    @Bind(R.id.lytQRCodeFailure) LinearLayout lytQRCodeFailure;
    @Bind(R.id.qrCodeGeneratingLayout) LinearLayout qrCodeGeneratingLayout;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;


    /**
     * Pixel size of the QR bitmap, read from dimension resources in onCreateView before the first
     * generation; zero until then.
     */
    private int _qrCodeWidth = 0;
    private int _qrCodeHeight = 0;
    /**
     * Set only in onResponse after a successful run; handleQRSave passes it to Utils.saveQRCode.
     */
    private Bitmap _bmpQRCode = null;
    /**
     * Login dialog created in nextStep and dismissed by either event handler.
     */
    private ProgressView _progressView = null;

    /**
     * Set in onAttach, which throws when the context lacks the interface, and cleared in onDetach,
     * so the login-success path checks it for null.
     */
    private IFragmentInteractionListener mListener;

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
        View view = inflater.inflate(R.layout.fragment_create_account_step_qr, container, false);
        // Guarded by isRegistered, so a re-created view does not register twice; the matching
        // unregister is in onDestroy.
        registerEventBus();
        // Must come before generateQRCode, because showProgressBar touches the bound views at
        // once.
        ButterKnife.bind(this , view);
        UIUtils.setupUI(view);

        // Read before generateQRCode passes them to the task; the bitmap is drawn at exactly this
        // size.
        _qrCodeWidth = (int) getResources().getDimensionPixelSize(R.dimen.qr_code_width);
        _qrCodeHeight = (int) getResources().getDimensionPixelSize(R.dimen.qr_code_height);

        generateQRCode();

        return view;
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
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResponse(boolean success, Bitmap bmpQRCode) {
        // A false flag and a null bitmap both lead to the error layout, which disables saving; the
        // retry control is the way out.
        if (success && bmpQRCode != null) {
            _bmpQRCode = bmpQRCode;
            // Hides the generating layout; showQRCode then sets the image and re-enables the save
            // button.
            showProgressBar(false);
            showQRCode();
            FlurryHelper.logRegistrationResultEvent(Reg.accName, "generate_qr_code", "success", "not_set");
        } else {
            showError();
            FlurryHelper.logRegistrationResultEvent(Reg.accName, "generate_qr_code", "fail", "not_set");
        }
    }

    @OnClick(R.id.btnQRSave)
    public void handleQRSave() {
        // A null activity means the fragment is detached, and the click then does nothing.
        final MyBaseActivity activity = ((MyBaseActivity) getActivity());
        if (activity != null) {
            // Only a granted result saves the image and starts login; a denial shows a toast and
            // leaves the user on this step.
            activity.checkAppPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 16, (requestCode, isGranted) -> {
                if (isGranted) {
                    // The save runs before nextStep, and the account name becomes part of the
                    // saved image's name.
                    Utils.saveQRCode(getContext(), _bmpQRCode, Reg.accName);
                    nextStep();
                } else {
                    Toast.makeText(activity, R.string.permission_storage, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @OnClick(R.id.qrCodeRetry)
    public void retryQRCode() {
        // Reruns the whole task, including all encryption; Reg.DBKey is reused because the task
        // creates it only when it is null.
        generateQRCode();
    }

    /**
     * Handles the login result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(final Events.AccountStatus accountStatus) {
        Timber.d("AccountStatus accountStatus = " + accountStatus.mAccountStatus);

        // MAIN_ORDERED queues delivery on the main thread, so the dialog and toast work here runs
        // there even when the service posts from elsewhere.
        switch (accountStatus.mAccountStatus) {
            case SUCCESS:
                hideProgressView();
                Timber.d("Login SUCCESS");
                // The generated password is cleared only once login has succeeded.
                Reg.pass_gen = null;

                // Account name and salt (as hex) go to the keystore. Key material goes to
                // preferences: the owner key as hex, the XMPP and DB keys as Base64, and the admin
                // key as the string held in Reg.
                CVKeyStore.getInstance().storeInKeyStore(getContext(), "user_account_name", Reg.accName);
                CVKeyStore.getInstance().storeInKeyStore(getContext(), "salt_for_hash", ByteString.of(Reg.saltForHash).hex());

                cryptoPreference.getInstance(getContext()).setBoolPref("save_login", true);

                cryptoPreference.getInstance(getContext()).setStringPref("owner_prv_key", ByteString.of(Reg.ownerPrivateKey).hex());
                cryptoPreference.getInstance(getContext()).setStringPref("admin_prv_key", Reg.adminPrivateKey);
                // Called after the private-key preferences are written; the generate task also
                // calls it when it finishes.
                cryptoPreference.getInstance(getContext()).setEncryptPassword();
                // Takes the same Reg.savePass value that the QR message carries as askPassword.
                cryptoPreference.getInstance(getContext()).setBoolPref("ask_password", Reg.savePass);

                cryptoPreference.getInstance(getContext()).setStringPref("xmpp_key", ByteString.of(Reg.xmppKey).base64());
                cryptoPreference.getInstance(getContext()).setStringPref("db_key", ByteString.of(Reg.DBKey).base64());
                cryptoPreference.getInstance(getContext()).setStringPref("date_key_expiration", Reg.keyExpiration);

                Utils.updateCurrentTime(getContext());

                AnalyticsHelper.logEvent(getContext(), "start_account_launch_success");

                if (mListener != null) {
                    mListener.onNewLoginComplete(true);
                }
                break;

            // Failure only closes the dialog and shows a toast; pressing save again asks for
            // permission again and restarts the login.
            case FAILURE:
                hideProgressView();
                Timber.d("Login FAILURE");
                Toast.makeText(getContext(),
                        "Failed to login:\n" + "",
                        Toast.LENGTH_SHORT).show();
                AnalyticsHelper.logEvent(getContext(), "start_account_launch_fail");
                break;

            // Other statuses leave the progress dialog showing.
            default:
                //do nothing
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(final Events.AccountRegistrationState regState) {

        // Only a registration failure is acted on, by closing the dialog and showing a toast.
        switch (regState.mRegState) {
            case FAILURE:
                hideProgressView();
                Toast.makeText(getContext(), "Failed registration\n" + "Sorry!", Toast.LENGTH_SHORT).show();
                break;

            default:
                //do nothing
                break;
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into the directory given by result, replacing any
     * existing file, then asks the media scanner to index it. Any exception, including a null
     * activity, is only logged.
     */
    private void handleSaveDirectoryResponse(String result) {
        Timber.d("handleSaveDirectoryResponse date = " + result);
        File file = new File(getQRCodeFileName(result));

        try {
            // The result of delete is only logged; FileOutputStream truncates an existing file
            // anyway.
            if (file.exists()) {
                if (file.delete()) {
                    Timber.i("handleSaveDirectoryResponse deleted");
                }
            }

            // try-with-resources closes the stream even when compress throws.
            try (FileOutputStream out = new FileOutputStream(file)) {
                _bmpQRCode.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            }

            // Tell the media scanner about the new file so that it is immediately available to the user.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            Objects.requireNonNull(getActivity()).sendBroadcast(intent);

        } catch (Exception e) {
            Timber.e(e);
        }
    }

    private String getQRCodeFileName(String date) {
        // For example, "dir" and account "acc1" give "dir/acc1.jpeg".
        return date + "/" + Reg.accName + ".jpeg";
    }

    private void nextStep() {
        // The dialog goes up before the service starts, so it is showing when the AccountStatus
        // event arrives.
        initProgressView();

        Intent serviceIntent = new Intent(getContext(), XmppService.class);
        // The action string selects the service's existing-login path; the name and password come
        // from Reg.
        serviceIntent.setAction("com.mimero.crypviser.cvcore.servises.XmppService.existing.login");
        serviceIntent.putExtra("user_account_name", Reg.accName);
        serviceIntent.putExtra("user_password", Reg.pass);
        // requireNonNull throws if the fragment has been detached by now.
        Objects.requireNonNull(getActivity()).startService(serviceIntent);

        AnalyticsHelper.logEvent(getContext(), "start_account_launch");
    }

    private void generateQRCode() {
        // Shows the generating layout first; onResponse later swaps in the image or the error
        // layout.
        showProgressBar(true);
        // QR Code generation
        QRCodeGenerateTask cryptoCoreTask = new QRCodeGenerateTask(_qrCodeWidth, _qrCodeHeight, this);
        // An AsyncTask runs only once, so each retry builds a new one; the thread pool lets it run
        // in parallel instead of on the serial default executor.
        cryptoCoreTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The hidden branch shows the image and caption but leaves the bitmap and the save button's
     * enabled state alone.
     */
    private void showProgressBar(boolean visible) {
        if (visible){
            imgQRCodeView.setVisibility(View.INVISIBLE);
            mTvQRCodeSave.setVisibility(View.INVISIBLE);
            qrCodeGeneratingLayout.setVisibility(View.VISIBLE);
            lytQRCodeFailure.setVisibility(View.INVISIBLE);
        } else {
            imgQRCodeView.setVisibility(View.VISIBLE);
            mTvQRCodeSave.setVisibility(View.VISIBLE);
            qrCodeGeneratingLayout.setVisibility(View.INVISIBLE);
            lytQRCodeFailure.setVisibility(View.INVISIBLE);
        }
    }

    private void showQRCode() {
        imgQRCodeView.setImageBitmap(_bmpQRCode);
        imgQRCodeView.setVisibility(View.VISIBLE);
        mTvQRCodeSave.setVisibility(View.VISIBLE);
        qrCodeGeneratingLayout.setVisibility(View.INVISIBLE);
        lytQRCodeFailure.setVisibility(View.INVISIBLE);
        btnQRSave.setEnabled(true);
    }

    private void showError(){
        imgQRCodeView.setVisibility(View.INVISIBLE);
        mTvQRCodeSave.setVisibility(View.INVISIBLE);
        qrCodeGeneratingLayout.setVisibility(View.INVISIBLE);
        lytQRCodeFailure.setVisibility(View.VISIBLE);
        btnQRSave.setEnabled(false);
    }

    /**
     * Register EventBus.
     */
    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    private void initProgressView() {
        _progressView = new ProgressView(getActivity());
        _progressView.setTheme(ProgressView.DIALOG_THEME_LIGHT);
        _progressView.setText(R.string.authorization_account);
        _progressView.show();
    }

    private void hideProgressView() {
        // Null until nextStep has run, so events that arrive before any login attempt skip this.
        if (_progressView != null) {
            _progressView.hide();
            _progressView.destroy();
        }
    }

    /**
     * Static, so it holds no implicit fragment reference and reaches the fragment only through the
     * listener.
     */
    private static class QRCodeGenerateTask extends AsyncTask<Void, Void, Boolean> {

        private int _qrCodeWidth = 0;
        private int _qrCodeHeight = 0;
        /**
         * The task's own result, separate from the fragment's field; it stays null if an exception
         * stops drawing.
         */
        private Bitmap _bmpQRCode = null;

        private IQRCodeGenerateListener _listener = null;

        public QRCodeGenerateTask(int qrCodeWidth, int qrCodeHeight, IQRCodeGenerateListener listener) {
            _qrCodeWidth = qrCodeWidth;
            _qrCodeHeight = qrCodeHeight;
            _listener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Stays false unless every step through drawing the bitmap completes.
            boolean result = false;

            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            try {
                // A key derived from the password and salt encrypts the admin, owner and DB keys;
                // Reg.xmppKey goes into the message as it is.
                byte[] key = CryptoCore.makeKeyFromPass(Reg.pass, Reg.saltForHash);

                // The admin key is held as a base58 string and is decoded to bytes before
                // encryption.
                byte[] admPrvKeyDecoded = CryptoCore.base58decoding(Reg.adminPrivateKey);
                byte[] encryptAdminKey = CryptoCore.encAes(admPrvKeyDecoded, key);

                byte[] encryptOwnerKey = CryptoCore.encAes(Reg.ownerPrivateKey, key);

                // Locking on Reg.class means two overlapping runs from this fragment create the DB
                // key once and both encrypt that same key.
                synchronized (Reg.class) {
                    if (Reg.DBKey == null) {
                        // Kept in Reg, so later runs and the login-success handler see the same DB
                        // key.
                        Reg.DBKey = CryptoCore.getRandom2(64, Reg.seed, Reg.seed.length);
                    }
                }
                byte[] encryptDBKey = CryptoCore.encAes(Reg.DBKey, key);

                // ownerPubKey is set to null on purpose, and the account name passes through
                // ABCProtocol.getUser before packing.
                QRMessage buildMsg =
                        new QRMessage.Builder().hideAvatar(Reg.hideAvatar).askPassword(Reg.savePass).askTouchID(Reg.askTouchID)
                                .saltForHash(ByteString.of(Reg.saltForHash)).adminPrvKey(ByteString.of(encryptAdminKey))
                                .ownerPubKey(null).ownerPrvKey(ByteString.of(encryptOwnerKey))
                                .accountName(ABCProtocol.getUser(Reg.accName))
                                .dbPassword(ByteString.of(encryptDBKey))
                                .xmppPassword(ByteString.of(Reg.xmppKey))
                                .build();

                // The protobuf bytes are Base64-encoded so the QR code holds text.
                String bm =
                        Base64.encodeToString(QRMessage.ADAPTER.encode(buildMsg));

                BitMatrix bitMatrix =
                        qrCodeWriter.encode(bm, BarcodeFormat.QR_CODE, _qrCodeWidth, _qrCodeHeight);

                // Copies the matrix pixel by pixel: set cells become black and the rest white.
                _bmpQRCode = Bitmap.createBitmap(_qrCodeWidth, _qrCodeHeight, Bitmap.Config.ARGB_8888);
                for (int x = 0; x < _qrCodeWidth; x++) {
                    for (int y = 0; y < _qrCodeHeight; y++) {
                        _bmpQRCode.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }

                // Set only after drawing finishes; an earlier exception skips this and leaves the
                // result false.
                result = (_bmpQRCode != null);

                // Uses the application context because the static task has no fragment or
                // activity.
                cryptoPreference.getInstance(CVCoreCryptViserApp.getInstance().getApplicationContext()).setEncryptPassword();
            } catch (Exception e) {
                // Logged only; the false result and null bitmap then reach onResponse, which shows
                // the error layout.
                Timber.e(e, e.getMessage());
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread, so onResponse can update views directly.
            if (_listener != null) {
                _listener.onResponse(result, _bmpQRCode);
            }
        }
    }

}
