/*
 * Fills the six view fields of a ChatDocListAdapter.ViewHolder from an inflated row and clears
 * them again. bind looks up each id in the source with findRequiredView, which makes ButterKnife
 * fail when the layout lacks that id, and castView converts the view to the field's declared type.
 * unbind sets the same fields to null so the holder no longer references the views.
 */
package com.mimero.crypviser.ui.adapters.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;

public class ChatDocListAdapter$ViewHolder$$ViewBinder<T extends ChatDocListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mIvItem, "field 'mIvItem'");
    target.mIvItem = finder.castView(view, R.id.mIvItem, "field 'mIvItem'");
    view = finder.findRequiredView(source, R.id.mTvDate, "field 'mTvDate'");
    target.mTvDate = finder.castView(view, R.id.mTvDate, "field 'mTvDate'");
    view = finder.findRequiredView(source, R.id.mTvName, "field 'mTvName'");
    target.mTvName = finder.castView(view, R.id.mTvName, "field 'mTvName'");
    view = finder.findRequiredView(source, R.id.mTvSize, "field 'mTvSize'");
    target.mTvSize = finder.castView(view, R.id.mTvSize, "field 'mTvSize'");
    view = finder.findRequiredView(source, R.id.mLlMain, "field 'mLlMain'");
    target.mLlMain = finder.castView(view, R.id.mLlMain, "field 'mLlMain'");
    view = finder.findRequiredView(source, R.id.mCheckBox, "field 'mCheckBox'");
    target.mCheckBox = finder.castView(view, R.id.mCheckBox, "field 'mCheckBox'");
  }

  /**
   * After unbind the holder fields are null, so bind must run again before any of them is touched.
   */
  @Override public void unbind(T target) {
    target.mIvItem = null;
    target.mTvDate = null;
    target.mTvName = null;
    target.mTvSize = null;
    target.mLlMain = null;
    target.mCheckBox = null;
  }
}
