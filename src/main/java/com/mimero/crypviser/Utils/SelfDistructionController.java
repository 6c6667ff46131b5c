/*
 * Runs a countdown for each self-destructing message and deletes the message when its time is up.
 * One shared Timer runs one fixed-rate task per message ID. Each tick broadcasts a local
 * "delete_message" intent carrying the message ID, the contact ID and a tick count. When the time
 * since the task's start reaches its delete-after limit, the task removes itself from the shared
 * map, deletes the message, updates the contact's last message and cancels itself. Because the map
 * is shared, a second request for the same ID is ignored until that deletion has happened.
 */
package com.mimero.crypviser.Utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.mimero.crypviser.database.model.Message;
import com.mimero.crypviser.database.wrapper.DBContactUtils;
import com.mimero.crypviser.database.wrapper.DBMessageUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

public class SelfDistructionController {
    /**
     * Created on the first getInstance call; later calls ignore their Context argument and return
     * this same object.
     */
    private static SelfDistructionController instance;
    private Context context;

    /**
     * The same map instance is handed to every task, so a task can remove its own entry when it
     * deletes its message.
     */
    private Map<String, MyFixedRateTimerTask> timerTaskHashMap = new ConcurrentHashMap<>();
    /**
     * A single Timer thread runs every task; once cancel() has run it is never recreated, and
     * Timer then rejects new schedules with IllegalStateException.
     */
    private Timer timer;

    private SelfDistructionController(Context context) {
        this.context = context;
        timer = new Timer();
    }

    public static SelfDistructionController getInstance(Context context) {
        if (instance == null) {
            instance = new SelfDistructionController(context);
        }
        return instance;
    }

    /**
     * deleteAfter is compared with milliseconds since the start, and delay and rate go to
     * Timer.scheduleAtFixedRate in milliseconds. A startTime of 0 starts a fresh countdown; any
     * other value resumes from that stored stamp. A duplicate ID only logs.
     */
    public void scheduleForDeletion(String messageID, String corespondentID, Message message, long deleteAfter, long delay, long rate, long startTime) {
        MyFixedRateTimerTask stimerTask = timerTaskHashMap.get(messageID);

        if (stimerTask == null) {
            // a start time of 0 means the countdown starts now
            boolean setStartTime = 0 == startTime;
            MyFixedRateTimerTask stimer = new MyFixedRateTimerTask(context, messageID, corespondentID, message, deleteAfter, timerTaskHashMap, setStartTime);
            // Registered before scheduling, so a task that fires its deletion on the very first
            // run still finds its entry to remove.
            timerTaskHashMap.put(messageID, stimer);
            if (!setStartTime) {
                // Resumes a stored countdown: a startTime 5,000 ms in the past sets the tick
                // counter to 5.
                stimer.setStartTime(startTime);
            }
            timer.scheduleAtFixedRate(stimer, delay, rate);
            Timber.v("scheduleForDeletion Bomb scheduled now : " + messageID + " Destruct in " + deleteAfter);
        } else {
            Timber.v("scheduleForDeletion Bomb Already scheduled : " + messageID);
        }
    }

    /**
     * Returns the live tick counter, or -1 when no task is running for the ID, whether it was
     * never scheduled or has already deleted its message.
     */
    public int getCurrentSelfDestructElapsedTime(String messageID, String corespondentID) {
        MyFixedRateTimerTask task = timerTaskHashMap.get(messageID);
        if (task != null) {
            return task.timerElapsedTime;
        } else {
            return -1;
        }
    }

    /**
     * Stops every scheduled task at once, and the singleton keeps the cancelled Timer.
     */
    public void cancel() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public static class MyFixedRateTimerTask extends TimerTask {

        /**
         * Sent in each broadcast and incremented after it. It starts at 1 for a fresh countdown,
         * or at the whole seconds already elapsed for a resumed one. It is volatile because the
         * timer thread writes it while callers read it.
         */
        private volatile int timerElapsedTime;
        private Context context;
        private String messageID;
        private String corespondentID;
        private Message message;
        private long deleteAfter;
        private Map<String, MyFixedRateTimerTask> map = null;
        private long startTime;

        public MyFixedRateTimerTask(Context context, String messageID, String corespondentID, Message message, long bombTime, Map<String, MyFixedRateTimerTask> map, boolean setStartTime) {
            this.context = context;
            this.messageID = messageID;
            this.corespondentID = corespondentID;
            this.message = message;
            this.deleteAfter = bombTime;
            this.map = map;

            // A fresh countdown stamps the current time and stores it as a string, so a later
            // schedule can pass it back as startTime to resume.
            if (setStartTime) {
                timerElapsedTime = 1;
                startTime = System.currentTimeMillis();
                String timeNow = String.valueOf(startTime);
                DBMessageUtils.udpateBombScheduledTime(corespondentID, this.messageID, timeNow);
            }

            Timber.d("MyFixedRateTimerTask messageID = " + messageID);
        }

        public void setStartTime(long minValue) {
            startTime = minValue;
            long elapsetimeInMillis = System.currentTimeMillis() - minValue;
            // The division is long integer division, so Math.round has nothing left to round:
            // 4,999 ms gives 4.
            timerElapsedTime = Math.round(elapsetimeInMillis / 1000);
        }

        @Override
        public void run() {
            long currentChatTimeStamp = System.currentTimeMillis();

            Intent intent = new Intent("delete_message");
            intent.putExtra("delete_message_id", messageID);
            intent.putExtra("contact_id", corespondentID);

            long diff = currentChatTimeStamp - startTime;

            Timber.d("MyFixedRateTimerTask diff = " + diff);

            // For example, with deleteAfter 10,000 and a start 10,200 ms ago, this tick deletes
            // the message.
            if ((diff) >= deleteAfter) {
                // The entry goes first, so a later scheduleForDeletion for this ID creates a new
                // task instead of being ignored.
                if (map != null)
                    map.remove(messageID);

                Timber.v("run() Bomb Deleted : " + messageID);
                DBMessageUtils.deleteMessage(corespondentID, messageID, message);
                intent.putExtra("message_deleted", true);
                DBContactUtils.AdjustLastMessage(corespondentID);

                // TimerTask.cancel only stops future runs; this run still finishes and broadcasts
                // with message_deleted set to true.
                this.cancel();
            }

            intent.putExtra("delete_message_elapse_time", timerElapsedTime);

            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            // Incremented after the broadcast, so the first broadcast of a fresh countdown carries
            // 1.
            timerElapsedTime = timerElapsedTime + 1;
            Timber.d("run messageID = " + messageID);

        }


    }
}
