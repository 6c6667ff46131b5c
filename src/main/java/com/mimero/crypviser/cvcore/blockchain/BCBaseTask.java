/*
 * Subclasses supply run(); execute() queues them on one shared single-thread executor, so all
 * tasks run one at a time in submission order.
 */
package com.mimero.crypviser.cvcore.blockchain;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BCBaseTask implements Runnable
{
	private static final String TAG = "BCBaseTask";
	
	public static final ExecutorService executorService;
	
	static
	{
		executorService = Executors.newSingleThreadExecutor();
	}

	public final void execute()
	{
		executorService.execute(this);
	}
}
