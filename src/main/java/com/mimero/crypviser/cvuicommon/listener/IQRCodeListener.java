/*
 * Callback pair: one call signals a start, another delivers a string result.
 */
package com.mimero.crypviser.cvuicommon.listener;

public interface IQRCodeListener {
    void onQRStart();
    void onQRCodeReadComplete(String sResult);
}
