/*
 * Thread factory that names each thread it creates with the supplied name plus a running number.
 */
package com.mimero.crypviser.Utils;

import android.support.annotation.NonNull;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ExecutorThreadFactory implements ThreadFactory {

    private String strName;
    private AtomicInteger theadNumber =  new AtomicInteger(0);

    public ExecutorThreadFactory(String strName) {
        this.strName = strName;
    }

    @Override
    public Thread newThread(@NonNull Runnable r) {
        // Runnable r = {code to execute, provided to the Thread constructor}
        Thread newThread = new Thread(r);
        // getAndIncrement starts the numbering at 0 and keeps numbers distinct across concurrent
        // calls, giving names such as "io:0" and then "io:1".
        newThread.setName(strName +":"+theadNumber.getAndIncrement());
        return newThread;
    }
}
