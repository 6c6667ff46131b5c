package com.mimero.crypviser.Utils.imagecache;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A ThreadPoolExecutor whose workers can be held back before each task starts, until resume is
 * called.
 */
public class PausableThreadPoolExecutor extends ThreadPoolExecutor {

	public static final String _TAG = "PausableThreadPoolExecutor";
	
    /**
     * Read and written only while holding this executor's monitor.
     */
    private boolean _isPaused;   
   
    public PausableThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
            long keepAliveTime, TimeUnit unit,
            BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }
   
    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        // Block the worker while the executor is paused
        synchronized(this) {
            // The loop re-checks the flag after every wake-up. An interrupt ends the wait and
            // the interrupt status is restored.
            while(_isPaused) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }   

    public void pause() {
        synchronized(this) {     
            _isPaused = true;        
        }
    }
   
    public void resume() {
        synchronized(this) {
        	_isPaused = false;
        	// notifyAll, not notify, so that every worker blocked in beforeExecute is released.
        	notifyAll();
        }
    }   
}
