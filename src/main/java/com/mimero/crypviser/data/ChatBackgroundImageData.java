package com.mimero.crypviser.data;

import java.util.ArrayList;

/**
 * One selectable chat background. The image id is what the contact stores (chatBackground) and
 * what cvuicommon.Utils.getBackgroundImage maps to a drawable: 0 is the default, 1 to 9 the others.
 */
public class ChatBackgroundImageData {

    /**
     * Ids 0 to this value, inclusive, are offered in list order.
     */
    private static final int LAST_IMAGE_ID = 9;

    private final int imageId;

    private ChatBackgroundImageData(int imageId) {
        this.imageId = imageId;
    }

    /**
     * A new list on each call; position n holds image id n.
     */
    public static ArrayList<ChatBackgroundImageData> getData() {
        ArrayList<ChatBackgroundImageData> list = new ArrayList<>();
        for (int imageId = 0; imageId <= LAST_IMAGE_ID; imageId++) {
            list.add(new ChatBackgroundImageData(imageId));
        }
        return list;
    }

    public int getImageId() {
        return imageId;
    }
}
