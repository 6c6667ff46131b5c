/*
 * Shows build details and exports a QR code image to a directory the user picks. The button starts
 * QRCodeGenerateTask on a thread pool. Its result arrives in onResponse, which keeps the bitmap in
 * _bmpQRCode and opens DirectoryChooserActivity. onActivityResult then takes the chosen path and
 * writes that bitmap there as a JPEG. The QR size comes from dimension resources read in
 * onCreateView.
 */
package com.mimero.crypviser.ui.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.cvuicommon.QRCodeGenerateTask;
import com.mimero.crypviser.cvuicommon.listener.IQRCodeGenerateListener;
import com.mimero.crypviser.model.Reg;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Objects;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;

import timber.log.Timber;

public class DeveloperFragment extends Fragment implements IQRCodeGenerateListener {
    /**
     * Request code that onActivityResult matches to recognise the directory chooser's reply.
     */
    private static final int REQUEST_SAVE_DIRECTORY = 1001;

    @Bind(R.id.mTvGitBranch)
    CustomTextView mTvGitBranch;

    @Bind(R.id.mTvGitRevision)
    CustomTextView mTvGitRevision;

    @Bind(R.id.mTvBuildTime)
    CustomTextView mTvBuildTime;

    /**
     * Filled from dimension resources in onCreateView, before any button tap can reach
     * handleClick.
     */
    private int _qrCodeWidth = 0;
    private int _qrCodeHeight = 0;
    private Bitmap _bmpQRCode = null;

    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_account_developer_layout, container, false);
        ButterKnife.bind(this, view);
        initView();

        _qrCodeWidth = getResources().getDimensionPixelSize(R.dimen.qr_code_width);
        _qrCodeHeight = getResources().getDimensionPixelSize(R.dimen.qr_code_height);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 means the chooser returned a selected directory
        if (requestCode == REQUEST_SAVE_DIRECTORY && resultCode == 1) {
            // The chosen directory path arrives under the "selected_dir" extra and becomes the
            // parent folder of the saved image.
            handleSaveDirectoryResponse(data.getStringExtra("selected_dir"));

        }
    }

    @OnClick(R.id.btnQRGenerate)
    public void handleClick() {
        generateQRCode(_qrCodeWidth, _qrCodeHeight);
    }

    private void initView() {
        String branch = getString(R.string.gitBranch);
        // Each label fills the placeholder of a format resource with a build value string
        // resource.
        mTvGitBranch.setText(String.format(getString(R.string.git_branch), branch));

        String revision = getString(R.string.gitRevision);
        mTvGitRevision.setText(String.format(getString(R.string.git_revision), revision));

        String build = getString(R.string.buildTime);
        mTvBuildTime.setText(String.format(getString(R.string.build_time), build));
    }

    @Override
    public void onResponse(boolean success, Bitmap bmpQRCode) {
        // A failed or empty result stops the flow before the chooser opens, and any earlier bitmap
        // is kept.
        if (!success || bmpQRCode == null) {
            Timber.e("QR code generation failed");
            return;
        }
        _bmpQRCode = bmpQRCode;
        chooseDirectory();
    }

    private void generateQRCode(int width, int height) {
        QRCodeGenerateTask task = new QRCodeGenerateTask(width, height, this);
        // THREAD_POOL_EXECUTOR runs generation in parallel with other AsyncTasks instead of
        // queuing it on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void chooseDirectory() {
        final Intent chooserIntent = new Intent(getContext(), DirectoryChooserActivity.class);

        // The chooser opens with a suggested new folder name "DirChooserSample", lets the user
        // rename it, and accepts read-only directories.
        final DirectoryChooserConfig config = DirectoryChooserConfig.builder()
                .newDirectoryName("DirChooserSample")
                .allowReadOnlyDirectory(true)
                .allowNewDirectoryNameModification(true)
                .build();

        // The chooser reads its settings from the "config" extra.
        chooserIntent.putExtra("config", config);
        startActivityForResult(chooserIntent, REQUEST_SAVE_DIRECTORY);
    }

    /**
     * The parameter holds the chosen directory path.
     */
    private void handleSaveDirectoryResponse(String date) {
        Timber.d("handleSaveDirectoryResponse date = " + date);
        File file = new File(getQRCodeFileName(date));
        try {
            // An existing file with the same name is deleted first, so each export replaces the
            // previous image for that account.
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                // Quality 100 is the highest JPEG setting; the finally block closes the stream
                // even when compress or flush throws.
                _bmpQRCode.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }

            // Broadcasting the new file's Uri asks the media scanner to index it, so it shows up
            // in gallery apps.
            Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScannerIntent.setData(Uri.fromFile(file));
            Objects.requireNonNull(getActivity()).sendBroadcast(mediaScannerIntent);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Example: the path "/storage/emulated/0/QR" and account name "user1" give
     * "/storage/emulated/0/QR/user1.jpeg".
     */
    private String getQRCodeFileName(String date) {
        return new StringBuffer(date)
                .append("/")
                .append(Reg.accName)
                .append(".jpeg").toString();
    }
}
