/*
 * Base for database jobs run off the caller's thread: execute hands the task itself to a pausable
 * executor, which calls the subclass's run.
 */
package com.mimero.crypviser.database;

import com.mimero.crypviser.Utils.ExecutorThreadFactory;
import com.mimero.crypviser.Utils.PausableThreadPoolExecutor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class DBBaseTask <Params> implements Runnable
{
    private static final String TAG = DBBaseTask.class.getSimpleName();
    /**
     * Static, so every task of every subclass shares this one executor and its unbounded queue.
     */
    private static final PausableThreadPoolExecutor pausableThreadPoolExecutor = new PausableThreadPoolExecutor(10, 10, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), null, new ExecutorThreadFactory(TAG));

    public final void execute(Params... params)
    {
        pausableThreadPoolExecutor.execute(this);
    }
}
