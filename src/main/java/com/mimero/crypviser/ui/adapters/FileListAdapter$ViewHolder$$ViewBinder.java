/*
 * Butter Knife binder that finds the row's parent layout and radio button by id and stores them in
 * a FileListAdapter.ViewHolder. findRequiredView fails, naming the field in its message, if the
 * layout lacks either id.
 */
package com.mimero.crypviser.ui.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;

// Generated code from Butter Knife. Do not modify!
public class FileListAdapter$ViewHolder$$ViewBinder<T extends FileListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_file_parent, "field 'll_file_parent'");
    target.ll_file_parent = finder.castView(view, R.id.ll_file_parent, "field 'll_file_parent'");
    view = finder.findRequiredView(source, R.id.chSelectFile, "field 'chSelectFile'");
    target.chSelectFile = finder.castView(view, R.id.chSelectFile, "field 'chSelectFile'");
  }

  /**
   * Clears both view fields so the holder no longer refers to the row's views.
   */
  @Override public void unbind(T target) {
    target.ll_file_parent = null;
    target.chSelectFile = null;
  }
}
