/*
 * Connects CallLongPressActivity's five view fields to their views by id on bind and sets them
 * back to null on unbind. The field names in the quoted descriptions need not match the ids:
 * mRecyclerView comes from rv_call_list and mTvEmptyMessage from tv_empty_message. Each
 * findRequiredView fails with its description if the id is missing from the source. castView then
 * converts the view to the field's declared type, such as ImageView or CustomTextView.
 */
package com.mimero.crypviser.chat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;

public class CallLongPressActivity$$ViewBinder<T extends CallLongPressActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
      View view;
      view = finder.findRequiredView(source, R.id.rv_call_list, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.rv_call_list, "field 'mRecyclerView'");
      view = finder.findRequiredView(source, R.id.mIvBack, "field 'mIvBack'");
        target.mIvBack = finder.castView(view, R.id.mIvBack, "field 'mIvBack'");
      view = finder.findRequiredView(source, R.id.tv_empty_message, "field 'mTvEmptyMessage'");
        target.mTvEmptyMessage = finder.castView(view, R.id.tv_empty_message, "field 'mTvEmptyMessage'");
      view = finder.findRequiredView(source, R.id.mIvDelete, "field 'mIvDelete'");
        target.mIvDelete = finder.castView(view, R.id.mIvDelete, "field 'mIvDelete'");

      view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
      target.toolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'toolbarTitle'");

    }

    /**
     * Every field set in bind is nulled here, including toolbarTitle, so the activity keeps no
     * view references after unbind.
     */
    @Override public void unbind(T target) {
        target.mRecyclerView = null;
        target.mIvBack = null;
        target.mTvEmptyMessage = null;
        target.mIvDelete = null;
        target.toolbarTitle=null;
    }
}
