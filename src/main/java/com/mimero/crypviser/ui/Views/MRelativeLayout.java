/*
 * A RelativeLayout that forwards every size change to one optional listener, after the base class
 * has handled it, so other code can react to the new width and height along with the old ones.
 */
package com.mimero.crypviser.ui.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MRelativeLayout extends RelativeLayout
{
	public MRelativeLayout(Context context)
	{
		super(context);
	}

	public MRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Only one listener is held; setting another replaces it, and null stops forwarding.
	 */
	private SizeChangedListener listener;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener != null)
		{
			listener.onSizeChanged(w, h, oldw, oldh);
		}
	}

	public void setOnSizeChanged(SizeChangedListener listener)
	{
		this.listener = listener;
	}

	public interface SizeChangedListener
	{
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}
}
