/*
 * Binds the four views of a screenshot-notice chat row into a ScreenshotViewHolder and clears them
 * on unbind. Every lookup is required, so bind throws if the layout lacks any of the ids. unbind
 * nulls the same four fields so the holder no longer keeps the views.
 */
package com.mimero.crypviser.ui.adapters.viewHolder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;

public class ScreenshotViewHolder$$ViewBinder<T extends ScreenshotViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvScreenshotText, "field 'tvScreenshotText'");
    target.tvScreenshotText = finder.castView(view, R.id.tvScreenshotText, "field 'tvScreenshotText'");
    view = finder.findRequiredView(source, R.id.rlScreenshotTook, "field 'rlScreenshotTook'");
    target.rlScreenshotTook = finder.castView(view, R.id.rlScreenshotTook, "field 'rlScreenshotTook'");
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mainLayout'");
    target.mainLayout = finder.castView(view, R.id.mainLayout, "field 'mainLayout'");
    // The date view is always bound here; ScreenshotViewHolder decides later whether it is shown.
    view = finder.findRequiredView(source, R.id.tv_contact_chat_date, "field 'tvDate'");
    target.tvDate = finder.castView(view, R.id.tv_contact_chat_date, "field 'tvDate'");
  }

  @Override
  public void unbind(T target) {
    target.tvScreenshotText = null;
    target.rlScreenshotTook = null;
    target.mainLayout = null;
    target.tvDate = null;
  }
}
