/*
 * Binds the four picker RecyclerViews from the inflated layout into the target's recyclerViews
 * array, in the order days, months, hours, minutes, and sets the array back to null on unbind.
 */
package com.mimero.crypviser.ui.Views;

import android.support.v7.widget.RecyclerView;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;

public class MyTimePicker$$ViewBinder<T extends MyTimePicker> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The element order matters, because MyTimePicker pairs recyclerViews[i] with timeFormats[i]
    // to choose each column's calendar field and label format.
    target.recyclerViews = ButterKnife.Finder.arrayOf(new RecyclerView[]{
        (RecyclerView) finder.findRequiredView(source, R.id.rv_my_time_picker_days, "field 'recyclerViews'"),
        (RecyclerView) finder.findRequiredView(source, R.id.rv_my_time_picker_months, "field 'recyclerViews'"),
        (RecyclerView) finder.findRequiredView(source, R.id.rv_my_time_picker_hours, "field 'recyclerViews'"),
        (RecyclerView) finder.findRequiredView(source, R.id.rv_my_time_picker_minutes, "field 'recyclerViews'")
    });
  }

  @Override public void unbind(T target) {
    target.recyclerViews = null;
  }
}
