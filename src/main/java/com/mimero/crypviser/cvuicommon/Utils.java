/*
 * Static helpers that apply a chosen chat background or message ringtone to a contact and return
 * what the caller needs to show it. Each setter takes a list position, either from the
 * "currentPosition" extra of a result Intent or passed in directly. It looks up the entry at that
 * position in the shared background or ringtone data and, when a contact is given, writes the
 * choice to the database through DBContactUtils. The background setters turn the stored image id
 * into a drawable resource id through getBackgroundImage.
 */
package com.mimero.crypviser.cvuicommon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mimero.crypviser.data.ChatBackgroundImageData;
import com.mimero.crypviser.data.ChatRingtoneData;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.wrapper.DBContactUtils;

import timber.log.Timber;

public class Utils {
    /**
     * Returns -1 and changes nothing when the result is not RESULT_OK or there is no Intent;
     * otherwise returns the drawable resource id of the selected background. A missing extra
     * defaults to position 0, the first entry.
     */
    public static int setChatBackground(Contact contact, int resultCode, Intent data) {
        int tmpResID = -1 ;
        if (Activity.RESULT_OK == resultCode && data != null) {
            int currentPosition = data.getIntExtra("currentPosition", 0);
            Timber.v("CurrentPos "+currentPosition);
            int imageId = ChatBackgroundImageData.getData().get(currentPosition).getImageId();
            tmpResID = getBackgroundImage(imageId);
            // A null contact still yields the resource id; only the in-memory contact and its
            // database row are left unchanged.
            if (contact != null) {
                contact.setBackgroundImage(imageId);
                DBContactUtils.setUserBackgroundImage(imageId, contact.getId());
            }
        }
        return tmpResID;
    }

    /**
     * Returns null when the result is not RESULT_OK or there is no Intent; otherwise returns the
     * selected ringtone's name. Unlike the background setter, only the database row is updated,
     * with the URI stored as a string next to the name.
     */
    public static String setRingtone(Context context, Contact contact, int resultCode, Intent data) {
        String ringtoneName = null;
        if (Activity.RESULT_OK == resultCode && data != null) {
            int currentPosition = data.getIntExtra("currentPosition", 0);
            Timber.v("CurrentPos "+currentPosition);
            ChatRingtoneData ringtone = ChatRingtoneData.getRingtoneData(context).get(currentPosition);

            Uri ringtoneUri = ringtone.getMsgRingtoneUri();
            ringtoneName = ringtone.getName();
            if (contact != null) {
                DBContactUtils.setUserMessageRingtone(ringtoneUri.toString(), ringtoneName, contact.getId());
            }
        }
        return ringtoneName;
    }

    /**
     * Works like the Intent-based overload but skips the result checks, so currentPosition must
     * already be a valid index into the background data.
     */
    public static int setChatBackground(Contact contact, int currentPosition) {
            Timber.v("CurrentPos "+currentPosition);
            int imageId = ChatBackgroundImageData.getData().get(currentPosition).getImageId();
            int tmpResID = getBackgroundImage(imageId);
            if (contact != null) {
                contact.setBackgroundImage(imageId);
                DBContactUtils.setUserBackgroundImage(imageId, contact.getId());
            }
        return tmpResID;
    }

    public static String setRingtone(Context context, Contact contact, int currentPosition) {
        String ringtoneName = null;
        Timber.v("CurrentPos "+currentPosition);
        ChatRingtoneData ringtone = ChatRingtoneData.getRingtoneData(context).get(currentPosition);

        Uri ringtoneUri = ringtone.getMsgRingtoneUri();
        ringtoneName = ringtone.getName();
        if (contact != null) {
            DBContactUtils.setUserMessageRingtone(ringtoneUri.toString(), ringtoneName, contact.getId());
        }
        return ringtoneName;
    }

    /**
     * Maps stored image ids 1 to 9 to drawables; any other id, such as 0 or a negative value,
     * falls back to bg_space. For example, id 3 yields R.drawable.bg_bubble_grid.
     */
    public static int getBackgroundImage(int imageId ) {
        int imageResID;
        switch (imageId) {
            case 1:imageResID = R.drawable.background_rectangle;break;
            case 2:imageResID = R.drawable.bg_backup;break;
            case 3:imageResID = R.drawable.bg_bubble_grid;break;
            case 4:imageResID = R.drawable.bg_dancedance;break;
            case 5:imageResID = R.drawable.bg_dancedance_light;break;
            case 6:imageResID = R.drawable.bg_shapes;break;
            case 7:imageResID = R.drawable.bg_spots_bright;break;
            case 8:imageResID = R.drawable.bg_spots_dark;break;
            case 9:imageResID = R.drawable.bg_tartan;break;
            default:
                imageResID = R.drawable.bg_space;

        }
        return imageResID;
    }
}
