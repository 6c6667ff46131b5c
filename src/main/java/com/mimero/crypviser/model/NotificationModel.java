/*
 * Mutable holder for a notification's count and id, plus two intent ids for calling back and
 * clearing a call. All four are ints that default to 0 and have plain getters and setters.
 */
package com.mimero.crypviser.model;

public class NotificationModel
{
    public int getNotificationCount()
    {
        return notificationCount;
    }

    public void setNotificationCount(int notificationCount)
    {
        this.notificationCount = notificationCount;
    }

    public int getNotificationId()
    {
        return notificationId;
    }

    public void setNotificationId(int notificationId)
    {
        this.notificationId = notificationId;
    }

    private int notificationCount;
    private int notificationId;


    public int getCallBackIntentID()
    {
        return callBackIntentID;
    }

    public void setCallBackIntentID(int callBackIntentID)
    {
        this.callBackIntentID = callBackIntentID;
    }

    public int getCallClearIntentID() {
        return callClearIntentID;
    }

    public void setCallClearIntentID(int callClearIntentID) {
        this.callClearIntentID = callClearIntentID;
    }

    /**
     * Kept separate from notificationId; nothing ties these two ids to it or to each other.
     */
    private int callBackIntentID;
    private int callClearIntentID;

}
