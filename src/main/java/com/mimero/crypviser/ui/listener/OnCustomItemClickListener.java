package com.mimero.crypviser.ui.listener;

/**
 * An item tap, with the index and a message size passed alongside.
 */
public interface OnCustomItemClickListener {
    void onItemClickListener(int index, int messageSize);
}
