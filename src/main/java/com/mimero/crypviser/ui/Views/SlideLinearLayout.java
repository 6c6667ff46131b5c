/*
 * Fades the layout's children one after another in a loop. start snapshots the current children,
 * picks the first (or, reversed, the last) and fades it to transparent over 300 ms. When a fade
 * ends, the listener sends a message to UIHandler, which makes the faded child opaque again,
 * advances nextViewIndex and fades the next child if bKeepRunning is still set. stop only clears
 * that flag, so the running fade finishes, its child is restored, and no further fade starts. The
 * handler holds the layout through a WeakReference, so the handler does not keep it alive.
 */
package com.mimero.crypviser.ui.Views;

import android.animation.Animator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SlideLinearLayout extends LinearLayout{
    private ArrayList<View> childViewsList = new ArrayList<>(4);
    private UIHandler mHandler;
    /**
     * nextViewIndex is the child being faded or about to be; totalChildren is the snapshot size
     * taken in start.
     */
    private int nextViewIndex, totalChildren;
    private boolean bKeepRunning, bIsReverse;
    private static class UIHandler extends Handler {
        private final WeakReference<SlideLinearLayout> mParentLayout;

        public UIHandler(SlideLinearLayout parentLayout) {
            mParentLayout = new WeakReference<>(parentLayout);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SlideLinearLayout layoutObj =  mParentLayout.get();
            if(layoutObj != null)
            {
                // updateNextIndex returns the index just faded, so that child is made opaque
                // before the next fade begins.
                int oldIndex = layoutObj.updateNextIndex();
                layoutObj.childViewsList.get(oldIndex).setAlpha(1);
                //Animate next view if keep running is true
                layoutObj.animateViewLoop(layoutObj.childViewsList.get(layoutObj.nextViewIndex));
            }
        }
    }

    /**
     * Moves nextViewIndex one step with wrap-around. With 4 children, forward 3 becomes 4 and the
     * modulo turns it into 0; reversed, 0 becomes -1 and is reset to 3. This needs totalChildren >
     * 0, which start checks before any fade runs.
     */
    private int updateNextIndex()
    {
        int oldIndex = nextViewIndex;
        if(bIsReverse)
        {
            nextViewIndex--;
            if(nextViewIndex < 0)
                nextViewIndex = totalChildren - 1;
        }
        else
            nextViewIndex++;
        // In reverse the value is already in range, so the modulo leaves it unchanged.
        nextViewIndex %= totalChildren;
        return oldIndex;
    }
    private Animator.AnimatorListener listener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The next step runs when the handler processes this message, not inside this
            // callback.
            mHandler.sendEmptyMessage(0);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    public SlideLinearLayout(Context context) {
        super(context);
    }

    public SlideLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SlideLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void start(boolean isReverse)
    {
        int numChild = getChildCount();
        // The list is rebuilt from the current children on each call to start().
        childViewsList.clear();
        for(int childIndex = 0; childIndex < numChild; ++childIndex)
            childViewsList.add(getChildAt(childIndex));
        totalChildren = childViewsList.size();
        bIsReverse = isReverse;
        if(isReverse)
            nextViewIndex = totalChildren - 1;
        else
            nextViewIndex = 0;
        // A new handler is made on each start call.
        setupUIHandler();
        // With no children nothing animates, and bKeepRunning keeps its previous value.
        if(totalChildren > 0)
        {
            bKeepRunning = true;
            animateViewLoop(childViewsList.get(nextViewIndex));
        }
    }

    private void setupUIHandler()
    {
        mHandler = new UIHandler(this);
    }

    public void stop()
    {
        bKeepRunning = false;
    }

    private void animateViewLoop(View inView)
    {
        if(bKeepRunning)
            inView.animate().setListener(listener)
                .setDuration(300).alpha(0.0f).start();
    }
}
