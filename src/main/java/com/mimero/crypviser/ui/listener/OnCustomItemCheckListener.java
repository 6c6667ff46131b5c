package com.mimero.crypviser.ui.listener;

/**
 * Reports the new check state of the item at index.
 */
public interface OnCustomItemCheckListener {
    void onItemClickListener(int index, boolean isChecked);
}
