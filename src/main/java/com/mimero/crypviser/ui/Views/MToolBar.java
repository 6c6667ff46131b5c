/*
 * A Toolbar that inflates its own title layout into itself when constructed and binds the title,
 * subtitle and right-side container views through Butter Knife. The standard title and subtitle
 * setters are redirected to those views instead of the base toolbar's own. Each constructor runs
 * the same inflate-and-bind step after the super constructor, so the fields are null until that
 * step finishes.
 */
package com.mimero.crypviser.ui.Views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.Utils;

public class MToolBar extends Toolbar
{
	@Bind(R.id.tv_mtool_title)
	TextView titleView;

	@Bind(R.id.tv_mtool_subtitle)
	TextView subtitleView;

	@Bind(R.id.fl_mtool_container)
	LinearLayout llContainer;


	public MToolBar(Context context)
	{
		super(context);
		initTextView();
	}

	public MToolBar(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		initTextView();
	}

	public MToolBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initTextView();
	}

	@Override
	public void setTitle(@StringRes int resId)
	{
		// The resource is resolved here so the id form ends up in the CharSequence overload, which
		// writes to the custom title view.
		setTitle(getResources().getString(resId));
	}

	@Override
	public void setTitle(CharSequence title)
	{
		if (titleView != null)
			titleView.setText(title);
	}

	@Override
	public void setSubtitle(@StringRes int resId)
	{
		setSubtitle(getResources().getString(resId));
	}

	@Override
	public void setSubtitle(CharSequence subtitle)
	{
		// Subtitle may be any CharSequence or null. Its visibility follows
		// Utils.isString.
		if (subtitleView == null)
			return;
		// A null subtitle reaches Utils.isString as null; when that check fails the view becomes
		// GONE, taking no space, not INVISIBLE, and the text is still set either way.
		subtitleView.setVisibility(Utils.isString(subtitle == null ? null : subtitle.toString()) ? View.VISIBLE : View.GONE);
		subtitleView.setText(subtitle);
	}

	public void addViewRight(View view)
	{
		// Views are appended to the container in call order; llContainer has no null check, so
		// this needs the bound view.
		llContainer.addView(view);
	}

	private void initTextView()
	{
		LayoutInflater.from(getContext()).inflate(R.layout.title_textview, this);
		ButterKnife.bind(this);
		// A TextView runs a marquee only while selected, so this lets the title scroll if its
		// layout enables marquee.
		titleView.setSelected(true);
	}

}
