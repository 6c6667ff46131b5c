/*
 * Marker event with no data, posted on the EventBus when the stored force-update flag is set.
 */
package com.mimero.crypviser.cvcore.server;

public class ForceUpdateEvent {

    public ForceUpdateEvent() {

    }
}
