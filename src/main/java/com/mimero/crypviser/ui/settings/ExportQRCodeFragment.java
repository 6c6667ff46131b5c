/*
 * Shows a QR code generated in the background and lets the user save it. onCreateView binds the
 * views, reads the code size from dimension resources and starts a QRCodeGenerateTask, which
 * reports back through onResponse. onResponse keeps the bitmap and shows it, or shows the failure
 * layout, whose retry starts a new task. The save button hands the bitmap to Utils.saveQRCode. A
 * directory picker result instead writes it as an account-named JPEG into the chosen folder and
 * asks the media scanner to index it. Both save paths then close the screen through a back press.
 */
package com.mimero.crypviser.ui.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.UIUtils;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.analytics.helper.FlurryHelper;
import com.mimero.crypviser.cvuicommon.QRCodeGenerateTask;
import com.mimero.crypviser.cvuicommon.listener.IQRCodeGenerateListener;
import com.mimero.crypviser.model.Reg;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Objects;

import timber.log.Timber;

public class ExportQRCodeFragment extends Fragment implements IQRCodeGenerateListener {

    /**
     * Both request codes are handled identically in onActivityResult.
     */
    private static final int REQUEST_SAVE_DIRECTORY = 1001;

    private static final int REQUEST_EXPORT_DIRECTORY = 1002;

    @Bind(R.id.imgQRCode)
    ImageView imgQRCodeView;

    @Bind(R.id.btnQRSave)
    Button btnQRSave;
    @Bind(R.id.lytQRCodeFailure)
    LinearLayout lytQRCodeFailure;
    @Bind(R.id.qrCodeGeneratingLayout)
    LinearLayout qrCodeGeneratingLayout;

    /**
     * Zero until onCreateView reads the dimension resources, which happens before the first
     * generateQRCode call.
     */
    private int _qrCodeWidth = 0;
    private int _qrCodeHeight = 0;
    /**
     * Null until a successful onResponse; both save paths read it, and the save button is enabled
     * only once showQRCode has run.
     */
    private Bitmap _bmpQRCode = null;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_export_qr, container, false);
        ButterKnife.bind(this, view);

        UIUtils.setupUI(view);
        // Must be read before generateQRCode below, since the task is built with these sizes.
        _qrCodeWidth = getResources().getDimensionPixelSize(R.dimen.qr_code_width);
        _qrCodeHeight = getResources().getDimensionPixelSize(R.dimen.qr_code_height);

        generateQRCode();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        Timber.d("onActivityResult");
        super.onActivityResult(requestCode, resultCode, result);
        // the directory picker reports a selection with result code 1
        if((requestCode == REQUEST_SAVE_DIRECTORY || requestCode == REQUEST_EXPORT_DIRECTORY) && resultCode == 1) {
            // The chosen directory path comes from the selected_dir extra; done() then closes the
            // screen even if writing failed, because handleSaveDirectoryResponse catches its own
            // errors.
            String date = result.getStringExtra("selected_dir");
            handleSaveDirectoryResponse(date);
            done();
        }
    }

    @Override
    public void onResponse(boolean isSuccess, Bitmap result) {
        if(isSuccess && result != null) {
            _bmpQRCode = result;
            showProgressBar(false);
            showQRCode();
            FlurryHelper.logRegistrationResultEvent(Reg.accName, "generate_qr_code",
                    "success", "not_set");
        } else
            {
            showError();
            FlurryHelper.logRegistrationResultEvent(Reg.accName, "generate_qr_code",
                    "fail", "not_set");
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG; for directory "/sdcard/qr" and account "acct" the
     * file is "/sdcard/qr/acct.jpeg". Any exception is logged and swallowed, which skips the media
     * scan broadcast.
     */
    private void handleSaveDirectoryResponse(String filePath) {
        Timber.d("handleSaveDirectoryResponse date = " + filePath);
        File qrInvite = new File(getQRCodeFileName(filePath));
        try {
            // An existing file is removed first so the new image replaces it.
            if (qrInvite.exists() && qrInvite.delete()) {
                Timber.i("handleSaveDirectoryResponse: Deleted");
            }
            try (FileOutputStream fileOut = new FileOutputStream(qrInvite)) {
                _bmpQRCode.compress(Bitmap.CompressFormat.JPEG, 100, fileOut);

                fileOut.flush();
            }

            // Broadcasts the new file's URI so the media scanner indexes it.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(qrInvite));
            Objects.requireNonNull(getActivity()).sendBroadcast(intent);

        } catch (Exception e) {
            Timber.e(e);
        }
    }

    private String getQRCodeFileName(String parentDirPath) {
        return parentDirPath + "/" + Reg.accName + ".jpeg";
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Saving is delegated to Utils.saveQRCode and the screen closes right after the call returns.
     */
    @OnClick(R.id.btnQRSave)
    public void handleQRSave() {
        Utils.saveQRCode(getContext(), _bmpQRCode, Reg.accName);
        done();
    }
    @OnClick(R.id.qrCodeRetry)
    public void retryQRCode(){
        generateQRCode();
    }

    /**
     * Switches to the progress layout first, then runs the task on the shared thread pool rather
     * than the default serial executor; each retry starts a further task.
     */
    private void generateQRCode() {
        showProgressBar(true);
        new QRCodeGenerateTask(_qrCodeWidth, _qrCodeHeight, this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
    /**
     * Both branches hide the failure layout; the false branch only reveals the image slot, and
     * showQRCode fills it.
     */
    private void showProgressBar(boolean isVisible){
        if(isVisible)
        {
            imgQRCodeView.setVisibility(View.INVISIBLE);
            qrCodeGeneratingLayout.setVisibility(View.VISIBLE);
            lytQRCodeFailure.setVisibility(View.INVISIBLE);
        }
        else
        {
            imgQRCodeView.setVisibility(View.VISIBLE);
            qrCodeGeneratingLayout.setVisibility(View.INVISIBLE);
            lytQRCodeFailure.setVisibility(View.INVISIBLE);
        }
    }
    private void showQRCode() {

        imgQRCodeView.setImageBitmap(_bmpQRCode);
        imgQRCodeView.setVisibility(View.VISIBLE);
        qrCodeGeneratingLayout.setVisibility(View.INVISIBLE);
        lytQRCodeFailure.setVisibility(View.INVISIBLE);
        btnQRSave.setEnabled(true);
    }

    /**
     * Save is disabled while the failure layout is shown.
     */
    private void showError() {
        imgQRCodeView.setVisibility(View.INVISIBLE);
        qrCodeGeneratingLayout.setVisibility(View.INVISIBLE);
        lytQRCodeFailure.setVisibility(View.VISIBLE);
        btnQRSave.setEnabled(false);
    }

    /**
     * Closes the screen the same way the back button would; throws if the fragment is no longer
     * attached.
     */
    private void done() {
        Objects.requireNonNull(getActivity()).onBackPressed();
    }
}
