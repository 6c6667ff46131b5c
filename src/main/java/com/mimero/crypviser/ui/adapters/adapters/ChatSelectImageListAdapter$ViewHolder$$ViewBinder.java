/*
 * Binds and releases the five view fields of a ChatSelectImageListAdapter row holder. bind looks
 * up each view by resource id in the given source and casts it to the field's type. unbind sets
 * the same fields back to null, so the holder stops referencing the row's views.
 */
package com.mimero.crypviser.ui.adapters.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;

public class ChatSelectImageListAdapter$ViewHolder$$ViewBinder<T extends ChatSelectImageListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T holder, Object source) {
        // findRequiredView fails when the id is absent from the row passed in as source, and the
        // quoted field name is the label used in that failure. castView then checks the found view
        // against the field's declared type.
        holder.ll_file_parent = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_file_parent, "field 'll_file_parent'"), R.id.ll_file_parent, "field 'll_file_parent'");
        holder.iv_file_avatar = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_file_avatar, "field 'iv_file_avatar'"), R.id.iv_file_avatar, "field 'iv_file_avatar'");
        holder.chSelectFile = (RadioButton) finder.castView((View) finder.findRequiredView(source, R.id.chSelectFile, "field 'chSelectFile'"), R.id.chSelectFile, "field 'chSelectFile'");
        holder.mTvVideoDuration = (CustomTextView) finder.castView((View) finder.findRequiredView(source, R.id.mTvVideoDuration, "field 'mTvVideoDuration'"), R.id.mTvVideoDuration, "field 'mTvVideoDuration'");
        holder.videoType = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.videoType, "field 'videoType'"), R.id.videoType, "field 'videoType'");
    }

    @Override
    public void unbind(T holder) {
        // Must clear the same fields that bind assigns; a field left set would keep holding a view
        // after the row is released.
        holder.ll_file_parent = null;
        holder.iv_file_avatar = null;
        holder.chSelectFile = null;
        holder.mTvVideoDuration = null;
        holder.videoType = null;
    }
}
