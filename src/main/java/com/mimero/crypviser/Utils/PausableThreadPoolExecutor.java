/*
 * A ThreadPoolExecutor whose workers can be held back before starting queued tasks. pause sets a
 * flag under a lock. Each worker then checks that flag in beforeExecute and waits on a condition
 * until resume clears it and wakes all waiters. Tasks that are already running are not stopped. An
 * optional listener is told before and after each task runs.
 */
package com.mimero.crypviser.Utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class PausableThreadPoolExecutor extends ThreadPoolExecutor {
    public static final String _TAG = "PausableThreadPoolExecutor";

    /**
     * This flag is volatile so that isPaused and isRunning can read it without taking the lock,
     * while writes happen under the lock.
     */
    private volatile boolean _isPaused;

    private ReentrantLock _pauseLock = new ReentrantLock();
    private Condition _unPaused = _pauseLock.newCondition();
    private IExecutorInterface _executorInterface;

    public interface IExecutorInterface {
        public int getCompletedTaskCount();

        public int getTaskCount();

        public int getActiveThreads();

        public void beforeExecute(Runnable runnable);

        public void afterExecute(Runnable runnable);
    }

    public PausableThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
                                      long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue,
                                      IExecutorInterface pExecutorInterface, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        _executorInterface = pExecutorInterface;
    }

    /**
     * The listener is notified before the pause check, so it hears about a task even if the worker
     * then waits here. The while loop re-checks the flag after each wake-up, which also covers
     * spurious wake-ups.
     */
    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        if (_executorInterface != null) {
            _executorInterface.beforeExecute(r);
        }

        _pauseLock.lock();
        try {
            while (_isPaused) _unPaused.await();
        } catch (InterruptedException ie) {
            // The await call clears the interrupt status when it throws, so the interrupt is set
            // again on the worker thread and the task then runs.
            t.interrupt();
        } finally {
            _pauseLock.unlock();
        }
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        if (_executorInterface != null) {
            _executorInterface.afterExecute(r);
        }
    }


    public void pause() {
        _pauseLock.lock();
        try {
            _isPaused = true;
        } finally {
            _pauseLock.unlock();
        }
    }

    /**
     * signalAll wakes every worker blocked in beforeExecute, and each one re-checks the flag
     * before running its task.
     */
    public void resume() {
        _pauseLock.lock();
        try {
            _isPaused = false;
            _unPaused.signalAll();
        } finally {
            _pauseLock.unlock();
        }
    }

    public boolean isPaused() {
        return _isPaused;
    }

    public boolean isRunning() {
        return !_isPaused;
    }
}
