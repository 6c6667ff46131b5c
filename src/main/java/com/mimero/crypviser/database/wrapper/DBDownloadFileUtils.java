/*
 * Static helpers that forward download-file records to the download-file DAO held by
 * CVSQLiteHelper: insert one, list all, and delete by path.
 */
package com.mimero.crypviser.database.wrapper;

import android.os.Looper;

import com.mimero.crypviser.database.model.DownloadFileInfo;
import com.mimero.crypviser.sqlite.CVSQLiteHelper;

import java.util.List;

public class DBDownloadFileUtils {

    /**
     * Picks a path by whether the caller runs on the main looper's thread.
     */
    public static void addFileInfo(DownloadFileInfo info) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            addFileInfoAsync(info);
        } else {
            addFileInfoSync(info);
        }
    }

    private static void addFileInfoSync(DownloadFileInfo info) {
        CVSQLiteHelper.getDownloadFileInfoDao().addFileInfo(info);
    }

    /**
     * Runs the same DAO insert as addFileInfoSync, on the calling thread.
     */
    private static void addFileInfoAsync(DownloadFileInfo info) {
        CVSQLiteHelper.getDownloadFileInfoDao().addFileInfo(info);
    }

    public static List<DownloadFileInfo> getAllFilesSync() {
        return CVSQLiteHelper.getDownloadFileInfoDao().getAllFiles();
    }

    public static void deleteFileInfoByPath(String filePath) {
        CVSQLiteHelper.getDownloadFileInfoDao().deleteFileInfoByPath(filePath);
    }

}
