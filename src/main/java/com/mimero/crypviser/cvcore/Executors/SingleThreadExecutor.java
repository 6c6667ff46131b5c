/*
 * Wraps one lazily created single-thread ExecutorService behind a process-wide singleton, so
 * submitted tasks run one at a time in submission order. start creates the service, submit hands
 * tasks to it, and stop or stopNow shut it down and drop the reference, so a later start builds a
 * fresh service.
 */
package com.mimero.crypviser.cvcore.Executors;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

public class SingleThreadExecutor
{

    private static SingleThreadExecutor _instance = null;
    private ExecutorService _executorService = null;
    /**
     * True only between a start that created the service and the next shutdown; this is what
     * isStarted reports.
     */
    private boolean _bIsStarted = false;

    private SingleThreadExecutor()
    {
    }

    public static SingleThreadExecutor getInstance() {
        if (_instance == null)
        {
            _instance = new SingleThreadExecutor();
        }
        return _instance;
    }

    public void start()
    {
        // Calling start while a service exists keeps that service and its queued tasks.
        if(_executorService == null)
        {
            _executorService = Executors.newSingleThreadExecutor();
            _bIsStarted = true;
        }
    }

    public void stop()
    {
        shutdown();
    }

    public List<Runnable> stopNow()
    {
        return shutdownNow();
    }

    public boolean isStarted()
    {
        return _bIsStarted;
    }

    public void submit(Runnable task)
    {
        // Tasks submitted before start or after a stop are logged and dropped, not queued for
        // later.
        if(_executorService != null && task != null)
        {
            _executorService.submit(task);
        }
        else {
            if (_executorService == null) {
                Timber.e("Failed to submit because executor service is not started");
            }
            else if (task == null) {
                Timber.e("Failed to submit because task is not valid");
            }
        }
    }

    private void shutdown()
    {
        if(_executorService != null)
        {
            _executorService.shutdown();
            _executorService = null;
            _bIsStarted = false;
        }
    }

    /**
     * Returns the tasks that never began running, or null when no service existed.
     */
    private List<Runnable> shutdownNow()
    {
        List<Runnable> array = null;
        if(_executorService != null)
        {
            array = _executorService.shutdownNow();

            _executorService = null;
            _bIsStarted = false;
        }
        return array;
    }
}
