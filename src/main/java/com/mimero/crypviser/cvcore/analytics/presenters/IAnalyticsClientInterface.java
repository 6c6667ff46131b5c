/*
 * Defines one analytics backend: its setup, the target it serves, its event type, and single or
 * batch pushes.
 */
package com.mimero.crypviser.cvcore.analytics.presenters;

import com.mimero.crypviser.cvcore.analytics.impl.Event;

import java.util.List;

public interface IAnalyticsClientInterface {

    void setUp();

    Event.Target getTarget();

    Event.Type getType();

    void push(List<Event> events);

    void push(Event event);
}
