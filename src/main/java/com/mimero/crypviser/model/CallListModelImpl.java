/*
 * Loads call logs on a single-thread executor and publishes them on the default EventBus as a
 * CallListEvent, logging how long the work took.
 */
package com.mimero.crypviser.model;

import com.mimero.crypviser.cvcore.Executors.SingleThreadExecutor;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.cvcore.xmpp.XMPPChatManager;

import org.greenrobot.eventbus.EventBus;
import org.linphone.core.CallLog;

import timber.log.Timber;

public class CallListModelImpl implements ICallListModel, Runnable
{
    private CallLog[] _callList = null;

    public CallListModelImpl()
    {
    }

    @Override
    public void fetchCallList()
    {
        // Runs run() on the shared SingleThreadExecutor instead of the caller's thread, so callers
        // receive the logs through the posted event.
        SingleThreadExecutor.getInstance().submit(this);
    }

    @Override
    public CallLog[] getCallList()
    {
        return new CallLog[0];
    }

    @Override
    public void run()
    {
        long startTime = System.currentTimeMillis();
        try
        {
            // The callback stores the array in _callList; the event below carries whatever
            // _callList holds at that moment, which is null if nothing was stored.
            XMPPChatManager.getInstance().getLinPhoneManager().getCallLogs((return_code, array) -> _callList = (CallLog[]) array);
        }
        catch (Exception e)
        {
            Timber.e(e);
        }
        // Posted even if the fetch threw.
        Events.CallListEvent response = new Events.CallListEvent(_callList);
        EventBus.getDefault().post(response);
        long endTime = System.currentTimeMillis();
        Timber.d("run function time taken = " + (endTime - startTime));
    }
}
