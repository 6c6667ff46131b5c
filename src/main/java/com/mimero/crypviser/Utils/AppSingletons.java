/*
 * Creates app-wide singletons up front; here only SelfDistructionController, through getInstance.
 */
package com.mimero.crypviser.Utils;

import android.content.Context;

public class AppSingletons {
    public static void init(Context context) {
        // Init singletons
        SelfDistructionController.getInstance(context);
    }
}
