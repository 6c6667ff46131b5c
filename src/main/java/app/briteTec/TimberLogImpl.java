/*
 * Plants a Timber tree that forwards only warning and error log calls, with tag, message and
 * throwable, to FlurryHelper.logOnError.
 */
package app.briteTec;

import android.util.Log;

import com.mimero.crypviser.cvcore.analytics.helper.FlurryHelper;
import com.mimero.crypviser.logger.ITimberLog;

import timber.log.Timber;

public class TimberLogImpl implements ITimberLog {

    @Override
    public void init() {
        // Timber keeps every tree it is given, so calling init twice makes each report arrive
        // twice.
        Timber.plant(new MyReleaseTree());
    }

    private class MyReleaseTree extends Timber.Tree {
        @Override
        protected void log(int priority, String tag, String message, Throwable ex) {
            // WARN falls through into ERROR's call; there is no default, so verbose, debug and
            // info lines are dropped.
            switch (priority) {
                case Log.WARN:
                case Log.ERROR:
                    FlurryHelper.logOnError(tag, message, ex);
            }
        }
    }
}
