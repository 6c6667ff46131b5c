/*
 * Replaces Google Play services' connection client and location APIs with Robolectric shadows that
 * answer at once. The Builder shadow gathers connection callbacks and builds a Client from them,
 * and Client.connect posts a task to the main looper that sets connected and calls each callback's
 * onConnected. FusedLocation reports the static field here, which stays null until at is called,
 * and Settings reports success. Connection callbacks and location updates are posted, not run
 * inline, so they take effect only when the main looper runs.
 */
package com.mimero.crypviser.jobs.media;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the phone's Google Play services (which Robolectric lacks) as far as the
 * play-services-location 16 API of GoogleApiClient reaches: a client connects at once, the fused
 * location provider knows the phone's position {@link #here} and reports it to listeners, and the
 * location settings are satisfied. Shadows of the library's classes; a test using them lists
 * {@link #PACKAGES} as instrumented packages.
 */
public final class PhonePlayServices {
    /**
     * Packages Robolectric must instrument for the shadows below to apply: one holds
     * GoogleApiClient and its Builder, the other the location classes shadowed here.
     */
    public static final String[] PACKAGES = {"com.google.android.gms.common.api", "com.google.android.gms.internal.location"};
    /** Where the phone is. */
    static Location here;

    private PhonePlayServices() {}

    /**
     * Each call makes a new Location of provider "fused", so a Location already handed out keeps
     * the old coordinates.
     */
    static void at(double latitude, double longitude) {
        here = new Location("fused");
        here.setLatitude(latitude);
        here.setLongitude(longitude);
    }

    private static void onMain(Runnable runnable) {
        // Posting lets the caller return before the callback runs; it runs only once the main
        // looper is advanced.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** GoogleApiClient.Builder: the client it builds is {@link Client}. */
    @Implements(value = GoogleApiClient.Builder.class, isInAndroidSdk = false)
    public static class Builder {
        /**
         * The real builder, returned from addConnectionCallbacks so that chained builder calls
         * keep working.
         */
        @RealObject
        private GoogleApiClient.Builder builder;
        /**
         * Only connection callbacks are recorded; other builder settings such as APIs have no
         * effect on the client that build returns.
         */
        private final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<>();

        @Implementation
        public GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks callback) {
            callbacks.add(callback);
            return builder;
        }

        @Implementation
        public GoogleApiClient build() {
            // A fresh client for each build call.
            return new Client(callbacks);
        }
    }

    /** A client of Google Play services, which are present and answer at once. */
    static final class Client extends GoogleApiClient {
        private final List<ConnectionCallbacks> callbacks;
        /**
         * Set by connect once its posted task runs, or by blockingConnect; cleared by disconnect.
         */
        private boolean connected;

        Client(List<ConnectionCallbacks> callbacks) {
            // Copied, so callbacks added to the builder after build do not reach this client.
            this.callbacks = new ArrayList<>(callbacks);
        }

        @Override
        public void connect() {
            // Iterating a copy lets a callback register or unregister callbacks from onConnected;
            // onConnected gets null as its bundle.
            onMain(() -> {
                connected = true;
                for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) callback.onConnected(null);
            });
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            // Never reports connecting, even between connect and its posted task, while
            // isConnected is still false.
            return false;
        }

        @Override
        public void reconnect() {
            disconnect();
            connect();
        }

        @Override
        public boolean hasConnectedApi(Api<?> api) {
            // The api argument is ignored: every API counts as connected whenever the client is.
            return connected;
        }

        @Override
        public ConnectionResult getConnectionResult(Api<?> api) {
            return ConnectionResult.RESULT_SUCCESS;
        }

        @Override
        public ConnectionResult blockingConnect() {
            // Connects synchronously and, unlike connect, calls no callbacks.
            connected = true;
            return ConnectionResult.RESULT_SUCCESS;
        }

        @Override
        public ConnectionResult blockingConnect(long time, TimeUnit unit) {
            // The timeout is ignored because blockingConnect never waits.
            return blockingConnect();
        }

        @Override
        public PendingResult<Status> clearDefaultAccountAndReconnect() {
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Override
        public void stopAutoManage(FragmentActivity activity) {
        }

        @Override
        public void registerConnectionCallbacks(ConnectionCallbacks callback) {
            // Duplicates are kept, so a callback registered twice is called twice per connect;
            // unregister removes one occurrence.
            callbacks.add(callback);
        }

        @Override
        public boolean isConnectionCallbacksRegistered(ConnectionCallbacks callback) {
            return callbacks.contains(callback);
        }

        @Override
        public void unregisterConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.remove(callback);
        }

        /**
         * Failed listeners are dropped because a connection never fails, which is why
         * isConnectionFailedListenerRegistered reports false.
         */
        @Override
        public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        }

        @Override
        public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) {
            return false;
        }

        @Override
        public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }
    }

    /** The fused location provider (LocationServices.FusedLocationApi). */
    @Implements(className = "com.google.android.gms.internal.location.zzq", isInAndroidSdk = false)
    public static class FusedLocation {
        @Implementation
        public Location getLastLocation(GoogleApiClient client) {
            // Returns the shared Location itself, or null before at is called; the client is not
            // checked, so an unconnected client gets the position too.
            return here;
        }

        @Implementation
        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            // One update only, posted with here as read when the task runs; the request's interval
            // is ignored, and later at calls are not reported.
            onMain(() -> listener.onLocationChanged(here));
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Implementation
        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            // No repeating updates are ever scheduled, so there is nothing to remove.
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }
    }

    /** The location settings check (LocationServices.SettingsApi): location is on. */
    @Implements(className = "com.google.android.gms.internal.location.zzbk", isInAndroidSdk = false)
    public static class Settings {
        @Implementation
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            // Success, so the app never gets a resolution asking to turn location on.
            return PendingResults.immediatePendingResult(new LocationSettingsResult(Status.RESULT_SUCCESS));
        }
    }
}
