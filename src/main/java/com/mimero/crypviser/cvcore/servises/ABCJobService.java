/*
 * Runs ABCProtocol.ABCProtocolRestart off the main thread each time the system starts this job.
 * The work goes on the shared single-thread executor, and jobFinished is called whether or not the
 * restart throws. onStopJob returning true asks the system to reschedule a job that was stopped
 * early.
 */
package com.mimero.crypviser.cvcore.servises;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.mimero.crypviser.cvcore.Executors.SingleThreadExecutor;
import com.mimero.crypviser.cvcore.abc.ABCProtocol;

import java.io.IOException;

import timber.log.Timber;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ABCJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        // Returning true below tells the system the work continues on this executor after
        // onStartJob returns; jobFinished ends it there.
        SingleThreadExecutor.getInstance().submit(() -> {
            try {
                ABCProtocol.ABCProtocolRestart(getApplicationContext());
            } catch (IOException e) {
                Timber.e(e);
            }
            // Called after failures too, which are only logged; false asks for no retry.
            jobFinished(params, false);
        });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
