/*
 * Defines the analytics entry point, which picks a backend client for an event and pushes events
 * to it.
 */
package com.mimero.crypviser.cvcore.analytics.presenters;

import com.mimero.crypviser.cvcore.analytics.impl.Event;

import java.util.List;

public interface IAnalyticsInterface {

    void setUp();
    void push(Event event);
    void push(List<Event> events);

    IAnalyticsClientInterface getClientInterface(Event event);


}
