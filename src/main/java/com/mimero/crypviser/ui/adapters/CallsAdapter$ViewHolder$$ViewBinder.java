/*
 * Wires each view field of a CallsAdapter.ViewHolder to the child view with the matching resource
 * id in a call row, and clears those fields again. bind looks up all eleven ids through the
 * ButterKnife Finder and casts each view to its field's type; unbind sets the same eleven fields
 * back to null. The ViewHolder must declare these fields with matching @Bind ids, and the row
 * layout must contain every id.
 */
package com.mimero.crypviser.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.framework.widgets.RoundedImageView;

/**
 * Fills and clears the view fields of one call history row holder, so each id must exist in the
 * row layout inflated for it.
 */
public class CallsAdapter$ViewHolder$$ViewBinder<T extends CallsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Each lookup needs the view to be present under its id and casts it to the field's type;
        // the quoted text names the field in the error raised when the view is missing or of
        // another type.
        target.mTvName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.mTvName, "field 'mTvName'"), R.id.mTvName, "field 'mTvName'");
        target.mTvMessage = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.mTvMessage, "field 'mTvMessage'"), R.id.mTvMessage, "field 'mTvMessage'");
        target.mTvTime = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.mTvTime, "field 'mTvTime'"), R.id.mTvTime, "field 'mTvTime'");
        target.mTvDate = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.mTvDate, "field 'mTvDate'"), R.id.mTvDate, "field 'mTvDate'");
        target.ivCallType = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.ivCallType, "field 'ivCallType'"), R.id.ivCallType, "field 'ivCallType'");
        target.mIvUserImage = (RoundedImageView) finder.castView((View) finder.findRequiredView(source, R.id.mIvUserImage, "field 'mIvUserImage'"), R.id.mIvUserImage, "field 'mIvUserImage'");
        target.mRlOptions = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.mRlOptions, "field 'mRlOptions'"), R.id.mRlOptions, "field 'mRlOptions'");
        target.mIvDelete = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.mIvDelete, "field 'mIvDelete'"), R.id.mIvDelete, "field 'mIvDelete'");
        target.mIvClose = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.mIvClose, "field 'mIvClose'"), R.id.mIvClose, "field 'mIvClose'");
        target.mLlMain = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.mLlMain, "field 'mLlMain'"), R.id.mLlMain, "field 'mLlMain'");
        target.user_status = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.user_status, "field 'user_status'"), R.id.user_status, "field 'user_status'");
    }

    @Override
    public void unbind(T target) {
        // Nulls every field that bind set, so the holder no longer keeps references to the row's
        // views.
        target.mTvName = null;
        target.mTvMessage = null;
        target.mTvTime = null;
        target.mTvDate = null;
        target.ivCallType = null;
        target.mIvUserImage = null;
        target.mRlOptions = null;
        target.mIvDelete = null;
        target.mIvClose = null;
        target.mLlMain = null;
        target.user_status = null;
    }
}
