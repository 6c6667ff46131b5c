/*
 * Queues upload tasks onto a single-thread pausable executor and tracks the tasks still scheduled
 * in a list and a message-id map, so callers can pause, resume or cancel them by message id.
 * scheduleTask registers a task before handing it to the executor; the afterExecute callback and
 * cancelTask remove it again. pauseExecutor and resumeExecutor act only on the executor,
 * pauseAllTasks and resumeAllTasks act only on each task's own flag, and pause and resume do both.
 * Every access to the list and map happens under one fair lock.
 */
package com.mimero.crypviser.cvcore.filetransfer;

import android.content.Context;

import com.mimero.crypviser.Utils.ExecutorThreadFactory;
import com.mimero.crypviser.Utils.PausableThreadPoolExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import timber.log.Timber;

public class FileUploadScheduler implements PausableThreadPoolExecutor.IExecutorInterface {
    public final static String  TAG = "FileUploadScheduler";

    /**
     * isExecutorEmpty reports on this queue, not on the tracked task list.
     */
    private LinkedBlockingQueue _linkedBlockingQueue;
    private PausableThreadPoolExecutor _pausableThreadPoolExecutor;

    private List<FileUploadBaseTask> _fileUploadBaseTaskList = new ArrayList<>();

    /**
     * Keyed by message id: scheduling a second task with the same id replaces the map entry while
     * both stay in the list, and removing either one then drops the id from the map.
     */
    private Map<String, FileUploadBaseTask> _fileUploadBaseTaskMap = new HashMap<>();
    /**
     * Fair lock, and reentrant, so cancelTask can call removeTaskLocally while it already holds
     * the lock.
     */
    private ReentrantLock _taskListLock = new ReentrantLock(true);

    public FileUploadScheduler(Context context){
        Runtime.getRuntime().availableProcessors();

        _linkedBlockingQueue = new LinkedBlockingQueue();
        ExecutorThreadFactory executorThreadFactory = new ExecutorThreadFactory(TAG);
        // single worker thread: uploads run one at a time
        _pausableThreadPoolExecutor = new PausableThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, _linkedBlockingQueue, this, executorThreadFactory);
    }

    @Override
    public void beforeExecute(Runnable runnable) {

    }

    @Override
    public void afterExecute(Runnable runnable) {
        // Drops the finished task from tracking; removeTaskLocally removes it whether or not
        // isCompleted is true and only logs that flag.
        removeTaskLocally((FileUploadBaseTask)runnable);
    }

    @Override
    public int getActiveThreads() {
        return _pausableThreadPoolExecutor.getActiveCount();
    }

    @Override
    public int getTaskCount() {
        return (int)_pausableThreadPoolExecutor.getTaskCount();
    }

    @Override
    public int getCompletedTaskCount() {
        return (int)_pausableThreadPoolExecutor.getCompletedTaskCount();
    }

    /**
     * Registering before execute lets pause, resume and cancel find the task by message id while
     * it is still waiting in the executor queue.
     */
    public void scheduleTask(FileUploadBaseTask fileUploadBaseTask){
        Timber.d("scheduleTask ++");
        addTaskLocally(fileUploadBaseTask);
        _pausableThreadPoolExecutor.execute(fileUploadBaseTask);
        Timber.d("scheduleTask --");
    }

    public void pause(){
        _pausableThreadPoolExecutor.pause();
        pauseAllTasks();
    }

    public void resume(){
        _pausableThreadPoolExecutor.resume();
        resumeAllTasks();
    }

    public void pauseExecutor(){
        _pausableThreadPoolExecutor.pause();
    }

    public void resumeExecutor(){
        _pausableThreadPoolExecutor.resume();
    }

    public boolean isExecutorEmpty() {
        return _linkedBlockingQueue.isEmpty();
    }

    public void pauseAllTasks(){
        _taskListLock.lock();
        try
        {
            for (int nI = 0; nI < _fileUploadBaseTaskList.size(); nI++){
                _fileUploadBaseTaskList.get(nI).pause();
            }

        }
        catch (Exception ex)
        {
            Timber.e(ex);
        }
        finally
        {
            _taskListLock.unlock();
        }
    }

    /**
     * An id with no tracked task makes get return null, and the resulting exception is caught and
     * logged, so the ids after it in the list are skipped; cancelTask skips missing ids instead.
     */
    public void pauseTask(ArrayList<String> listMessageIds){
        _taskListLock.lock();
        try
        {
            for (int nI = 0; nI < listMessageIds.size(); nI++){
                String messageId = listMessageIds.get(nI);
                FileUploadBaseTask fileUploadBaseTask = _fileUploadBaseTaskMap.get(messageId);
                fileUploadBaseTask.pause();
            }
        }
        catch (Exception ex)
        {
            Timber.e(ex);
        }
        finally
        {
            _taskListLock.unlock();
        }
    }

    public void resumeTask(ArrayList<String> listMessageIds){
        _taskListLock.lock();
        try
        {
            for (int nI = 0; nI < listMessageIds.size(); nI++){
                String messageId = listMessageIds.get(nI);
                FileUploadBaseTask fileUploadBaseTask = _fileUploadBaseTaskMap.get(messageId);
                fileUploadBaseTask.resume();
            }
        }
        catch (Exception ex)
        {
            Timber.e(ex);
        }
        finally
        {
            _taskListLock.unlock();
        }
    }

    /**
     * Toggles each listed task by its current flag, so passing the same id twice in one list
     * pauses and then resumes it.
     */
    public void pauseOrResumeTask(ArrayList<String> listMessageIds){
        _taskListLock.lock();
        try {
            for (int nI = 0; nI < listMessageIds.size(); nI++){
                String messageId = listMessageIds.get(nI);
                FileUploadBaseTask fileUploadBaseTask = _fileUploadBaseTaskMap.get(messageId);
                if (fileUploadBaseTask.isPaused())
                    fileUploadBaseTask.resume();
                else
                    fileUploadBaseTask.pause();
            }
        }
        catch (Exception ex)
        {
            Timber.e(ex);
        }
        finally
        {
            _taskListLock.unlock();
        }
    }

    public void resumeAllTasks(){
        _taskListLock.lock();
        try
        {
            for (int nI = 0; nI < _fileUploadBaseTaskList.size(); nI++){
                _fileUploadBaseTaskList.get(nI).resume();
            }

        }
        catch (Exception ex)
        {
            Timber.e(ex);
        }
        finally
        {
            _taskListLock.unlock();
        }
    }

    /**
     * Sets each task's cancel flag and drops it from tracking, but leaves it in the executor
     * queue. A task whose isStarted is false gets a status 4 record at 0 percent posted on its
     * behalf, so the cancellation is still broadcast.
     */
    public void cancelTask(ArrayList<String> listMessageIds){
        _taskListLock.lock();
        try {
            for (int nI = 0; nI < listMessageIds.size(); nI++){
                String messageId = listMessageIds.get(nI);
                FileUploadBaseTask fileUploadBaseTask = _fileUploadBaseTaskMap.get(messageId);
                if (fileUploadBaseTask == null)
                    continue;
                fileUploadBaseTask.cancel();
                if (fileUploadBaseTask.isStarted() == false)
                    fileUploadBaseTask.sendCancelStatus(fileUploadBaseTask.getType(), 0, true);
                removeTaskLocally(fileUploadBaseTask);
            }
        }
        catch (Exception ex)
        {
            Timber.e(ex);
        }
        finally
        {
            _taskListLock.unlock();
        }
    }

    private void addTaskLocally(FileUploadBaseTask fileUploadBaseTask){
        Timber.d("addTaskLocally ++");
        _taskListLock.lock();
        try
        {
            _fileUploadBaseTaskList.add(fileUploadBaseTask);
            _fileUploadBaseTaskMap.put(fileUploadBaseTask.getMessageId(), fileUploadBaseTask);
        }
        catch (Exception ex)
        {
            Timber.e(ex);
        }
        finally
        {
            _taskListLock.unlock();
            Timber.d("addTaskLocally _taskListLock.unlock()");
        }
        Timber.d("addTaskLocally --");
    }

    /**
     * Removing a task that is already gone leaves the list unchanged, as when afterExecute runs
     * for a task that cancelTask already removed.
     */
    private void removeTaskLocally(FileUploadBaseTask fileUploadBaseTask){
        Timber.d("removeTaskLocally ++");
        _taskListLock.lock();
        try
        {

            FileUploadBaseTask.FileTransferTaskType eTransferType = fileUploadBaseTask.getType();
            if (true == fileUploadBaseTask.isCompleted()){
                Timber.e("task completed, removeTaskLocally");
            }
            else
            {
                Timber.e("removeTaskLocally.. Can not remove because is not complete successfully");
            }
            Timber.d("removeTaskLocally transfer type = " + eTransferType );

            // When the list is empty the map is left untouched too, so a map entry with no
            // matching list entry would remain.
            if (_fileUploadBaseTaskList.isEmpty() == false){
                _fileUploadBaseTaskList.remove(fileUploadBaseTask);
                _fileUploadBaseTaskMap.remove(fileUploadBaseTask.getMessageId());
            }

            Timber.d("removeTaskLocally size = " + _fileUploadBaseTaskList.size());
        }
        catch (Exception ex)
        {
            Timber.e(ex);
        }
        finally
        {
            _taskListLock.unlock();
            Timber.d("removeTaskLocally _taskListLock.unlock()");
        }
        Timber.d("removeTaskLocally --");
    }
}
