/*
 * Binds the four view fields of a SelectMediaAdapter row, finding each by resource id in the
 * source and casting it to its field type. unbind sets those fields back to null.
 */
package com.mimero.crypviser.ui.adapters.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;

public class SelectMediaAdapter$ViewHolder$$ViewBinder<T extends SelectMediaAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T holder, Object source) {
        // A missing id or a view of the wrong type fails here, with the quoted field name in the
        // message.
        holder.mIvItem = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.mIvItem, "field 'mIvItem'"), R.id.mIvItem, "field 'mIvItem'");
        holder.mTvName = (CustomTextView) finder.castView((View) finder.findRequiredView(source, R.id.mTvName, "field 'mTvName'"), R.id.mTvName, "field 'mTvName'");
        holder.mTvCount = (CustomTextView) finder.castView((View) finder.findRequiredView(source, R.id.mTvCount, "field 'mTvCount'"), R.id.mTvCount, "field 'mTvCount'");
        holder.mLlMain = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.mLlMain, "field 'mLlMain'"), R.id.mLlMain, "field 'mLlMain'");
    }

    @Override
    public void unbind(T holder) {
        // Clears exactly the fields that bind assigned.
        holder.mIvItem = null;
        holder.mTvName = null;
        holder.mTvCount = null;
        holder.mLlMain = null;
    }
}
