/*
 * Butter Knife binding for MToolBar: bind finds the three required child views by id within the
 * source, casts each to its field type and stores it on the target; unbind sets the same fields
 * back to null.
 */
package com.mimero.crypviser.ui.Views;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;

public class MToolBar$$ViewBinder<T extends MToolBar> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails, naming the quoted field, when the id is absent, so the inflated
		// layout must contain all three ids.
		view = finder.findRequiredView(source, R.id.tv_mtool_title, "field 'tv'");
		target.titleView = finder.castView(view, R.id.tv_mtool_title, "field 'tv'");
		view = finder.findRequiredView(source, R.id.tv_mtool_subtitle, "field 'stv'");
		target.subtitleView = finder.castView(view, R.id.tv_mtool_subtitle, "field 'stv'");
		view = finder.findRequiredView(source, R.id.fl_mtool_container, "field 'llContainer'");
		target.llContainer = finder.castView(view, R.id.fl_mtool_container, "field 'llContainer'");
	}

	@Override
	public void unbind(T target) {
		// After this, MToolBar's title and subtitle setters skip their work because of their null
		// checks.
		target.titleView = null;
		target.subtitleView = null;
		target.llContainer = null;
	}
}
