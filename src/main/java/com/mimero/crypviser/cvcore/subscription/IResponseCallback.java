/*
 * Callback with no arguments, signalling only that a response arrived.
 */
package com.mimero.crypviser.cvcore.subscription;

public interface IResponseCallback {
    void onResponse();
}
