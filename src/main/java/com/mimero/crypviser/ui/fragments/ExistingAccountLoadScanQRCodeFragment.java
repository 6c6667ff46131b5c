/*
 * Obtains an existing account's QR code content either from a picked gallery image or from a
 * camera scan. Each button first asks the host MyBaseActivity for a permission. Once granted, load
 * starts an image picker whose result comes back through onActivityResult to a QRCodeReadTask, and
 * scan creates or reuses a QRCodeScan whose result also comes back through onActivityResult. Both
 * paths end in onQRCode, which hides the progress view and either shows a toast or tells the
 * listener to move on. The host must implement IFragmentInteractionListener, and the progress
 * dialog exists from onCreateView until onDestroy.
 */
package com.mimero.crypviser.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.UIUtils;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.xmpp.XmppConnectionManager;
import com.mimero.crypviser.cvuicommon.QRCodeReadTask;
import com.mimero.crypviser.cvuicommon.QRCodeScan;
import com.mimero.crypviser.cvuicommon.listener.IQRCodeListener;
import com.mimero.crypviser.cvuicommon.listener.IQRCodeScanListener;
import com.mimero.crypviser.model.Reg;
import com.mimero.crypviser.ui.activity.MyBaseActivity;
import com.mimero.crypviser.ui.dialogs.ProgressView;

import java.util.Locale;

import timber.log.Timber;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link IFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class ExistingAccountLoadScanQRCodeFragment extends Fragment implements IQRCodeListener, IQRCodeScanListener {

    /**
     * This request code lets onActivityResult tell the picker's result apart from the scanner's
     * QR_CODE_SCAN_REQUEST_CODE.
     */
    private static final int PICK_QRCODE_REQUEST = 10000;

    @Bind(R.id.btnLoadQRCode) Button btnLoadQRCode;
    @Bind(R.id.btnScanQRCode) Button btnScanQRCode;

    // fields
    private ProgressView _progressView;

    /**
     * Created on the first granted scan and then kept, so the scanner's result in onActivityResult
     * reaches the same instance; if this is still null, a scan result is dropped.
     */
    QRCodeScan qrCodeScan = null;

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach, so onQRCode checks it for null in case a result
     * arrives after detach.
     */
    private IFragmentInteractionListener mListener;

    public ExistingAccountLoadScanQRCodeFragment() {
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

        View rootView = inflater.inflate(R.layout.fragment_existing_account_load_scan_qrcode, container, false);
        // Must run before anything reads btnLoadQRCode or btnScanQRCode.
        ButterKnife.bind(this, rootView);

        UIUtils.setupUI(rootView);

        // Built here, where the activity is attached. hideProgressView and destroyProgressView
        // check for null; showProgressView expects this to have run.
        initProgressView();

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface fails here at attach time rather than at the first
        // callback.
        if (context instanceof IFragmentInteractionListener) {
            mListener = (IFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IFragmentInteractionListener");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

        // Dispatches on the request code; any other code is ignored.
        if (requestCode == PICK_QRCODE_REQUEST) {
            handlePickQRCodeResult(resultCode, data);
        } else if (requestCode == QRCodeScan.QR_CODE_SCAN_REQUEST_CODE) {
            // result of the QR code scanner
            if (qrCodeScan != null) {
                qrCodeScan.handleScanQRCodeResult(requestCode, resultCode, data, false);
            }
        }
    }

    // start processing QRCode photo
    @Override
    public void onQRStart() {
        // Only the hide in onQRCode closes this dialog again.
        showProgressView();
    }

    // finish processing QRCode photo
    @Override
    public void onQRCodeReadComplete(String strQRCodeContent) {
        Timber.d("onQRCodeReadComplete, strQRCodeContent: " + strQRCodeContent);
        // The image path joins the scan path here, so both share one success and failure rule.
        onQRCode(strQRCodeContent);
    }

    public void onQRCode(String strQRCodeContent) {
        Timber.d("onQRCode, strQRCodeContent: " + strQRCodeContent);

        // Hidden before the check, so the dialog closes on success and on failure alike.
        hideProgressView();

        // The content is only tested for null or empty; moving on also needs
        // Utils.isString(Reg.accName). For example, "" gives the toast, and so does non-empty
        // content when Reg.accName fails that test.
        if (strQRCodeContent == null || strQRCodeContent.isEmpty() || !Utils.isString(Reg.accName)) {

            Toast.makeText(getContext(), "could not read image", Toast.LENGTH_SHORT).show();

        } else {

            // call to next fragment
            if (mListener != null) {
                mListener.onQRCodeComplete();
            }
        }
    }

    @OnClick(R.id.btnLoadQRCode)
    public void handleLoadButtonClick() {
        // The cast assumes the host is a MyBaseActivity; any other host throws ClassCastException
        // here.
        MyBaseActivity activity = (MyBaseActivity)getActivity();
        if (activity != null){
            activity.checkAppPermission(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    64,
                    (requestCode, granted) -> {
                        if (granted){
                            Intent pickQRCodeIntent = new Intent(Intent.ACTION_PICK);
                            pickQRCodeIntent.setType("image/*");
                            // Started from the fragment so the result returns to this fragment's
                            // onActivityResult with PICK_QRCODE_REQUEST.
                            startActivityForResult(pickQRCodeIntent, PICK_QRCODE_REQUEST);
                        } else {
                            Toast.makeText(activity, R.string.permission_storage, Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            Timber.e("getActivity() returned null!");
        }
    }

    @OnClick(R.id.btnScanQRCode)
    public void handleScanButtonClick() {
        MyBaseActivity activity = (MyBaseActivity)getActivity();
        if (activity != null) {
            activity.checkAppPermission(
                    new String[]{Manifest.permission.CAMERA},
                    8,
                    ((requestCode, granted) -> {
                        if (granted) {
                            // Checked after the grant and before any scanner is made; the early
                            // return leaves qrCodeScan unchanged.
                            if (!XmppConnectionManager.getInstance().isDeviceNetworkConnected()) {
                                Toast.makeText(
                                        getContext(),
                                        R.string.internet_no_connection_info_login,
                                        Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            }

                            if (qrCodeScan == null) {
                                qrCodeScan = new QRCodeScan();
                            }
                            // Passes this fragment as the scan listener, so the content comes back
                            // through onQRCodeScan.
                            qrCodeScan.scanQRCode(getActivity(), this);
                        } else {
                            String message = activity.getString(R.string.permission_camera);
                            // The camera permission text is a format string, filled here with the
                            // scanning_qr label in the default locale.
                            Toast.makeText(activity, String.format(Locale.getDefault(), message, getString(R.string.scanning_qr)), Toast.LENGTH_SHORT).show();
                        }
                    }));
        }
    }

    /**
     * Intialise progressView
     */
    private void initProgressView() {
        _progressView = new ProgressView(getActivity());
        _progressView.setText(R.string.loading);
        _progressView.setTheme(ProgressView.DIALOG_THEME_LIGHT);
    }

    /**
     * Show progressView
     */
    private void showProgressView() {
        _progressView.show();
    }

    /**
     * Hide progressView
     */
    private void hideProgressView() {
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

    private void handlePickQRCodeResult(int resultCode, Intent data) {
        // A cancelled pick, or any result other than RESULT_OK, ends quietly with no toast and no
        // progress view.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // THREAD_POOL_EXECUTOR runs the image read alongside other AsyncTasks instead of queuing
        // it on the default serial executor.
        new QRCodeReadTask(getContext(), data, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the dialog created in onCreateView.
        destroyProgressView();
    }

    @Override
    public void onQRCodeScan(String content) {
        onQRCode(content);
    }
}
