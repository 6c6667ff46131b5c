/*
 * Queues a batch of media uploads off the main thread. For each MediaModel, it builds an upload
 * task and hands it to the shared FileUploadScheduler. Back on the main thread, it notifies the
 * optional listener that queuing is done. Files whose source is FILE and other sources get
 * different task classes. Both are handled through the common FileUploadBaseTask type, so
 * scheduling and status reporting are the same for each. The listener fires after scheduling, not
 * after the uploads complete.
 */
package com.mimero.crypviser.cvcore.filetransfer;

import android.content.Context;
import android.os.AsyncTask;

import com.mimero.crypviser.Utils.CVConstants;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.model.MediaModel;

import java.util.ArrayList;

import timber.log.Timber;

public class AddUploadTask extends AsyncTask<Void, Void, Void>
{
    private Context _context;
    private FileUploadScheduler _fileUploadScheduler;
    private ArrayList<MediaModel> _fileList;
    private FileTransferController _fileTransferController;
    private IAddUploadTaskListener _addUploadTaskListener;

    public AddUploadTask(Context context, FileUploadScheduler fileUploadScheduler, ArrayList<MediaModel> fileList, FileTransferController fileTransferController, IAddUploadTaskListener addUploadTaskListener)
    {
        _context = context;
        _fileUploadScheduler = fileUploadScheduler;
        _fileList = fileList;
        _fileTransferController = fileTransferController;
        _addUploadTaskListener = addUploadTaskListener;
    }

    @Override
    protected Void doInBackground(Void... voids)
    {
        Timber.d("doInBackground ++");

        // A null list queues nothing, but the listener is still notified in onPostExecute.
        if (_fileList != null)
        {
            for (int i = 0; i < _fileList.size(); i++)
            {
                // Each file gets its own freshly generated task id.
                String strTaskId = Utils.generateTaskID();
                MediaModel fileToUploadModel = _fileList.get(i);
                // The task is declared as the base type so that both branches below can share the
                // same scheduling and status calls.
                FileUploadBaseTask fileUploadTask;

                // Only MediaSource.FILE items get a FileUploadTask, which carries the encryption
                // flags. Every other source gets a UriUploadTask, which takes the media title
                // instead and no encryption flags.
                if (fileToUploadModel.getMediaSource() == CVConstants.MediaSource.FILE)
                    fileUploadTask = new FileUploadTask(_context, strTaskId, fileToUploadModel.getMediaPath(),
                                                        fileToUploadModel.getFileUploadAction(), _fileTransferController,
                                                        fileToUploadModel.getCorrespondentId(), fileToUploadModel.getMessageID(),
                                                        fileToUploadModel.getMediaType(), fileToUploadModel.isEncrypted(),
                                                        fileToUploadModel.isBuggyEncryption());
                else
                    fileUploadTask = new UriUploadTask(_context, strTaskId, fileToUploadModel.getMediaPath(),
                                                        fileToUploadModel.getMediaTitle(), fileToUploadModel.getFileUploadAction(),
                                                        _fileTransferController, fileToUploadModel.getCorrespondentId(),
                                                        fileToUploadModel.getMessageID(), fileToUploadModel.getMediaType());


                //Execute Task
                 _fileUploadScheduler.scheduleTask(fileUploadTask);
                 //Send a dummy status so the task is shown as queued
                fileUploadTask.sendDummyStatus();
            }
        }

        // These counts come from the scheduler's executor at the moment of logging, so tasks
        // queued above may not have started yet.
        Timber.d("threads = " + _fileUploadScheduler.getActiveThreads() + " tasks = " + _fileUploadScheduler.getTaskCount() + " completed tasks = " + _fileUploadScheduler.getCompletedTaskCount());

        Timber.d("doInBackground --");
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        Timber.d("onPostExecute ++");

        // The listener is optional; it runs on the main thread once every file has been queued.
        if (_addUploadTaskListener != null)
            _addUploadTaskListener.onAddUploadTaskFinished();

        Timber.d("onPostExecute --");
    }

    public interface IAddUploadTaskListener
    {
        void onAddUploadTaskFinished();
    }
}
