/*
 * Queues a batch of media downloads off the main thread. For each MediaModel in the list, it
 * builds a FileDownloadTask and hands it to the shared FileDownloadScheduler. Back on the main
 * thread, it tells the optional listener that queuing is done. The listener fires as soon as
 * scheduling returns, not when the downloads finish, because the scheduler runs each task on its
 * own thread pool. A null list schedules nothing but still logs and notifies the listener.
 */
package com.mimero.crypviser.cvcore.filetransfer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.database.model.DownloadFileInfo;
import com.mimero.crypviser.database.wrapper.DBDownloadFileUtils;
import com.mimero.crypviser.model.MediaModel;

import java.util.ArrayList;
import java.util.UUID;

import timber.log.Timber;

public class AddDownloadTask extends AsyncTask<Void, Void, Void>
{
    /**
     * The Context is kept for the life of this task and passed on to every FileDownloadTask, which
     * uses it to build the SSL socket factory for its connection.
     */
    @SuppressLint("StaticFieldLeak")
    private Context _context;
    private FileDownloadScheduler _fileDownloadScheduler;
    private ArrayList<MediaModel> _fileList;
    private FileTransferController _fileTransferController;
    private IAddDownloadTaskListener _addDownloadTaskListener;

    public AddDownloadTask(Context context, FileDownloadScheduler fileDownloadScheduler, ArrayList<MediaModel> fileList, FileTransferController fileTransferController, IAddDownloadTaskListener addDownloadTaskListener)
    {
        _context = context;
        _fileDownloadScheduler = fileDownloadScheduler;
        _fileList = fileList;
        _fileTransferController = fileTransferController;
        _addDownloadTaskListener = addDownloadTaskListener;
    }

    @Override
    protected Void doInBackground(Void... voids)
    {
        Timber.d("doInBackground ++");

        // A null list skips straight to logging, and onPostExecute still notifies the listener.
        if (_fileList != null)
        {
            for (int i = 0; i < _fileList.size(); i++)
            {
                // Each file gets its own freshly generated task id.
                String strTaskId = Utils.generateTaskID();
                MediaModel fileToDownloadModel = _fileList.get(i);

                DownloadFileInfo downloadFileDbModel = new DownloadFileInfo();
                downloadFileDbModel.setId(UUID.randomUUID().toString());
                downloadFileDbModel.setFilePath(fileToDownloadModel.getMediaPath());
                downloadFileDbModel.setIntentAction(fileToDownloadModel.getFileDownloadAction());
                downloadFileDbModel.setMessageID(fileToDownloadModel.getMessageID());
                downloadFileDbModel.setCorrespondentID(fileToDownloadModel.getCorrespondentId());
                downloadFileDbModel.setMediaType(fileToDownloadModel.getMediaType());

                // The download URL, target path, context bytes and encryption flag all come from
                // the same MediaModel.
                FileDownloadTask fileDownloadTask = new FileDownloadTask(_context, strTaskId, fileToDownloadModel.getFileDownloadUrl(),
                                                                        fileToDownloadModel.getMediaPath(), fileToDownloadModel.getFileDownloadAction(),
                                                                        _fileTransferController, fileToDownloadModel.getCorrespondentId(),
                                                                        fileToDownloadModel.getMessageID(), fileToDownloadModel.getAbcContext(), fileToDownloadModel.isBuggyEncryption());
                // This only registers and queues the task, then returns; the download itself runs
                // later on a scheduler thread.
                _fileDownloadScheduler.scheduleTask(fileDownloadTask);
            }
        }

        // This reads the stored download list synchronously, which is acceptable here because
        // doInBackground runs off the main thread.
        Timber.d("Total files to download = " + DBDownloadFileUtils.getAllFilesSync().size());

        Timber.d("threads = " + _fileDownloadScheduler.getActiveThreads() + " tasks = " + _fileDownloadScheduler.getTaskCount() + " completed tasks = " + _fileDownloadScheduler.getCompletedTaskCount());

        Timber.d("doInBackground --");
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        Timber.d("onPostExecute ++");

        // The listener is optional; it runs on the main thread once every file has been queued.
        if (_addDownloadTaskListener != null)
            _addDownloadTaskListener.onAddDownloadTaskFinished();

        Timber.d("onPostExecute --");
    }

    public interface IAddDownloadTaskListener
    {
        void onAddDownloadTaskFinished();
    }
}
