/*
 * Holds the shared state and controls of one file transfer job that an executor runs. The job
 * knows the message, correspondent, file path and intent action it reports under. It also has
 * pause and cancel flags that the worker thread and outside callers both use. run is left to
 * subclasses: waitForSignal blocks the caller while the job is paused, and isCancelled exposes the
 * cancel flag. Status records built here go into the queue of _fileTransferController, which this
 * class never assigns, so it must be set before any status is sent.
 */
package com.mimero.crypviser.cvcore.filetransfer;

import android.content.Context;

import com.mimero.crypviser.cvcore.protobuf.structMessageProto;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import timber.log.Timber;

public abstract class FileUploadBaseTask implements Runnable {

    /**
     * getValue yields -1, 0 or 1; sendCancelStatus compares these ints, so any type other than
     * UPLOAD, NONE included, is reported as a download.
     */
    public enum FileTransferTaskType {
        NONE(-1),       // not set
        UPLOAD(0),
        DOWNLOAD(1);

        private int _value;

        FileTransferTaskType(int Value) {
            this._value = Value;
        }

        public int getValue(){
            return _value;
        }
    }

    protected boolean                   _bContinue = true;
    protected Context                   _context;
    protected FileTransferController    _fileTransferController; 
    protected String                    _taskID;
    protected FileTransferTaskType      _type = FileTransferTaskType.NONE;
    //Type on media whether it's Image or Video or DataFile
    protected Integer                   _mediaType = structMessageProto.typeMessage.IMAGE.toInt();
    protected String                    _strIntentAction;
    protected String                    _strCorrespondentId;
    protected String                    _strMessageId;
    protected String                    _strFilePath;
    protected boolean                   _isCompleted = false;
    private boolean                     _isPaused = false;
    /**
     * Volatile so isCancelled, which reads without taking _cancelLock, sees a cancel made on
     * another thread.
     */
    private volatile boolean            _isCancelled = false;
    /**
     * The scheduler's cancelTask reads this to decide whether to post a cancel status for the
     * task; this class never sets it to true.
     */
    protected boolean                   _isStarted = false;
    /**
     * _pauseLock guards _isPaused and owns the _unPaused condition, so pause, resume and
     * waitForSignal all go through it.
     */
    private ReentrantLock               _pauseLock = new ReentrantLock();
    private ReentrantLock               _cancelLock = new ReentrantLock();
    private Condition                   _unPaused = _pauseLock.newCondition();


    public FileUploadBaseTask(Context context,
                              FileTransferTaskType type,
                              String               taskID,
                              String               strFilePath,
                              String               strIntentAction,
                              String               strCorrespondentId,
                              String               strMessageId,
                              Integer              mediaType)
    {
        super();
        _context = context;
        _type = type;

        _taskID = taskID;
        _strFilePath = strFilePath;
        this._strIntentAction = strIntentAction;
        this._strMessageId = strMessageId;
        this._strCorrespondentId = strCorrespondentId;
        this._mediaType = mediaType;
    }

    public boolean isStarted(){
        return _isStarted;
    }

    /**
     * Example: sendCancelStatus(UPLOAD, 42.9f, false) posts percentage 42, since the cast
     * truncates, with status 2 and isUpload true. The controller records that as a failure and
     * marks the message Failed. With bCanceled true the status is 4, which handleFileStatus only
     * broadcasts and stores.
     */
    public void sendCancelStatus(FileTransferTaskType type , float fPercentage, boolean bCanceled )
    {
        Timber.d("FILE_TASK Cancelled, percentage: " + fPercentage + ", cancelled: " + bCanceled);
        FileTransferController.FileStatus fileStatus = new FileTransferController.FileStatus();

        fileStatus.strAction = _strIntentAction;
        fileStatus.strFilePath = _strFilePath;
        fileStatus.messageId = _strMessageId;
        fileStatus.correspondentId = _strCorrespondentId;
        fileStatus.percentage = (int)fPercentage;

        if (bCanceled == true) {
            fileStatus.status = 4;
        }
        else {
            fileStatus.status = 2;
        }

        if (type.getValue() == FileTransferTaskType.UPLOAD.getValue()){
            fileStatus.isUpload = true;
        }
        else{
            fileStatus.isUpload = false;
        }

        _fileTransferController.addToStatusQueue(fileStatus);
    }


    /**
     * The record is always marked as an upload at status 0 and 0 percent, so it takes the
     * controller's Waiting branch whatever _type holds.
     */
    public void sendDummyStatus(){
        FileTransferController.FileStatus _fileStatus = new FileTransferController.FileStatus();
        _fileStatus.strAction    = _strIntentAction;
        _fileStatus.strFilePath  = _strFilePath;
        _fileStatus.messageId    = _strMessageId;
        _fileStatus.correspondentId = _strCorrespondentId;
        _fileStatus.percentage   = 0;
        _fileStatus.status       = 0;
        _fileStatus.isUpload     = true;
        Timber.d("sendDummyStatus, starting file upload");//in order to update database with Waiting status
        _fileTransferController.addToStatusQueue(_fileStatus);
    }

    /**
     * Returns at once when not paused; otherwise it blocks until resume signals, holding the lock
     * only while checking and waiting.
     */
    public void waitForSignal(){
        _pauseLock.lock();
        try
        {
            // Loops on the flag so a spurious wakeup does not end the wait. On interrupt it logs,
            // restores the interrupt flag and returns even if still paused.
            while (_isPaused)
            {
                _unPaused.await();
            }
        }
        catch (InterruptedException ex)
        {
            Timber.e(ex);
            Thread.currentThread().interrupt();
        }
        finally
        {
            _pauseLock.unlock();
        }
    }

    public void pause(){
        _pauseLock.lock();
        try
        {
            _isPaused = true;
        }
        finally
        {
            _pauseLock.unlock();
        }
    }

    /**
     * signalAll wakes every thread blocked in waitForSignal; each one re-checks _isPaused under
     * the lock before returning.
     */
    public void resume()
    {
        _pauseLock.lock();
        try
        {
            _isPaused = false;
            _unPaused.signalAll();
        }
        finally
        {
            _pauseLock.unlock();
        }
    }

    /**
     * Only sets the flag; nothing here stops a running transfer, which must poll isCancelled
     * itself.
     */
    public void cancel()
    {
        _cancelLock.lock();
        try
        {
            _isCancelled = true;
        }
        finally
        {
            _cancelLock.unlock();
        }
    }

    public boolean isCancelled(){
        return _isCancelled;
    }

    public boolean isCompleted() { return _isCompleted; }

    public boolean isPaused(){
        return _isPaused;
    }

    /**
     * True whenever the task is not paused, even if it has not started, has completed or has been
     * cancelled.
     */
    public boolean isRunning()
    {
        return !_isPaused;
    }

    public FileTransferTaskType getType(){return _type;}

    public String getFilePath(){return _strFilePath;}

    public String getMessageId(){return _strMessageId;}
}
