/*
 * Holds the per-row state that chat message view holders share: the row view, the contact, a
 * context and the click listener. It also offers helpers for display names, self-destruct
 * countdown text and spotting bomb messages. The four-argument constructor stores these values,
 * binds the concrete subclass's annotated view fields with ButterKnife, then sets up a left-edge
 * swipe that reports a long enough swipe to the listener. The five-argument constructor binds the
 * same way but adds no swipe. Subclasses implement bind to fill a row for one message and assign
 * mLlParentLayout themselves.
 */
package com.mimero.crypviser.ui.adapters.viewHolder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.daimajia.swipe.SwipeLayout;
import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.Utils.SelfDistructionController;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.model.Message;
import com.mimero.crypviser.ui.adapters.ChatAdapterFaster;
import com.mimero.crypviser.ui.listener.OnChatItemClickListener;

import timber.log.Timber;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    /**
     * Never set in this class; subclasses assign it after the super constructor returns, so
     * getParentLayout returns null until they do.
     */
    protected LinearLayout mLlParentLayout;
    /**
     * Separate from the inherited public itemView field, which it hides inside this class; the
     * one-argument constructor leaves it and the other fields below null.
     */
    private View itemView;
    private Contact contact;
    private Context context;
    private OnChatItemClickListener listener;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public Contact getContact() {
        return contact;
    }

    public Context getContext() {
        return context;
    }

    public OnChatItemClickListener getListener() {
        return listener;
    }

    public View getItemView() {
        return itemView;
    }

    public BaseViewHolder(View itemView, Context context, Contact contact, OnChatItemClickListener listener) {
        super(itemView);

        this.itemView = itemView;
        this.contact = contact;
        this.context = context;
        this.listener = listener;
        // Binding happens inside the super constructor, before subclass field initializers run, so
        // giving a subclass @Bind field an initializer would overwrite the bound view.
        ButterKnife.bind(this, itemView);

        // Comes after the assignments because it reads the itemView field; the row layout must
        // contain R.id.slItemView.
        addSwiping(this);

    }

    /**
     * The boolean only selects this overload; its value is ignored and no swipe is installed.
     */
    public BaseViewHolder(View itemView, Context context, Contact contact, OnChatItemClickListener listener, boolean isChild) {
        super(itemView);
        this.itemView = itemView;
        this.contact = contact;
        this.context = context;
        this.listener = listener;
        ButterKnife.bind(this, itemView);

    }

    public ViewGroup getParentLayout() {
        return mLlParentLayout;
    }


    private void addSwiping(BaseViewHolder messageViewHolder) {
        final SwipeLayout slItemView = (SwipeLayout) itemView.findViewById(R.id.slItemView);
        slItemView.setShowMode(SwipeLayout.ShowMode.PullOut);

        // Only the left edge can be swiped, and only that edge gets a real bottom view
        // (bottom_wrapper); the other edges are registered with null.
        slItemView.setRightSwipeEnabled(false);
        slItemView.setLeftSwipeEnabled(true);
        slItemView.setTopSwipeEnabled(false);
        slItemView.setBottomSwipeEnabled(false);

        slItemView.setClickToClose(true);
        // Drag From Top
        slItemView.addDrag(SwipeLayout.DragEdge.Top, null);
        // Drag From Bottom
        slItemView.addDrag(SwipeLayout.DragEdge.Bottom, null);
        // Drag From Right
        slItemView.addDrag(SwipeLayout.DragEdge.Right, null);
        slItemView.addDrag(SwipeLayout.DragEdge.Left, slItemView.findViewById(R.id.bottom_wrapper));
        slItemView.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {
                Timber.d("SwipeLayout onStartOpen");
            }

            @Override
            public void onOpen(SwipeLayout layout) {

            }

            @Override
            public void onStartClose(SwipeLayout layout) {
                Timber.d("SwipeLayout onStartClose");
            }

            @Override
            public void onClose(SwipeLayout layout) {
                Timber.d("SwipeLayout onClose");
            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                // Fades the revealed bottom view in with the drag: an offset of 60 over a
                // 120-pixel-wide bottom view gives alpha 0.5.
                float percentage = Math.abs((float) leftOffset / layout.getCurrentBottomView().getWidth());
                layout.getCurrentBottomView().setAlpha(percentage);
            }

            @Override
            public void onHandRelease(final SwipeLayout layout, float xvel, float yvel) {
                // A zero delay still runs the check on a later pass of the UI thread's queue,
                // after the release itself is handled; the layout is closed first and the surface
                // position is read afterwards.
                layout.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                layout.close();
                                Timber.d("SwipeLayout onOpen");
                                // Distance is measured from minus the drag distance to the
                                // surface's left edge. With a drag distance of 200 and the surface
                                // at 100, that is |100 + 200| = 300, which is above the 0.6 × 200
                                // = 120 threshold, so the listener is called with this holder.
                                int initialDistance = -layout.getDragDistance();
                                int finalDistance = layout.getChildAt(0).getLeft();
                                int distanceTravelled = Math.abs(finalDistance - initialDistance);
                                if (distanceTravelled > 0.60 * layout.getDragDistance()) {
                                    listener.onSwipeRightCall(messageViewHolder);
                                    Timber.d("SwipeLayout onHandRelease " + "Success swipe: distanceTravelled : " + distanceTravelled);
                                } else {
                                    Timber.d("SwipeLayout onHandRelease " + "ignored swipe: distanceTravelled : " + distanceTravelled);
                                }
                            }
                        }, 0L);
            }
        });
    }

    /**
     * Any exception leaves 0, so a null message, a null delete time or a non-numeric delete time
     * counts as not a bomb; "5" returns true.
     */
    public boolean isBombMessage(Message chatMessage) {
        int deleteTime = 0;
        try {
            deleteTime = Integer.parseInt(chatMessage.getDeleteTime());
        } catch (Exception ignore) {
        }
        return deleteTime > 0;
    }

    abstract public void bind(int position, Message chatMessage, ChatAdapterFaster adapter, boolean isChild);


    /**
     * Falls back in order: first name, else last name, and the user name only when both are empty.
     */
    public String getName() {
        String name = "";
        if (!TextUtils.isEmpty(getContact().getCryptViserFirstName())) {
            name = getContact().getCryptViserFirstName();
        } else if (!TextUtils.isEmpty(getContact().getCryptViserLastName())) {
            name = getContact().getCryptViserLastName();
        }
        if (TextUtils.isEmpty(name)) {
            name = getContact().getCryptViserUserName();
        }
        Timber.d("name: " + name);

        return name;
    }

    /**
     * Shows seconds. If the controller reports a running timer (not -1), it shows deleteTime minus
     * elapsed, e.g. 30 - 12 = 18. Otherwise it shows deleteTime minus seconds since the stored
     * start time, or the full deleteTime if no start time is stored.
     */
    public void setSelfDestructTime(CustomTextView mTvSelfDescTime, Message chatMessage, Contact contact) {
        long time = 0;

        int elapsedTime = SelfDistructionController.getInstance(null).getCurrentSelfDestructElapsedTime(chatMessage.getId(), contact.getId());

        if (-1 != elapsedTime) {
            // controller is already operating, get the elapsed time
            time = Integer.parseInt(chatMessage.getDeleteTime()) - elapsedTime;
        } else {
            // no running timer, use the stored start time if there is one
            long timestamp = 0;
            if (chatMessage.getCurrentSelfDescTime() != null) {
                timestamp = Long.parseLong(chatMessage.getCurrentSelfDescTime());
            }
            // The stored start is in milliseconds, so the difference is divided by 1000 with
            // truncation: a delete time of 60 and 25,400 ms since the start gives 60 - 25 = 35.
            time = timestamp > 0 ? (Long.parseLong(chatMessage.getDeleteTime()) - (System.currentTimeMillis() - timestamp) / 1000) : Long.parseLong(chatMessage.getDeleteTime());
        }

        mTvSelfDescTime.setText(time + "");
    }

}
