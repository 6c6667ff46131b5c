/*
 * Callback for item taps and long presses by adapter position; RecyclerTouchListener calls only
 * the first two.
 */
package com.mimero.crypviser.ui.listener;

import android.view.View;

public interface ClickListener {
    void onClick(View view, int position);
    void onLongClick(View view, int position);
    void onItemClickListener(int position, int id);
}
