/*
 * AppCompat text view whose font can be loaded from an asset file, named either by the customFont
 * attribute of the TextViewPlus styleable or in a call to setCustomFont.
 */
package com.mimero.crypviser.Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.mimero.crypviser.cvcore.R;

@SuppressWarnings("ALL")
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The XML font is applied only when isInEditMode() is true, which happens in a layout
        // editor preview; outside it the view keeps its default typeface.
        if (isInEditMode()) {
            setCustomFont(context, attrs);
        }
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (isInEditMode()) {
            setCustomFont(context, attrs);
        }
    }

    private void setCustomFont(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
        String customFont = ta.getString(R.styleable.TextViewPlus_customFont);
        setCustomFont(context, customFont);
        // Recycled once the font name has been read, as obtainStyledAttributes requires.
        ta.recycle();
    }

    /**
     * Returns true once the asset typeface is set; any exception while loading, such as a missing
     * file, returns false and changes nothing.
     */
    public boolean setCustomFont(Context context, String asset) {
        Typeface tf;
        try {
            tf = Typeface.createFromAsset(context.getAssets(), asset);
        } catch (Exception e) {
            return false;
        }

        setTypeface(tf);
        return true;
    }

}
