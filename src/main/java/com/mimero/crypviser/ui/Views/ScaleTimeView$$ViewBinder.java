/*
 * Wires a ScaleTimeView's four child views into its fields and clears them again. bind looks each
 * view up by id from the source with findRequiredView, whose text argument names the field for its
 * error message, then casts the view to the field's type. unbind sets the same four fields to null
 * so the target no longer holds those views.
 */
package com.mimero.crypviser.ui.Views;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;

public class ScaleTimeView$$ViewBinder<T extends ScaleTimeView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.tvTotal = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_timescale_total, "field 'tvTotal'"), R.id.tv_timescale_total, "field 'tvTotal'");
    target.ivBomb = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_timescale_bomb, "field 'ivBomb'"), R.id.iv_timescale_bomb, "field 'ivBomb'");
    target.llDivisions = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_timescale_divisions, "field 'llDivisions'"), R.id.ll_timescale_divisions, "field 'llDivisions'");
    target.rlLabels = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.rl_timescale_labels, "field 'rlLabels'"), R.id.rl_timescale_labels, "field 'rlLabels'");
  }

  @Override
  public void unbind(T target) {
    target.tvTotal = null;
    target.ivBomb = null;
    target.llDivisions = null;
    target.rlLabels = null;
  }
}
