/*
 * Holds an account transaction list and, when run, posts an AccountTransactionHistoryEvent on the
 * default EventBus that carries a request status and that list, then logs how long this took.
 */
package com.mimero.crypviser.model;

import com.mimero.crypviser.AccountTransaction;
import com.mimero.crypviser.Utils.CVConstants;
import com.mimero.crypviser.cvcore.eventbus.Events;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class WalletHistoryModelImpl implements IWalletHistoryModel, Runnable
{
    private List<AccountTransaction> _accountTransactionList = null;

    public WalletHistoryModelImpl()
    {
    }

    @Override
    public List<AccountTransaction> getTransactionHistory()
    {
        // Returns the stored reference, which is null until the field is assigned.
        return _accountTransactionList;
    }

    @Override
    public void fetchTransactionHistory()
    {
    }

    @Override
    public void run()
    {
        long startTime = System.currentTimeMillis();

        // The status starts as SUCCESS and only a path through the block below can change it.
        CVConstants.CVRequestStatus status = CVConstants.CVRequestStatus.REQUEST_STATUS_SUCCESS;

        // If anything here throws, for example size() on a null list, the status becomes FAILURE;
        // the event is posted either way.
        try
        {
            Timber.d("AccountTransaction list size = " + _accountTransactionList.size());
            if(_accountTransactionList == null)
                status = CVConstants.CVRequestStatus.REQUEST_STATUS_FAILURE;
        }
        catch (Exception e)
        {
            status = CVConstants.CVRequestStatus.REQUEST_STATUS_FAILURE;
            Timber.e(e);
        }

        // The event carries the list as it stands, which may be null.
        Events.AccountTransactionHistoryEvent response = new Events.AccountTransactionHistoryEvent(status, _accountTransactionList);
        EventBus.getDefault().post(response);
        long endTime = System.currentTimeMillis();
        Timber.d("run function time taken = " + (endTime - startTime));
    }
}
