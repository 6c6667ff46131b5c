/*
 * Starts or stops a background job in response to two custom broadcast actions. The start action
 * schedules a JobScheduler job that runs ABCJobService, and the finish action cancels that job
 * along with every other job the app has scheduled. Both paths do nothing below Lollipop or when
 * the JobScheduler service is unavailable.
 */
package com.mimero.crypviser.cvcore.receivers;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.mimero.crypviser.cvcore.servises.ABCJobService;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class ABCWakefulReceiver extends BroadcastReceiver {
    /**
     * Fixed job id shared by scheduling and cancelling; scheduling again with the same id replaces
     * the pending job rather than adding a second one.
     */
    private int jobId = 12499812;

    public static final String ACTION_ABC_RESTART_START = "ACTION_ABC_RESTART_START";
    public static final String ACTION_ABC_RESTART_FINISH = "ACTION_ABC_RESTART_FINISH";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with no action, or with any action other than the two constants, are ignored.
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case ACTION_ABC_RESTART_START:
                    scheduler(context);
                    break;
                case ACTION_ABC_RESTART_FINISH:
                    schedulerCancel(context);
                    break;
            }
        }
    }

    @TargetApi(21)
    private void scheduler(Context context) {
        ComponentName jobComponent = new ComponentName(context, ABCJobService.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobInfo.Builder builder = new JobInfo.Builder(jobId, jobComponent);

            // The job can run one second after scheduling at the earliest and waits for an
            // unmetered network, but it is forced to run after sixty minutes even if that network
            // never appears.
            builder.setMinimumLatency(TimeUnit.SECONDS.toMillis(1));

            builder.setOverrideDeadline(TimeUnit.MINUTES.toMillis(60));
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
            builder.setRequiresDeviceIdle(false);
            builder.setRequiresCharging(false);

            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                jobScheduler.schedule(builder.build());
            }
        }
    }

    private void schedulerCancel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                jobScheduler.cancel(jobId);
                jobScheduler.cancelAll();
                Timber.i("ACTION_ABC_RESTART_FINISH");
            }
        }
    }
}
