/*
 * Decrypts an encrypted GIF file off the main thread and shows it, animated, in an ImageView.
 * doInBackground reads the file at the first path argument through a CipherInputStream built by
 * crypto.getMediaDecryptCipher and collects all the plaintext bytes. onPostExecute runs on the
 * main thread, hides the progress bar and turns those bytes into a GifDrawable.
 */
package com.mimero.crypviser.ui.asynctask;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.common.util.IOUtils;
import com.mimero.crypviser.cvcore.crypto.crypto;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

import pl.droidsonroids.gif.GifDrawable;

import timber.log.Timber;

public class GifDecryptor extends AsyncTask<String, Void, byte[]> {

    /**
     * Passed through to getMediaDecryptCipher together with the path, and affects how the cipher
     * for this file is built.
     */
    private boolean isBuggyEncryption;
    private ImageView ivMediaImage;
    private ProgressBar progressBar;

    public GifDecryptor(boolean isBuggyEncryption, ImageView ivMediaImage, ProgressBar progressBar) {
        this.isBuggyEncryption = isBuggyEncryption;
        this.ivMediaImage = ivMediaImage;
        this.progressBar = progressBar;
    }

    @Override
    protected byte[] doInBackground(String... filePath) {
        InputStream inputStream = null;
        byte[] decryptedByteArray = null;
        try {
            inputStream = new FileInputStream(filePath[0]);

            // Only filePath[0] is used, both to open the file and to build its cipher; any further
            // path arguments are ignored.
            Cipher varCipher = crypto.getMediaDecryptCipher(filePath[0], isBuggyEncryption);
            CipherInputStream cipherInputStream = new CipherInputStream(inputStream, varCipher);
            decryptedByteArray = IOUtils.toByteArray(cipherInputStream);

            cipherInputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the file stream here also covers the case where reading failed before
            // cipherInputStream.close could run.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return decryptedByteArray;
    }

    @Override
    protected void onPostExecute(byte[] decryptedByteArray) {
        super.onPostExecute(decryptedByteArray);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        Timber.d("GifDecryptor, onPostExecute, decryptedData: " + decryptedByteArray + ", ivMediaImage: " + ivMediaImage);
        // A null array means opening or decrypting failed; the ImageView is then left as it was,
        // while the progress bar has already been hidden.
        if (decryptedByteArray != null) {
            try {
                GifDrawable gifFromBytes = new GifDrawable(decryptedByteArray);
                ivMediaImage.setImageDrawable(gifFromBytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
