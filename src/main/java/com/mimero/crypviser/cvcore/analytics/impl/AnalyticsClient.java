/*
 * Sends analytics events to the backend client whose target matches the event's target, and adds
 * the device's current network type to each event that is sent. A lazily created singleton owns
 * the list of backend clients; the constructor fills it with one Flurry client. push looks up a
 * matching client and, if it finds one, merges the default parameters into the event's data before
 * forwarding the event. setUp and the list form of push have empty bodies.
 */
package com.mimero.crypviser.cvcore.analytics.impl;

import com.mimero.crypviser.cvcore.analytics.presenters.IAnalyticsClientInterface;
import com.mimero.crypviser.cvcore.analytics.presenters.IAnalyticsInterface;
import com.mimero.crypviser.receivers.ConnectivityReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsClient implements IAnalyticsInterface {

    /*flurry*/
    private List<IAnalyticsClientInterface> analyticsClients = new ArrayList<>();
    private static IAnalyticsInterface _instance = null;

    public static IAnalyticsInterface getInstance() {
        if (_instance == null) {
            _instance = new AnalyticsClient();
        }
        return _instance;
    }

    private AnalyticsClient(){
        analyticsClients.add(new AnalyticsClientFlurry());
    }

    @Override
    public void setUp() {

    }

    @Override
    public void push(Event event) {

        IAnalyticsClientInterface analyticsClientInterface = getClientInterface(event);

        if (analyticsClientInterface != null) {

            // addData writes into the event's own map, and that map may be the one the caller
            // passed to the Event constructor. The caller's map therefore gains a "network_type"
            // entry, and an existing entry under that key is overwritten.
            event.addData(getDefaultParams());
            analyticsClientInterface.push(event);
        }
    }

    @Override
    public void push(List<Event> events) {

    }

    @Override
    public IAnalyticsClientInterface getClientInterface(Event event) {

        for (IAnalyticsClientInterface analyticsClientInterface :
                analyticsClients) {

            // Identity comparison is exact for enum constants. An event whose target is UNKNOWN
            // matches no client, so push drops it without sending anything.
            if (analyticsClientInterface.getTarget() == event.getTarget()) {
                return analyticsClientInterface;
            }
        }
        return null;
    }

    /**
     * Returns a fresh map on each call, so a caller can change it without affecting later events.
     */
    private Map<String, String> getDefaultParams() {

        Map<String, String> params = new HashMap<>();

        params.put("network_type", getNetworkType());

        return params;
    }

    /**
     * Falls back to "none" when no receiver is available or when it reports no status.
     */
    private String getNetworkType() {

        String result = "none";

        ConnectivityReceiver connectivityReceiver  = ConnectivityReceiver.getInstance(null);

        if (connectivityReceiver == null) {
            return result;
        }

        ConnectivityReceiver.Connectivity connectivity = connectivityReceiver.getCurrentConnectivityStatus();

        if (connectivity == null) {
            return result;
        }

        // Example: ConnectivityWifi gives "wifi". A constant not listed here leaves the result as
        // "none".
        switch (connectivity) {
            case Connectivity3G:
                result = "3g";
                break;
            case Connectivity2G:
                result = "2g";
                break;
            case Connectivity4G:
                result = "4g";
                break;
            case ConnectivityWifi:
                result = "wifi";
                break;
            case ConnectivityUnknown:
                result = "unknown";
                break;
        }

        return result;

    }
}
