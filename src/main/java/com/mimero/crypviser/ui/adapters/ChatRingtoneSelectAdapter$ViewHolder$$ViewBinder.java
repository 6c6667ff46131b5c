/*
 * Wires ChatRingtoneSelectAdapter.ViewHolder's name text and selection mark to a row's
 * msg_ringtone_name and current_ringtone_set views, casting each to its field type, and clears
 * both fields in unbind.
 */
package com.mimero.crypviser.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;

public class ChatRingtoneSelectAdapter$ViewHolder$$ViewBinder<T extends ChatRingtoneSelectAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.msgRingtoneName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.msg_ringtone_name, "field 'msgRingtoneName'"), R.id.msg_ringtone_name, "field 'msgRingtoneName'");
        // The field setMsgRingtone maps to the id current_ringtone_set, not to an id of the same
        // name.
        target.setMsgRingtone = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.current_ringtone_set, "field 'setMsgRingtone'"), R.id.current_ringtone_set, "field 'setMsgRingtone'");
    }

    @Override
    public void unbind(T target) {
        target.msgRingtoneName = null;
        target.setMsgRingtone = null;
    }
}
