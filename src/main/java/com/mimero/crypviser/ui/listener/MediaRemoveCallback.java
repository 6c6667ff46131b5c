/*
 * Swipe handling for a list of selected media previews, built on ItemTouchHelper. A completed
 * swipe is forwarded to an OnStartDragListener with the holder, direction and adapter position.
 * The drawing, selection and reset hooks all act on the holder's foreground layout instead of the
 * whole row, so only that layer moves under the finger. Every holder is cast to
 * SelectedMediaPreviewAdapter.ViewHolder, so this callback must be attached only to a list whose
 * adapter produces that holder type, or a ClassCastException follows.
 */
package com.mimero.crypviser.ui.listener;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.RelativeLayout;

import com.mimero.crypviser.ui.adapters.SelectedMediaPreviewAdapter;

public class MediaRemoveCallback extends ItemTouchHelper.SimpleCallback {

    private OnStartDragListener listener;

    public MediaRemoveCallback(int dragDirs, int swipeDirs, OnStartDragListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    /**
     * The listener may be null, and then a swipe is ignored here; getAdapterPosition can be
     * RecyclerView.NO_POSITION if the holder has already been detached from its adapter.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (listener != null) {
            listener.onViewSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
        }
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    /**
     * Resets the foreground layout's translation once the gesture ends, so a recycled holder
     * starts from its resting position.
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RelativeLayout foregroundView = ((SelectedMediaPreviewAdapter.ViewHolder) viewHolder).getViewForeground();
        getDefaultUIUtil().clearView(foregroundView);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder, float dX,
                            float dY, int actionState, boolean isCurrentlyActive) {
        RelativeLayout foregroundView = ((SelectedMediaPreviewAdapter.ViewHolder) viewHolder).getViewForeground();
        getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY,
            actionState, isCurrentlyActive);

    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                int actionState, boolean isCurrentlyActive) {
        final RelativeLayout foregroundView = ((SelectedMediaPreviewAdapter.ViewHolder) viewHolder).getViewForeground();

        getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY,
            actionState, isCurrentlyActive);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper passes a null holder when the gesture returns to idle, so the cast is
        // skipped in that case.
        if (viewHolder != null) {
            final RelativeLayout foregroundView = ((SelectedMediaPreviewAdapter.ViewHolder) viewHolder).getViewForeground();

            getDefaultUIUtil().onSelected(foregroundView);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return true;
    }


    public interface OnStartDragListener {
        void onViewSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }
}
