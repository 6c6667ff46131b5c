/*
 * Callback pair: one for an item click with its position, one for a finish signal.
 */
package com.mimero.crypviser.ui.adapters;

public interface IItemClick {

    void onItemClick(Object item, int position);

    void onFinish();

}
