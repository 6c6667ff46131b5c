/*
 * Callback delivering three message lists, for images, files and links, in one call.
 */
package com.mimero.crypviser.ui.listener;

import com.mimero.crypviser.database.model.Message;

import java.util.List;

public interface AllMediaListener {
    void onAllMedia(List<Message> images, List<Message> files, List<Message> links);
}
