/*
 * Loads three lists of messages for one id: media, file and web-URL messages. The loading runs on
 * a background thread, and the results go to a listener on the main thread. doInBackground fills
 * the three fields, and onPostExecute reads them, which AsyncTask guarantees happens afterwards.
 */
package com.mimero.crypviser.Utils;

import android.os.AsyncTask;

import com.mimero.crypviser.database.model.Message;
import com.mimero.crypviser.database.wrapper.DBMessageUtils;
import com.mimero.crypviser.ui.listener.AllMediaListener;

import java.util.List;

public class AllMediaTask extends AsyncTask<String, Void, Void> {
    private List<Message> mediaList, fileList, webUrlList;
    private AllMediaListener allMediaListener;

    public AllMediaTask(AllMediaListener allMediaListener) {
        this.allMediaListener = allMediaListener;
    }

    @Override
    protected Void doInBackground(String... params) {
        // Only the first argument is used; execute() with no arguments throws
        // ArrayIndexOutOfBoundsException here.
        String id = params[0];

        mediaList = DBMessageUtils.getAllMediaMessagesSync(id);
        fileList = DBMessageUtils.getAllFileMessagesSync(id);
        webUrlList = DBMessageUtils.getAllWebUrlMessagesSync(id);

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // A null listener drops the loaded lists without any notice.
        if (allMediaListener != null) {
            allMediaListener.onAllMedia(mediaList, fileList, webUrlList);
        }
    }
}
