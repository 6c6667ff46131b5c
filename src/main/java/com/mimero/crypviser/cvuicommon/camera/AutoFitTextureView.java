/*
 * A TextureView subclass, limited to Lollipop and later, that adds no behaviour of its own. Each
 * of its four constructors only forwards to the matching TextureView constructor, so it lays out
 * and renders like a plain TextureView.
 */
package com.mimero.crypviser.cvuicommon.camera;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.TextureView;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class AutoFitTextureView extends TextureView{
    public AutoFitTextureView(Context context) {
        super(context);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
