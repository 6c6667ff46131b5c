package com.mimero.crypviser.Utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.mimero.crypviser.R;
import com.mimero.crypviser.cvcore.crypto.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

import timber.log.Timber;

/**
 * Opens an encrypted chat attachment: execute(path) decrypts the file into its temporary copy
 * (Utils.getDecryptFile, under the app's files directory) on a background thread, then offers the
 * copy to another app with ACTION_VIEW through the app's FileProvider. An existing non-empty copy
 * is reused. FilesReaperAsyncTask deletes the copies.
 */
public class FileDecryptor extends AsyncTask<String, Void, File> {

    private static final String FILE_PROVIDER_AUTHORITY = "com.mimero.crypviser.cvcore.blockchain";

    private final WeakReference<Context> contextRef;
    private String encryptedPath;

    public FileDecryptor(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * Returns the decrypted copy, or null when decrypting failed.
     */
    @Override
    protected File doInBackground(String... filePath) {
        encryptedPath = filePath[0];
        File decryptFile = Utils.getDecryptFile(encryptedPath);
        if (decryptFile.exists() && decryptFile.length() > 0) {
            return decryptFile;
        }
        Cipher cipher = crypto.getMediaDecryptCipher(encryptedPath, false);
        if (cipher == null) {
            Timber.e("FileDecryptor : no cipher for " + encryptedPath);
            return null;
        }
        byte[] buf = new byte[4096];
        int numread;
        try (InputStream in = new CipherInputStream(new FileInputStream(encryptedPath), cipher);
             OutputStream out = new FileOutputStream(decryptFile)) {
            while ((numread = in.read(buf)) != -1) {
                out.write(buf, 0, numread);
            }
            return decryptFile;
        } catch (IOException e) {
            Timber.e(e);
            // A partial copy would be reused next time: remove it.
            decryptFile.delete();
            return null;
        }
    }

    @Override
    protected void onPostExecute(File decryptFile) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        if (decryptFile == null) {
            Toast.makeText(context, context.getResources().getText(R.string.can_not_open), Toast.LENGTH_SHORT).show();
            return;
        }
        // The type comes from the original name; the copy has the same name.
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(encryptedPath)).toString());
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        try {
            Uri uri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, decryptFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, type);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Toast.makeText(context, context.getResources().getText(R.string.file_unsupported_format_msg), Toast.LENGTH_SHORT).show();
            }
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            // IllegalArgumentException: the FileProvider does not serve the decrypted folder.
            Timber.e(e);
            Toast.makeText(context, context.getResources().getText(R.string.can_not_open), Toast.LENGTH_SHORT).show();
        }
    }
}
