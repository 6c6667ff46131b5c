package com.mimero.crypviser.ui.listener;

import com.mimero.crypviser.model.MediaModel;

/**
 * A tap on a media item, with its adapter position.
 */
public interface OnCustomMediaClickListener {
    void onMediaClickListener(int adapterPosition, MediaModel singleMedia);
}
