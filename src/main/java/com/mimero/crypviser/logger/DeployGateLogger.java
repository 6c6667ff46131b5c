/*
 * Singleton facade that forwards exceptions and error, verbose and info messages to Timber.
 */
package com.mimero.crypviser.logger;

import timber.log.Timber;

public class DeployGateLogger
{
    private static DeployGateLogger instance;

    /**
     * Created lazily on the first call; later calls return the same instance.
     */
    public static DeployGateLogger getInstance()
    {
        if (instance == null)
        {
            instance=new DeployGateLogger();
        }
        return instance;
    }


    public void e(Exception e)
    {
        Timber.e(e);
    }

    public void e(String message)
    {
        Timber.e(message);
    }

    public void v(String message)
    {
        Timber.v(message);
    }

    public void i(String message)
    {
        Timber.i(message);
    }
}
