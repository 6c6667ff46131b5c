/*
 * Lists the delivery states a message can be in, each paired with a fixed int from 0 to 7 that
 * toInt returns.
 */
package com.mimero.crypviser.cvcore.delivery;

public enum DeliveryState {
    NoInternet(0),
    Waiting(1),
    Delivery(2),
    MessageDelivered(3),
    MessageViewed(4),
    InvisibleMessage(5),
    NewMessage(6),
    Failed(7);

    private int value;
    DeliveryState(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }
}
