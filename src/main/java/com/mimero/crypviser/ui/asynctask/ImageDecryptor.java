/*
 * Decrypts an encrypted image file on a background thread and shows it as a Bitmap in an
 * ImageView. The cipher comes from crypto.getMediaDecryptCipher for the first path argument, and
 * BitmapFactory decodes straight from the CipherInputStream. onPostExecute hides the progress bar
 * and sets the result.
 */
package com.mimero.crypviser.ui.asynctask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mimero.crypviser.cvcore.crypto.crypto;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

public class ImageDecryptor extends AsyncTask<String, Void, Bitmap> {

    boolean isBuggyEncryption;
    ImageView ivMediaImage;
    ProgressBar progressBar;

    public ImageDecryptor(boolean isBuggyEncryption, ImageView ivMediaImage, ProgressBar progressBar) {
        this.isBuggyEncryption = isBuggyEncryption;
        this.ivMediaImage = ivMediaImage;
        this.progressBar = progressBar;
    }

    @Override
    protected Bitmap doInBackground(String... filePath) {
        InputStream inputStream = null;
        Bitmap decryptedBitmap = null;
        try {
            inputStream = new FileInputStream(filePath[0]);

            Cipher varCipher = crypto.getMediaDecryptCipher(filePath[0], isBuggyEncryption);
            CipherInputStream cipherInputStream = new CipherInputStream(inputStream, varCipher);
            // decodeStream returns null when the decrypted bytes are not a decodable image, rather
            // than throwing, so that case reaches onPostExecute as null.
            decryptedBitmap = BitmapFactory.decodeStream(cipherInputStream);

            cipherInputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return decryptedBitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // The bitmap is set even when it is null, so a failed decrypt or decode clears the
        // ImageView.
        ivMediaImage.setImageBitmap(bitmap);
    }
}
