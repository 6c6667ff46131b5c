/*
 * A camera preview surface that fills whatever size its parent offers and, on each touch-down,
 * asks the attached activity for a focus rectangle built from the touch point and the view's
 * current size, then focuses there.
 */
package com.mimero.crypviser.ui.Views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

public class CameraSurfaceView extends SurfaceView
{
	private CameraPreviewActivity activity;

	public CameraSurfaceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		//Update the camera view based on the window size.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	public boolean onTouchEvent(MotionEvent event) // Focus the camera where the user touches
	{

		// Touches are ignored until setActivity has supplied an activity.
		if (activity == null)
			return false;
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			final int x = (int) event.getX();
			final int y = (int) event.getY();

			Rect rect = activity.focusRect(x, y, getWidth(), getHeight());
			activity.focus(rect);
		}
		// Returning false means the view does not claim the gesture, so Android sends it no later
		// move or up events and other views may still handle the touch.
		return false;
	}

	public void setActivity(CameraPreviewActivity cameraActivity)
	{
		activity = cameraActivity;
	}
}
