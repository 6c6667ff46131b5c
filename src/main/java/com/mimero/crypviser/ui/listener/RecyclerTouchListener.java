/*
 * Turns raw touches on a RecyclerView into item-level clicks and long presses, reported to a
 * ClickListener by adapter position. Each intercepted event that lands on a child is passed
 * through a GestureDetector. A completed single tap fires onClick for that child, while the
 * detector's long-press timer fires onLongClick for the child under the press point.
 * onInterceptTouchEvent always returns false, so the RecyclerView keeps scrolling and the item
 * views still get their own touches.
 */
package com.mimero.crypviser.ui.listener;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import timber.log.Timber;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener{

    private ClickListener clicklistener;

    private GestureDetector gestureDetector;

    public RecyclerTouchListener(final Context context, final RecyclerView recycleView, final ClickListener clicklistener){

        this.clicklistener = clicklistener;

        // Returning true from onSingleTapUp makes gestureDetector.onTouchEvent return true on the
        // finger-up of a tap, which is what triggers onClick below.
        gestureDetector = new GestureDetector(context,new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
            @Override
            public void onLongPress(MotionEvent e) {
                View child = recycleView.findChildViewUnder(e.getX(),e.getY());
                if(child!=null && clicklistener!=null){
                    int mPosition = recycleView.getChildAdapterPosition(child);
                    clicklistener.onLongClick(child, mPosition);
                    Timber.d("onLongPress======" + mPosition + ", child: " + child);
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

        View child = rv.findChildViewUnder(e.getX(),e.getY());
        // Because of short-circuit evaluation, the detector only sees events that land on a child
        // while a listener is set; getChildAdapterPosition may return NO_POSITION for a child that
        // is being removed.
        if(child != null && clicklistener!=null && gestureDetector.onTouchEvent(e)){
            int mPosition = rv.getChildAdapterPosition(child);
            clicklistener.onClick(child,mPosition);
            Timber.d("onInterceptTouchEvent======" + mPosition + ", child: " + child);
        }

        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {/*no action*/}

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {/*no action*/}

}
