/*
 * Feeds a ViewPager with one page per Message, creating a MediaImageFragment for IMAGE and
 * IMAGEGIF media and a MediaVideoFragment for anything else. Created fragments are cached in
 * fragmentMap by position so getFragment can reach the live page. Entries leave the map when the
 * pager destroys the page or when removeItem drops the message. getType reports the same
 * image/video split as numeric constants.
 */
package com.mimero.crypviser.chat;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.mimero.crypviser.cvcore.protobuf.structMessageProto;
import com.mimero.crypviser.database.model.Message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaPagerAdapter extends FragmentStatePagerAdapter {

    private List<Message> messages;
    /**
     * Cache from position to fragment; an entry is dropped when destroyItem or removeItem runs for
     * its position.
     */
    private Map<Integer, Fragment> fragmentMap = new HashMap<>();
    public static int TYPE_IMAGE = 0;
    public static int TYPE_VIDEO = 1;

    public MediaPagerAdapter(FragmentManager fm, List<Message> messages) {
        super(fm);
        this.messages = messages;
    }

    @Override
    public Fragment getItem(int position) {
        Message message = messages.get(position);
        // The Bundle is built on every call but attached only to a newly created fragment.
        Bundle bundle = new Bundle();
        bundle.putSerializable("message", message);
        Fragment fragment = fragmentMap.get(position);
        if (fragment == null) {
            if (message.getMediaType() == structMessageProto.typeMessage.IMAGE.toInt() || message.getMediaType() == structMessageProto.typeMessage.IMAGEGIF.toInt()) {
                fragment = new MediaImageFragment();
            } else {
                fragment = new MediaVideoFragment();
            }
            fragment.setArguments(bundle);
            fragmentMap.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragmentMap.remove(position);
    }

    /**
     * Removes the cache entry and the message at that index, then notifyDataSetChanged makes the
     * pager re-query getItemPosition for its pages.
     */
    public void removeItem(int position) {
        fragmentMap.remove(position);
        messages.remove(position);
        notifyDataSetChanged();
    }

    public Fragment getFragment(int position) {
        return fragmentMap.get(position);
    }


    @Override
    public int getItemPosition(@NonNull Object object) {
        int position;
        position = messages.indexOf(object);
        // A -1 from indexOf becomes POSITION_NONE, which tells the pager to remove that page and
        // ask getItem again.
        if (position == -1) {
            position = POSITION_NONE;
        }
        return position;
    }

    public int getType(int position) {
        Message message = messages.get(position);
        if (message.getMediaType() == structMessageProto.typeMessage.IMAGE.toInt() || message.getMediaType() == structMessageProto.typeMessage.IMAGEGIF.toInt()) {
            return TYPE_IMAGE;
        }
        return TYPE_VIDEO;
    }
}
