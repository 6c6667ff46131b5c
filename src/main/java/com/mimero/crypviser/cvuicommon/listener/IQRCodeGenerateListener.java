/*
 * Callback that receives a success flag together with a Bitmap result.
 */
package com.mimero.crypviser.cvuicommon.listener;

import android.graphics.Bitmap;

public interface IQRCodeGenerateListener {
    void onResponse(boolean isSuccess, Bitmap bitmap);
}
