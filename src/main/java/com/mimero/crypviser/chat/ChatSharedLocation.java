/*
 * Displays one shared coordinate on a Google map and offers directions to it. onCreateView reads
 * latitude and longitude from the fragment arguments, then asks the embedded SupportMapFragment
 * for the map asynchronously. onMapReady places a marker and moves the camera once the map
 * arrives. openMapForNavigation builds a directions URL from the same two fields and hands it to
 * whatever app handles ACTION_VIEW.
 */
package com.mimero.crypviser.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mimero.crypviser.R;

public class ChatSharedLocation extends Fragment implements OnMapReadyCallback {
    public static final String TAG = "ChatSharedLocation";
    /**
     * Both stay 0.0 when arguments are missing or lack "latitude", so the map then centres on 0,0.
     */
    private double longitude = 0.0, latitude = 0.0;
    private GoogleMap mGoogleMap;
    @Bind(R.id.mIvBack)
    ImageView mIvBack;
    private Context context;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_shared_location, container, false);
        context = getActivity();
        ButterKnife.bind(this, view);
        Bundle bundle = getArguments();
        // Only the latitude key is checked; longitude is read alongside it, and Bundle.getDouble
        // yields 0.0 if that key is absent.
        if (bundle != null && bundle.containsKey("latitude")) {
            latitude = bundle.getDouble("latitude");
            longitude = bundle.getDouble("longitude");
        }
        // The map fragment is declared in the inflated layout, so it is looked up through the
        // child fragment manager.
        SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mGoogleMap);
        supportMapFragment.getMapAsync(this);
        setListener();
        return view;
    }

    private void setListener() {
        mIvBack.setOnClickListener(view -> getActivity().onBackPressed());

    }

    @OnClick(R.id.mIVNavigation)
    public void openMapForNavigation() {
        // Coordinates are formatted with %s, e.g. 48.2 and 16.37 give destination=48.2,16.37.
        String uri = String.format("https://www.google.com/maps/dir/?api=1&destination=%s,%s", latitude, longitude);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
        startActivity(intent);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mGoogleMap = googleMap;
        // Marker and camera use the coordinates read in onCreateView, which are set before
        // getMapAsync is requested.
        MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(latitude, longitude)).title("Shared Location");
        mGoogleMap.addMarker(markerOptions);
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(latitude, longitude))
                .zoom(13).build();
        mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }
}
