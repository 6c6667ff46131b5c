/*
 * Connects AddingContactRequestHistory's list and empty-history text to their views by id when
 * ButterKnife binds, and clears both fields on unbind. findRequiredView fails with the quoted
 * field description if an id is absent from the source, and castView converts the found view to
 * the field's declared type.
 */
package com.mimero.crypviser.chat;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;

public class AddingContactRequestHistory$$ViewBinder<T extends AddingContactRequestHistory>
        implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.rh_recycler_view, "field 'rh_recycler_view'");
        target.rh_recycler_view = finder.castView(view, R.id.rh_recycler_view, "field 'rh_recycler_view'");
        view = finder.findRequiredView(source, R.id.rh_empty_history, "field 'rh_empty_history'");
        target.rh_empty_history = finder.castView(view, R.id.rh_empty_history, "field 'rh_empty_history'");
    }

    /**
     * Nulling both fields drops the activity's references to its views, so the fields must not be
     * used after unbind.
     */
    @Override public void unbind(T target) {
        target.rh_recycler_view = null;
        target.rh_empty_history = null;
    }
}
