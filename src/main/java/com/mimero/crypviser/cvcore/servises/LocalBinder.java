/*
 * Gives bound clients the service it was built with, held weakly, so getService returns null once
 * that service is garbage collected.
 */
package com.mimero.crypviser.cvcore.servises;

import android.os.Binder;

import java.lang.ref.WeakReference;

public class LocalBinder<S> extends Binder {
    private final WeakReference<S> xmppService;

    public LocalBinder(S service){
        xmppService=new WeakReference<S>(service);
    }

    public S getService(){
        return xmppService.get();
    }
}
