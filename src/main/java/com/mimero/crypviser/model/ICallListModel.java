/*
 * Contract for fetching call logs and reading the resulting array.
 */
package com.mimero.crypviser.model;

import org.linphone.core.CallLog;

public interface ICallListModel
{
    public CallLog[] getCallList();
    public void fetchCallList();
}
