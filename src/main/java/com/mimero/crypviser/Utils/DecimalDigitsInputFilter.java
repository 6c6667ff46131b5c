/*
 * Input filter that limits how many characters may follow the first '.' or ',' in a field and
 * drops a second separator.
 */
package com.mimero.crypviser.Utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

@SuppressWarnings("ALL")
public class DecimalDigitsInputFilter implements InputFilter {

    private final int decimalDigits;
    private Context context;

    public DecimalDigitsInputFilter(int decimalDigits, Context context) {
        this.decimalDigits = decimalDigits;
        this.context = context;
    }

    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int dotPos = -1;
        int len = dest.length();

        for (int i = 0; i < len; i++) {
            char c = dest.charAt(i);
            if (c == '.' || c == ',') {
                dotPos = i;
                break;
            }
        }

        // Returning null keeps the typed text and returning "" drops it; without a separator in
        // the field, every edit is kept.
        if (dotPos >= 0) {
            // protects against many dots
            if (source.equals(".") || source.equals(","))  {
                return "";
            }
            // if the text is entered before the dot
            if (dend <= dotPos) {
                return null;
            }
            // With decimalDigits 2 and dest "1.2" (dotPos 1, len 3), typing at the end gives
            // 3-(1+0)=2 and is kept; at "1.23" it gives 3 and is dropped, while replacing the
            // selected "3" gives 4-(1+1)=2 and is kept.
            if (len - (dotPos + (dend-dstart) /*<- замена*/) > decimalDigits) {
                return "";
            }
        }

        return null;
    }
}
