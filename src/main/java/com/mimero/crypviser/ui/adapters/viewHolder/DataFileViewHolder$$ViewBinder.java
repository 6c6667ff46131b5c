/*
 * Connects DataFileViewHolder's annotated view fields to the views in a row layout and clears them
 * again. bind finds each view by resource id within the source and casts it to the field's type.
 * unbind sets every one of those fields back to null. The text passed with each lookup names the
 * target field and appears only in the error raised when a view is missing or has the wrong type.
 */
package com.mimero.crypviser.ui.adapters.viewHolder;

import android.view.View;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;

public class DataFileViewHolder$$ViewBinder<T extends com.mimero.crypviser.ui.adapters.viewHolder.DataFileViewHolder> implements ButterKnife.ViewBinder<T> {
    /**
     * Each required lookup throws if its id is absent from the source, so a layout used with this
     * holder needs every id here except mainLayout. Field names need not match ids:
     * R.id.slItemView fills SwipeLayout and R.id.mTvSeftDescTime fills mTvSelfDescTime.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.bottom_wrapper, "field 'bottom_wrapper'");
        target.bottom_wrapper = finder.castView(view, R.id.bottom_wrapper, "field 'bottom_wrapper'");
        view = finder.findRequiredView(source, R.id.slItemView, "field 'SwipeLayout'");
        target.SwipeLayout = finder.castView(view, R.id.slItemView, "field 'SwipeLayout'");
        view = finder.findRequiredView(source, R.id.tv_chat_time, "field 'tvChatTime'");
        target.tvChatTime = finder.castView(view, R.id.tv_chat_time, "field 'tvChatTime'");
        view = finder.findRequiredView(source, R.id.mTvSeftDescTime, "field 'mTvSelfDescTime'");
        target.mTvSelfDescTime = finder.castView(view, R.id.mTvSeftDescTime, "field 'mTvSelfDescTime'");
        view = finder.findRequiredView(source, R.id.fl_contact_chat_parent, "field 'mFlParentLayout'");
        target.mFlParentLayout = finder.castView(view, R.id.fl_contact_chat_parent, "field 'mFlParentLayout'");
        view = finder.findRequiredView(source, R.id.dataFileLayout, "field 'dataFileLayout'");
        target.dataFileLayout = finder.castView(view, R.id.dataFileLayout, "field 'dataFileLayout'");
        view = finder.findRequiredView(source, R.id.fileDownload, "field 'fileDownload'");
        target.fileDownload = finder.castView(view, R.id.fileDownload, "field 'fileDownload'");
        view = finder.findRequiredView(source, R.id.fileDownloadSuccess, "field 'fileDownloadSuccess'");
        target.fileDownloadSuccess = finder.castView(view, R.id.fileDownloadSuccess, "field 'fileDownloadSuccess'");
        view = finder.findRequiredView(source, R.id.file_name, "field 'fileName'");
        target.fileName = finder.castView(view, R.id.file_name, "field 'fileName'");
        view = finder.findRequiredView(source, R.id.data_file_icon, "field 'mIvFileIcon'");
        target.mIvFileIcon = finder.castView(view, R.id.data_file_icon, "field 'mIvFileIcon'");
        view = finder.findRequiredView(source, R.id.file_progress, "field 'file_progress'");
        target.file_progress = finder.castView(view, R.id.file_progress, "field 'file_progress'");
        view = finder.findRequiredView(source, R.id.file_size, "field 'file_size'");
        target.file_size = finder.castView(view, R.id.file_size, "field 'file_size'");
        // The only optional lookup: a layout without R.id.mainLayout leaves this field null,
        // matching its @Nullable annotation.
        view = finder.findOptionalView(source, R.id.mainLayout, null);
        target.mainLayout = finder.castView(view, R.id.mainLayout, "field 'mainLayout'");
        view = finder.findRequiredView(source, R.id.tv_contact_chat_date, "field 'tvDate'");
        target.tvDate = finder.castView(view, R.id.tv_contact_chat_date, "field 'tvDate'");
    }

    /**
     * Clears the same fourteen fields that bind sets, so the holder stops referring to the old
     * views.
     */
    @Override
    public void unbind(T target) {
        target.bottom_wrapper = null;
        target.SwipeLayout = null;
        target.tvChatTime = null;
        target.mTvSelfDescTime = null;
        target.mFlParentLayout = null;
        target.dataFileLayout = null;
        target.fileDownload = null;
        target.fileDownloadSuccess = null;
        target.fileName = null;
        target.mIvFileIcon = null;
        target.file_progress = null;
        target.file_size = null;
        target.mainLayout = null;
        target.tvDate = null;
    }
}
