/*
 * Connects ChatDocList's list, empty-message text and toolbar to their views by id, and nulls the
 * three fields on unbind. The source is the inflated fragment view that ChatDocList passes to
 * ButterKnife.bind. findRequiredView fails with the quoted field description when an id is absent,
 * and castView converts the view to the field's type.
 */
package com.mimero.crypviser.chat;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;

public class ChatDocList$$ViewBinder<T extends ChatDocList> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
      View view;
      // The list uses the rv_call_list id, the same one the call screen binds for its list.
      view = finder.findRequiredView(source, R.id.rv_call_list, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.rv_call_list, "field 'mRecyclerView'");
      view = finder.findRequiredView(source, R.id.tv_empty_message, "field 'tv_empty_message'");
        target.tv_empty_message = finder.castView(view, R.id.tv_empty_message, "field 'tv_empty_message'");
      view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    }

    @Override public void unbind(T target) {
        target.mRecyclerView = null;
        target.tv_empty_message = null;
        target.toolbar = null;
    }
}
