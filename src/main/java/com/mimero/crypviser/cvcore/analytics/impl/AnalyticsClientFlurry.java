/*
 * Sends events to the Flurry SDK. Only ACTION events are logged, each as a Flurry event named
 * after the event and carrying its string map as parameters; events of other types are ignored.
 * The list form forwards each event in order.
 */
package com.mimero.crypviser.cvcore.analytics.impl;

import com.flurry.android.FlurryAgent;
import com.mimero.crypviser.cvcore.analytics.presenters.IAnalyticsClientInterface;

import java.util.List;

import timber.log.Timber;

public class AnalyticsClientFlurry implements IAnalyticsClientInterface {

    @Override
    public void setUp() {
    }


    @Override
    public Event.Target getTarget() {
        return Event.Target.FLURRY;
    }

    @Override
    public Event.Type getType() {
        return null;
    }

    @Override
    public void push(List<Event> events) {
        for (Event event: events) {
            push(event);
        }
    }

    @Override
    public void push(Event event) {
        // The event type must not be null, because a switch on a null enum throws
        // NullPointerException.
        switch (event.getType()) {
            case ACTION:
                pushActionEvents(event);
                break;
        }
    }

    private void pushActionEvents(Event event) {
        Timber.d("pushActionEvents = " + event.getData());

        FlurryAgent.logEvent(event.getName(), event.getData());
    }
}
