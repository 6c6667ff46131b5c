/*
 * Runs file download tasks on a pausable thread pool and keeps its own registry of the tasks in
 * flight, so they can be paused, resumed or cancelled by ID. scheduleTask adds a task to both a
 * list and a map before handing it to the executor. The executor's afterExecute callback removes
 * it once run returns, and cancelTask also removes it directly. Every access to the list and the
 * map happens under one fair ReentrantLock, because pool threads and callers touch them
 * concurrently. pause() and resume() act on the executor and every registered task, while
 * pauseExecutor and resumeExecutor touch only the executor.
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

public class FileDownloadScheduler implements PausableThreadPoolExecutor.IExecutorInterface
{
    public static final String TAG = "FileDownloadScheduler";
    private PausableThreadPoolExecutor _pausableThreadPoolExecutor;
    /**
     * This is the same queue handed to the executor, kept here so isExecutorEmpty can inspect it.
     */
    private LinkedBlockingQueue _linkedBlockingQueue;

    /**
     * The list keeps every registered task in insertion order for the pause-all and resume-all
     * loops.
     */
    private List<FileUploadBaseTask> _fileUploadBaseTaskList = new ArrayList<>();
    /**
     * The map is keyed by each task's message ID, as put in addTaskLocally, so the taskID lists
     * passed to the pause, resume and cancel methods must hold message IDs. A second task with the
     * same message ID replaces the first in the map but stays in the list.
     */
    private Map<String, FileUploadBaseTask> _fileUploadBaseTaskMap = new HashMap<>();

    /**
     * The lock is fair, so waiting threads acquire it in arrival order; this stops pool threads
     * removing tasks from starving callers that pause or cancel.
     */
    private ReentrantLock _taskListLock = new ReentrantLock(true);

    public FileDownloadScheduler(Context context)
    {
        int noOfCores = Runtime.getRuntime().availableProcessors();
        _linkedBlockingQueue = new LinkedBlockingQueue();
        ExecutorThreadFactory threadFactory = new ExecutorThreadFactory(TAG);
        //core pool size equals the number of cores, at most 10 threads
        _pausableThreadPoolExecutor = new PausableThreadPoolExecutor(noOfCores, 10, 10, TimeUnit.SECONDS, _linkedBlockingQueue, FileDownloadScheduler.this, threadFactory);
    }

    @Override
    public void beforeExecute(Runnable r)
    {
    }

    @Override
    public void afterExecute(Runnable r)
    {
        // Every task reaches the executor through scheduleTask as a FileUploadBaseTask, so this
        // cast holds. The task leaves the registry whether run finished, failed or returned early
        // on cancel.
        removeTaskLocally((FileUploadBaseTask)r);
    }

    // Methods
    @Override
    public int getActiveThreads()
    {
        return _pausableThreadPoolExecutor.getActiveCount();
    }

    @Override
    public int getTaskCount()
    {
        // The executor reports these counts as long values; the int cast assumes they stay below
        // Integer.MAX_VALUE.
        return (int) _pausableThreadPoolExecutor.getTaskCount();
    }

    @Override
    public int getCompletedTaskCount()
    {
        return (int) _pausableThreadPoolExecutor.getCompletedTaskCount();
    }

    public void scheduleTask(FileUploadBaseTask fileUploadBaseTask)
    {
        Timber.d("scheduleTask ++");

        // Registration must come before execute. Otherwise a fast task could reach afterExecute
        // before it was added and leave a stale entry that pause and resume would keep touching.
        addTaskLocally(fileUploadBaseTask);
        _pausableThreadPoolExecutor.execute(fileUploadBaseTask);

        Timber.d("scheduleTask --");
    }

    //Pause & Resume Methods
    public void pause()
    {
        _pausableThreadPoolExecutor.pause();
        pauseAllTasks();
    }

    public void resume()
    {
        _pausableThreadPoolExecutor.resume();
        resumeAllTasks();
    }

    public void pauseExecutor()
    {
        _pausableThreadPoolExecutor.pause();
    }

    public void resumeExecutor()
    {
        _pausableThreadPoolExecutor.resume();
    }

    public boolean isExecutorEmpty()
    {
        // This checks only the work queue handed to the executor, not the registry, so tasks
        // already running are not counted.
        return  _linkedBlockingQueue.isEmpty();
    }

    public void pauseAllTasks()
    {
        _taskListLock.lock();
        try
        {
            for (int i = 0; i < _fileUploadBaseTaskList.size(); i++)
                _fileUploadBaseTaskList.get(i).pause();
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

    public void pauseTask(ArrayList<String> taskID)
    {
        _taskListLock.lock();
        try
        {
            for (int i = 0; i < taskID.size(); i++)
            {
                String task = taskID.get(i);
                // An unknown ID makes get return null. The resulting NullPointerException is
                // caught below, so the remaining IDs in the list are not paused.
                _fileUploadBaseTaskMap.get(task).pause();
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

    public void resumeAllTasks()
    {
        _taskListLock.lock();
        try
        {
            for (int i = 0; i < _fileUploadBaseTaskList.size(); i++)
                _fileUploadBaseTaskList.get(i).resume();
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

    public void resumeTask(ArrayList<String> taskID)
    {
        _taskListLock.lock();
        try
        {
            for (int i = 0; i < taskID.size(); i++)
            {
                String task = taskID.get(i);
                // Same as pauseTask: an unknown ID throws inside the loop, and the IDs after it
                // are skipped.
                _fileUploadBaseTaskMap.get(task).resume();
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

    public void pauseOrResumeTask(ArrayList<String> taskID)
    {
        _taskListLock.lock();
        try
        {
            for (int i = 0; i < taskID.size(); i++)
            {
                String task = taskID.get(i);
                FileUploadBaseTask fileUploadBaseTask = _fileUploadBaseTaskMap.get(task);
                // Each ID is toggled independently, so a mixed list pauses the running tasks and
                // resumes the paused ones in one call.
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

    public void cancelTask(ArrayList<String> taskID)
    {
        _taskListLock.lock();
        try
        {
            for (int i = 0; i < taskID.size(); i++)
            {
                String task = taskID.get(i);
                FileUploadBaseTask fileUploadBaseTask = _fileUploadBaseTaskMap.get(task);
                // Unlike the pause and resume methods, unknown IDs are skipped here, so one stale
                // ID does not stop the rest from being cancelled.
                if (fileUploadBaseTask == null)
                    continue;
                fileUploadBaseTask.cancel();
                // removeTaskLocally takes _taskListLock again. ReentrantLock lets the same thread
                // re-enter, so this does not deadlock.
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

    // Private Methods
    private void addTaskLocally(FileUploadBaseTask fileUploadBaseTask)
    {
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

    private void removeTaskLocally(FileUploadBaseTask fileUploadBaseTask)
    {
        Timber.d("removeTaskLocally ++");

        _taskListLock.lock();
        try
        {
            // Removing a task that is not in the list is harmless. The map removal is by message
            // ID, so it drops whichever task currently holds that key.
            if (!_fileUploadBaseTaskList.isEmpty())
            {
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
