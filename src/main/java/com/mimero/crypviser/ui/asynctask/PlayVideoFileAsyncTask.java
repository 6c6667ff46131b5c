/*
 * Decrypts an encrypted video into a separate file on a background thread, then points a VideoView
 * at it. doInBackground skips the work if a non-empty decrypted file already exists. Otherwise it
 * streams the ciphertext through a CipherInputStream in 4096-byte chunks into a .part file and
 * renames that to the decrypted name. onPostExecute hides the progress bar and gives the VideoView
 * the decrypted path and the prepared listener.
 */
package com.mimero.crypviser.ui.asynctask;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.crypto.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

import timber.log.Timber;

public class PlayVideoFileAsyncTask extends AsyncTask<Void, Void, Void> {

    private String filePath;
    private boolean isBuggyEncryption;
    private ProgressBar progressBar;
    private VideoView videoView;
    private MediaPlayer.OnPreparedListener onPreparedListener;

    public PlayVideoFileAsyncTask(String filePath, boolean isBuggyEncryption, ProgressBar progressBar, VideoView videoView, MediaPlayer.OnPreparedListener onPreparedListener) {
        this.filePath = filePath;
        this.isBuggyEncryption = isBuggyEncryption;
        this.progressBar = progressBar;
        this.videoView = videoView;
        this.onPreparedListener = onPreparedListener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            byte[] buf = new byte[4096];
            InputStream in;
            int numread;
            File targetFile = new File(filePath);
            in = new FileInputStream(targetFile);

            File decryptFile = Utils.getDecryptFile(filePath);

            // Decrypted file is already present.
            if (decryptFile.exists() && decryptFile.length() > 0) {
                Timber.v("PlayVideoFileAsyncTask : decryptFile already present " + decryptFile.getAbsolutePath());
                in.close();
                return null;
            }

            // Writing under a .part name and renaming only after the full write keeps a partial
            // result from sitting under the final name, where the check above would accept it.
            File partFile = new File(decryptFile.getPath() + ".part");
            FileOutputStream out = null;
            CipherInputStream cis = null;
            try {
                out = new FileOutputStream(partFile);
                Cipher varCipher = crypto.getMediaDecryptCipher(filePath, isBuggyEncryption);
                cis = new CipherInputStream(in, varCipher);

                while ((numread = cis.read(buf)) != -1) {
                    out.write(buf, 0, numread);
                }

                out.flush();
            } finally {
                // Closing cis also closes the underlying file stream; in is closed directly only
                // when cis was never created, for example when opening the part file or building
                // the cipher failed.
                try {
                    if (cis != null) {
                        cis.close();
                    } else {
                        in.close();
                    }
                } finally {
                    if (out != null) {
                        out.close();
                    }
                }
            }
            // If the rename fails, the part file is deleted and the IOException is caught just
            // below, where it is only printed.
            if (!partFile.renameTo(decryptFile)) {
                partFile.delete();
                throw new IOException("Could not rename " + partFile.getAbsolutePath());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // The path is handed to the VideoView whether or not decryption succeeded, because
        // doInBackground returns nothing to report failure.
        String decryptFilePath = Utils.getDecryptFilePath(filePath);

        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }

        videoView.setVideoPath(decryptFilePath);
        videoView.setOnPreparedListener(onPreparedListener);
    }
}
