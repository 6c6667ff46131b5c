/*
 * Helpers for exchange and transfer messages, where only code 0 means success, and for comma or
 * dot decimal input.
 */
package com.mimero.crypviser.cvuicommon;

public class BCUtils {

    public static int getExchangeErrorMessage(int code) {
        return (code == 0) ? R.string.exchange_success : R.string.exchange_fail;
    }

    public static int getTransferErrorMessage(int code) {
        return (code == 0) ? R.string.transfer_success : R.string.transfer_fail;
    }

    /**
     * Replaces every comma, e.g. "1,5" becomes "1.5".
     */
    public static String formatAmount(String amount) {
        return amount.replace(",",".");
    }

    public static boolean isOnlyDecimal(String amount) {
        return amount.equals(",") || amount.equals(".");
    }
}
