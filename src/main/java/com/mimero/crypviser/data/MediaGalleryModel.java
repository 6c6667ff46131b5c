/*
 * One gallery section: a header title, a media count, and the MediaModel items shown under that
 * header. The count is set on its own and is not kept in step with the size of the item list.
 */
package com.mimero.crypviser.data;

import com.mimero.crypviser.model.MediaModel;

import java.util.ArrayList;

public class MediaGalleryModel {
    private String headerTitle;
    private int mediaCount;
    private ArrayList<MediaModel> allItemsInSection;

    public String getHeaderTitle() {
        return headerTitle;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public ArrayList<MediaModel> getAllItemsInSection() {
        return allItemsInSection;
    }

    public void setAllItemsInSection(ArrayList<MediaModel> allItemsInSection) {
        this.allItemsInSection = allItemsInSection;
    }

    public int getMediaCount() {
        return mediaCount;
    }

    public void setMediaCount(int mediaCount) {
        this.mediaCount = mediaCount;
    }

}
