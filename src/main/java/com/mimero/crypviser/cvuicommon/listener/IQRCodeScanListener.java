/*
 * Single-method callback that delivers one string result from a scan.
 */
package com.mimero.crypviser.cvuicommon.listener;

public interface IQRCodeScanListener {
    void onQRCodeScan(String sResult);
}
