/*
 * Lets the user share their current location and an optional message, returning them to the
 * calling activity as a result. The GoogleApiClient connects in onStart and disconnects in onStop.
 * Its onConnected callback loads the map, checks the device's location settings, and, if
 * fine-location permission is held, asks for fused location updates. The first update moves the
 * camera, drops a marker and stops further updates. The location field, filled by
 * onLocationChanged and fetchCurrentLocation, is what the send button returns, and googleMap stays
 * null until onMapReady.
 */
package com.mimero.crypviser.ui.activity.mediaexchange;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mimero.crypviser.R;
import com.mimero.crypviser.ui.activity.MyBaseActivity;

public class MapActivity extends MyBaseActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    private GoogleApiClient mGoogleApiClient;
    private GoogleMap googleMap;
    private LocationRequest mLocationRequest;
    private Location location;

    /**
     * The same code tags both the location-settings dialog result, handled in onActivityResult,
     * and the permission result, handled in onRequestPermissionsResult.
     */
    private static final int LOCATION_REQUEST_CODE = 101;

    /**
     * Result extra keys. The coordinates are stored as decimal strings, so a latitude of 12.5
     * arrives as "12.5".
     */
    public static final String MAP_LATITUDE = "MAP_LATITUDE";
    public static final String MAP_LONGITUDE = "MAP_LONGITUDE";
    public static final String MAP_MESSAGE = "MAP_MESSAGE";
    public static final String INTENT_RESULT_MAP = "INTENT_RESULT_MAP";

    @Bind(R.id.imb_send_message)
    ImageButton btnSendMessage;

    @Bind(R.id.ed_message)
    EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setTitle(getString(R.string.share_location));
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayUseLogoEnabled(true);

        // Only the LocationServices API is added, and building does not connect; connection starts
        // in onStart.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connects on every start, and onConnected then repeats the map, settings and update
        // setup.
        mGoogleApiClient.connect();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick({R.id.imb_send_message})
    void handleClick(View view) {
        if(view.getId() == R.id.imb_send_message) {
            if (location == null) {
                return;
            }
            String message = editText.getText().toString();
            Intent data = new Intent();
            data.putExtra(MAP_LATITUDE, Double.toString(location.getLatitude()));
            data.putExtra(MAP_LONGITUDE, Double.toString(location.getLongitude()));
            data.putExtra(MAP_MESSAGE, message);
            setResult(Activity.RESULT_OK, data);
        }
        finish();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        // Turns on the map's own my-location layer, then places a marker from the last known
        // location if one exists.
        googleMap.setMyLocationEnabled(true);

        fetchCurrentLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case LOCATION_REQUEST_CODE: {
                // A grant only reads the last known location; it does not start location updates.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchCurrentLocation();
                } else {
                    Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            // The settings dialog started in onConnected reports back here under the same request
            // code.
            case LOCATION_REQUEST_CODE:
                handleLocationPermission(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnecting ends the fused location session; updates resume only after the next
        // onStart connects again.
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The map is requested only once the API client is connected, so onMapReady always follows
        // a successful connection.
        final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.f_map);
        mapFragment.getMapAsync(this);

        mLocationRequest = new LocationRequest();
        // Asks for updates every 100 ms at balanced power. In practice only the first update is
        // used, because onLocationChanged removes the request.
        mLocationRequest.setInterval(100);
        mLocationRequest.setFastestInterval(100);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        // Forces the settings dialog to be shown without a "never" choice.
        builder.setAlwaysShow(true);


        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                locationSettingsResult.getLocationSettingsStates();
                // Only RESOLUTION_REQUIRED leads to action; the other statuses just log.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied.
                        Log.d("","");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        Log.d("","");
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(MapActivity.this, LOCATION_REQUEST_CODE);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        Log.d("","");
                        break;
                }
            }
        });

        // Updates are requested only if permission is already held; without it, nothing here
        // starts them.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        float zoomLevel = 13;
        if (googleMap != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
        }

        // This may replace the just-received location with the client's last known one.
        fetchCurrentLocation();

        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    /**
     * Leaves location unchanged when no last location is known. Each call adds a further marker
     * without removing earlier ones, so onMapReady and onLocationChanged together can place two.
     */
    private void fetchCurrentLocation() {
        Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if(currentLocation != null) {
            location = currentLocation;
            MarkerOptions options  = new MarkerOptions()
                    .position(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()))
                    .title("You are Here");
            if (googleMap != null) {
                googleMap.addMarker(options);
            }
        }
    }

    /**
     * After the user accepts the settings change, updates are started if permission is held; a
     * cancelled dialog leaves no updates running.
     */
    private void handleLocationPermission(int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                }
                break;
            case Activity.RESULT_CANCELED:
                break;
            default:
                break;
        }
    }
}
