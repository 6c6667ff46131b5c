package com.mimero.crypviser.Utils;

import android.os.AsyncTask;

import java.io.File;

import timber.log.Timber;

/**
 * Deletes, on a background thread, the decrypted temporary copies of chat media and files
 * (Utils.getDecryptFile: CVConstants.CACHE_PATH_DECRYPTED under the app's files directory), for
 * example when the chat's media gallery closes. The encrypted originals are not touched.
 */
public class FilesReaperAsyncTask extends AsyncTask<Void, Void, Integer> {

    private final String filesDirPath;

    /**
     * filesDirPath: the app's files directory, context.getFilesDir().getAbsolutePath().
     */
    public FilesReaperAsyncTask(String filesDirPath) {
        this.filesDirPath = filesDirPath;
    }

    /**
     * Returns how many files were deleted.
     */
    @Override
    protected Integer doInBackground(Void... voids) {
        File dir = new File(filesDirPath + CVConstants.CACHE_PATH_DECRYPTED);
        File[] files = dir.listFiles();
        int deleted = 0;
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.delete()) {
                    deleted++;
                }
            }
        }
        Timber.d("FilesReaperAsyncTask : deleted " + deleted + " decrypted files in " + dir);
        return deleted;
    }
}
