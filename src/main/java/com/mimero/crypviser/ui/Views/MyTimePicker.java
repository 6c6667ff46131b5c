/*
 * A four-column scrolling picker for day, month, hour and minute, where every column shows offsets
 * from one shared currentTime kept between startTime and endTime. Each column is a RecyclerView
 * with its own DateAdapter and TimePickerLayoutManager. Adapter position ADJUST_TIME_POS stands
 * for currentTime, and position p stands for currentTime shifted by p - ADJUST_TIME_POS units of
 * that column's Calendar field. While a column is dragged, its layout manager reports the centred
 * date to the listener as DATE_SCROLL_SCROLLING. When scrolling goes idle, the offset is added to
 * currentTime, which is clamped again; all columns are then rebound and recentred, and the
 * listener gets DATE_SCROLL_COMPLETED.
 */
package com.mimero.crypviser.ui.Views;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mimero.crypviser.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class MyTimePicker extends RelativeLayout {
    /**
     * Adapter position that maps to currentTime itself (offset 0); with Integer.MAX_VALUE items
     * there is room to scroll far in both directions.
     */
    private static final int ADJUST_TIME_POS = 10000;
    private static final boolean LOGS = false;
    private static final String TAG = "TimePicker2";

    /**
     * Filled by ButterKnife.bind in the constructor; index i must line up with timeFormats[i].
     */
    @Bind({R.id.rv_my_time_picker_days, R.id.rv_my_time_picker_months, R.id.rv_my_time_picker_hours, R.id.rv_my_time_picker_minutes})
    RecyclerView[] recyclerViews;

    /**
     * When null, scroll and completion events are simply not reported.
     */
    private OnScrollDateChanged onDateListener = null;
    /**
     * Shared by every adapter and layout manager and changed in place by adjustTime.
     */
    private Calendar currentTime;
    /**
     * The inclusive bounds used by setCurrentTime for clamping and by the layout managers' allow()
     * checks, which read them again on every fill.
     */
    private Calendar startTime;
    private Calendar endTime;

    /**
     * The Calendar field each column steps by; a difference in positions is added to currentTime
     * in this field.
     */
    int[] timeFormats = {Calendar.DATE, Calendar.MONTH, Calendar.HOUR, Calendar.MINUTE};

    public MyTimePicker(Context context) {
        this(context, null);
    }

    public MyTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates with attachToRoot true so the four RecyclerViews become children, then binds them,
     * then sets the default range. The columns' adapters are assigned only at the end, so the
     * setCurrentTime call below returns early inside currentTimeUpdated.
     */
    public MyTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.my_time_picker, this, true);
        ButterKnife.bind(this);


        // endTime keeps this instance; startTime is built as a separate calendar copied by millis,
        // so adding -4 months does not move endTime.
        Calendar calendar = GregorianCalendar.getInstance();
        setEndTime(calendar);
        calendar = new GregorianCalendar();
        calendar.setTimeInMillis(getEndTime().getTimeInMillis());
        calendar.add(Calendar.MONTH, -4);
        setStartTime(calendar);
        // Cloned so that later in-place changes to currentTime do not alter endTime.
        setCurrentTime((Calendar) endTime.clone());

        for (int i = 0; i < recyclerViews.length; ++i) {
            recyclerViews[i].setLayoutManager(new TimePickerLayoutManager(timeFormats[i]));
            recyclerViews[i].setAdapter(new DateAdapter(timeFormats[i]));
        }
    }

    /**
     * Returns the field itself, so a caller who changes it alters the picker's state without
     * triggering a refresh.
     */
    public Calendar getCurrentTime() {
        return currentTime;
    }

    /**
     * Clamps to [startTime, endTime], copying the bound rather than sharing it. For example, with
     * endTime 10:00, passing 10:30 stores a clone of 10:00. An in-range object is kept as is, and
     * then every column is refreshed.
     */
    public void setCurrentTime(Calendar currentTime) {
        if (currentTime.after(endTime)) {
            currentTime = (Calendar) endTime.clone();
        } else if (currentTime.before(startTime)) {
            currentTime = (Calendar) startTime.clone();
        }

        this.currentTime = currentTime;

        currentTimeUpdated();
    }

    public void setCurrentTime(long timestamp) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(timestamp);
        setCurrentTime(calendar);
    }

    public Calendar getEndTime() {
        return endTime;
    }

    /**
     * Stores the reference without clamping currentTime or refreshing; scroll limits pick up the
     * new value on the next fill through allow().
     */
    public void setEndTime(Calendar endTime) {
        this.endTime = endTime;
    }

    public void setEndTime(long timestamp) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(timestamp);
        setEndTime(calendar);
    }

    public Calendar getStartTime() {
        return startTime;
    }

    /**
     * Same as setEndTime: no re-clamp or refresh here.
     */
    public void setStartTime(Calendar startTime) {
        this.startTime = startTime;
    }

    public void setStartTime(long timestamp) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(timestamp);
        setStartTime(calendar);
    }

    public OnScrollDateChanged getOnDateListener() {
        return onDateListener;
    }

    public void setOnDateListener(OnScrollDateChanged dateListener) {
        this.onDateListener = dateListener;
    }

    /***
     * Change currentTime when scrolling, and invoked when scrolling completed
     * @param diff amount of diff
     * @param field calendar field the diff is applied to
     */
    private void adjustTime(int diff, int field) {
        // add changes currentTime in place; setCurrentTime then clamps it and recentres every
        // column. For example, a month column stopped on position 10002 gives diff 2 and moves
        // currentTime two months later.
        currentTime.add(field, diff);
        setCurrentTime(currentTime);
        // The listener receives the live currentTime object, not a copy.
        if (onDateListener != null)
            onDateListener.onScrollDate(DATE_SCROLL_COMPLETED, currentTime);
    }


    /***
     * when setCurrentTime() invoked, this method will be called
     * uses to notify Adapter that the date changed completely and reset scroll position
     */
    private void currentTimeUpdated() {
        // Adapters are set together in the constructor, so checking only the first column is
        // enough to skip refreshes made before they exist.
        if (recyclerViews[0].getAdapter() == null) return;
        for (int i = 0; i < recyclerViews.length; ++i) {
            // Rebinds every label against the new currentTime; because currentTime already
            // includes the scrolled offset, position ADJUST_TIME_POS now shows the chosen value.
            recyclerViews[i].getAdapter().notifyDataSetChanged();
            // Goes to TimePickerLayoutManager.scrollToPosition, which requests a layout that
            // centres ADJUST_TIME_POS again.
            recyclerViews[i].scrollToPosition(ADJUST_TIME_POS);
        }
    }

    /**
     * When scrolling RecyclerView, Notify Date, Month... change in every frame
     * @param calendar date being scrolled to
     */
    private void onScrollNewDate(Calendar calendar) {
        // The calendar is a fresh clone built in fillDown, so listeners may keep it.
        if (onDateListener != null) {
            onDateListener.onScrollDate(DATE_SCROLL_SCROLLING, calendar);
        }
    }


    /***
     * Date Holder for Recycler View
     */
    protected class DateHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tv_my_time_picker_item)
        TextView textView;

        /**
         * Picks the label pattern in bind and is one of the four Calendar fields in timeFormats.
         */
        int timeFormat;

        DateHolder(View itemView, int timeFormat) {
            super(itemView);
            this.timeFormat = timeFormat;
            ButterKnife.bind(this, itemView);
        }

        void bind(Calendar calendar) {
            String text;

            // Each SimpleDateFormat uses the default locale; "E dd" gives a short weekday plus a
            // two-digit day, and "HH" is the 24-hour hour even though the column steps by
            // Calendar.HOUR.
            switch (timeFormat) {
                case Calendar.DATE:
                    text = new SimpleDateFormat("E dd").format(calendar.getTime()) ;
                    break;
                case Calendar.MONTH:
                    text = new SimpleDateFormat("MMM").format(calendar.getTime()) ;
                    break;
                case Calendar.HOUR:
                    text = new SimpleDateFormat("HH").format(calendar.getTime()) ;
                    break;
                case Calendar.MINUTE:
                    text = new SimpleDateFormat("mm").format(calendar.getTime()) ;
                    break;
                default:
                    text = calendar.getTime().toGMTString();

            }

            textView.setText(text);
            // Every rebind resets to grey; the layout manager recolours the centred item on each
            // fill.
            deactive();
        }

        /**
         * Accent colour marks the item that sits across the vertical centre.
         */
        void active() {
            int colore = MyTimePicker.this.getResources().getColor(R.color.colorAccent);
            textView.setTextColor(colore);
        }

        void deactive() {
            int color = MyTimePicker.this.getResources().getColor(R.color.colorTextGray);
            textView.setTextColor(color);
        }
    }


    /***
     * Recycler View Adapter to provide date
     */
    protected class DateAdapter extends RecyclerView.Adapter<DateHolder> {

        /**
         * One scratch calendar per adapter, reused across positions; holder.bind formats it
         * straight away and does not keep it.
         */
        Calendar calendar = new GregorianCalendar();
        int timeFormat;

        DateAdapter(int timeFormat) {
            this.timeFormat = timeFormat;
        }

        @Override
        public DateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot false, because the RecyclerView adds the item view itself.
            View view = LayoutInflater.from(MyTimePicker.this.getContext()).inflate(R.layout.my_time_picker_item, parent, false);
            return new DateHolder(view, timeFormat);
        }

        @Override
        public void onBindViewHolder(DateHolder holder, int position) {
            // Position maps to date relative to currentTime. For example, in the month column with
            // currentTime 15 Mar, position 9999 shows Feb; in the day column, 10003 shows three
            // days later.
            calendar.setTimeInMillis(currentTime.getTimeInMillis());
            calendar.add(timeFormat, position - ADJUST_TIME_POS);
            holder.bind(calendar);
        }

        @Override
        public int getItemCount() {
            // Practically unbounded; the actual limits come from allow() in the layout manager,
            // not from the item count.
            return Integer.MAX_VALUE;
        }
    }

    /***
     * Layout Manager including Scaling and Alpha Animation in scroll
     */
    protected class TimePickerLayoutManager extends RecyclerView.LayoutManager {
        /**
         * mAnchorPos is the position to centre on a full layout; curAnchorPos is the last centred
         * position reported, so the listener is only called when it changes.
         */
        private int mAnchorPos = ADJUST_TIME_POS; //anchor position, means: currentTime
        private int curAnchorPos = mAnchorPos;

        private final float SCALE_IN_SCROLL = 0.3f; //the smallest scale in scroll
        private final float ALPHA_IN_SCROLL = 0.5f; //the smallest alpha in scroll
        private int timeFormat;
        /**
         * Keyed by adapter position, it holds detached children during fill; entries that fillUp
         * and fillDown do not reuse are recycled.
         */
        private SparseArray<View> viewCache = new SparseArray<>();
        /**
         * Scratch calendar for allow(), which replaces it with a rounded clone on each call.
         */
        private Calendar calendar = new GregorianCalendar();

        TimePickerLayoutManager(int timeFormat) {
            this.timeFormat = timeFormat;
        }

        @Override
        public RecyclerView.LayoutParams generateDefaultLayoutParams() {
            return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Every full layout centres ADJUST_TIME_POS, whatever value scrollToPosition stored.
            mAnchorPos = ADJUST_TIME_POS;
            detachAndScrapAttachedViews(recycler);
            View anchorView = recycler.getViewForPosition(mAnchorPos);
            addView(anchorView);
            measureChildWithMargins(anchorView, 0, 0);
            // Measures again at the exact parent width with unspecified height, so the item takes
            // its natural height.
            measureChildWithDecorationsAndMargin(anchorView,
                    MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Centres the anchor vertically; for example, height 300 and item height 60 give top
            // 120 and bottom 180.
            layoutDecorated(anchorView, 0, getHeight() / 2 - anchorView.getMeasuredHeight() / 2, getWidth(), getHeight() / 2 + anchorView.getMeasuredHeight() / 2);

            // fill finds this centred view as the anchor and stacks neighbours above and below it.
            fill(recycler);
        }

        private void measureChildWithDecorationsAndMargin(View child, int widthSpec, int heightSpec) {
            calculateItemDecorationsForChild(child, new Rect());
            child.measure(widthSpec, heightSpec);
        }


        /***
         * Get the child view covering the vertical center; falls back to the last child
         * @return view in center
         */
        private View getAnchorView() {
            // Returns the first child whose decorated span covers the centre, using top <= centre
            // < bottom, so a view whose edge sits on the centre counts as the lower one. If no
            // child covers it, the last child is returned; with no children, null.
            View anchor = null;
            int childCount = getChildCount();
            int center = getHeight() / 2;
            for (int i = 0; i < childCount; ++i) {
                anchor = getChildAt(i);
                int start = getDecoratedTop(anchor);
                int end = getDecoratedBottom(anchor);
                if (start <= center && end > center) {
                    break;
                }
            }
            return anchor;
        }

        /***
         * highlight the text of the anchor view and dim the other children
         * @param anchor view in center
         */
        private void updateAnchorView(View anchor){
            if (anchor == null)
                return;
            int position = indexOfChild(anchor);
            int childCount = getChildCount();
            for (int i = 0; i < childCount; ++i) {
                View child = getChildAt(i);
                // A new DateHolder is built only to reach the child's TextView for recolouring; it
                // is not the holder RecyclerView uses for that view.
                DateHolder holder = new DateHolder(child, timeFormat);
                if (i == position)
                    holder.active();
                else
                    holder.deactive();
            }
        }


        /***
         * Lays out children above and below the anchor view, reusing detached views and recycling the rest
         * @param recycler recycler providing views
         */
        private void fill(RecyclerView.Recycler recycler) {
            // The anchor is taken before detaching, so its position and top are the starting point
            // for fillUp and fillDown.
            View anchor = getAnchorView();
            updateAnchorView(anchor);

            // Detaching instead of removing lets existing views be attached again at their
            // positions without a rebind.
            viewCache.clear();
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                int pos = getPosition(child);
                viewCache.put(pos, child);
            }

            for (int i = 0; i < viewCache.size(); ++i) {
                detachView(viewCache.valueAt(i));
            }

            fillUp(anchor, recycler);
            fillDown(anchor, recycler);

            // Whatever is still cached lies outside the viewport or the allowed range, so it goes
            // back to the recycler.
            for (int i = 0; i < viewCache.size(); ++i) {
                recycler.recycleView(viewCache.valueAt(i));
            }

        }

        /**
         * Lays out from the position above the anchor upward, each view's bottom placed at the
         * previous top. Children are inserted at index 0 so child order stays top-to-bottom, which
         * getAnchorView and scrollVerticallyInternal depend on. The loop stops once a top reaches
         * 0 or allow() rejects a date before startTime.
         */
        private void fillUp(@Nullable View anchor, RecyclerView.Recycler recycler) {
            int pos;
            int firstChildTop;
            boolean needFill;
            if (anchor != null) {
                pos = getPosition(anchor);
                firstChildTop = getDecoratedTop(anchor);
            } else {
                pos = mAnchorPos;
                firstChildTop = 0;
            }
            --pos;
            needFill = true;

            int nWidth = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
            int nHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            while (needFill && allow(pos, false)) {
                View child = viewCache.get(pos);
                if (child == null) {
                    child = recycler.getViewForPosition(pos);
                    addView(child, 0);
                    measureChildWithDecorationsAndMargin(child, nWidth, nHeight);
                } else {
                    attachView(child, 0);
                    viewCache.remove(pos);
                }

                int child_right = getDecoratedMeasuredWidth(child);
                int child_bottom = firstChildTop;
                int child_top = firstChildTop - child.getMeasuredHeight();
                layoutDecorated(child, 0, child_top, child_right, child_bottom);

                // The view's bottom is passed to updateViewScaleAlpha, so the scale grows as the
                // view nears the centre.
                updateViewScaleAlpha(child, firstChildTop, -1);

                // Adds the translation applied by updateViewScaleAlpha so that shrunken views pack
                // closer together.
                firstChildTop = getDecoratedTop(child) + (int) (child.getTranslationY());

                needFill = firstChildTop > 0;
                --pos;
            }
        }

        /**
         * Lays out the anchor itself and then the views below it, each view's top placed at the
         * previous bottom. The loop stops past the bottom edge or where allow() rejects a date
         * after endTime.
         */
        private void fillDown(@Nullable View anchor, RecyclerView.Recycler recycler) {

            int pos;
            int firstChildTop;
            boolean needFill;
            if (anchor != null) {
                pos = getPosition(anchor);
                firstChildTop = getDecoratedTop(anchor);

                // Reports only a change of the centred position. For example, in the day column,
                // position 10002 sends currentTime plus 2 days to onScrollNewDate.
                if (curAnchorPos != pos) {
                    curAnchorPos = pos;
                    //notify the listener of the date being scrolled to
                    Calendar calendar = (Calendar) currentTime.clone();
                    calendar.setTimeInMillis(currentTime.getTimeInMillis());
                    calendar.add(timeFormat, curAnchorPos - ADJUST_TIME_POS);
                    onScrollNewDate(calendar);
                }

            } else {
                // With no children there is nothing to report; curAnchorPos is reset quietly.
                pos = mAnchorPos;
                curAnchorPos = mAnchorPos;
                firstChildTop = 0;
            }
            needFill = true;
            int startPos = pos;

            int nHeight = getHeight();
            int nWidth = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
            int hHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            while (needFill && allow(pos, true)) {
                View child = viewCache.get(pos);
                if (child == null) {
                    child = recycler.getViewForPosition(pos);
                    addView(child);
                    measureChildWithDecorationsAndMargin(child, nWidth, hHeight);
                } else {
                    attachView(child);
                    viewCache.remove(pos);
                }

                int top = firstChildTop;
                int bottom = firstChildTop + child.getMeasuredHeight();
                int right = getDecoratedMeasuredWidth(child);
                layoutDecorated(child, 0, top, right, bottom);

                // The anchor (startPos) is drawn at full size and opacity; later views shrink with
                // distance.
                updateViewScaleAlpha(child, top, pos == startPos ? 0 : 1);

                firstChildTop = getDecoratedBottom(child) - (int) child.getTranslationY();
                // Uses <= height so one partly visible view below the bottom edge is also laid
                // out.
                needFill = firstChildTop <= nHeight;

                ++pos;
            }


        }


        /**
         * Maps a position to its date and compares it with the bound, both rounded down to the
         * column's unit, so a partly covered unit still shows. Example for the hour column with
         * endTime 14:35 and currentTime 13:50: position 10001 gives 14:50, which rounds to 14:00
         * and is allowed, while 10002 gives 15:00, after 14:00, and is rejected. forCurrent true
         * checks endTime, false checks startTime.
         */
        private boolean allow(int pos, boolean forCurrent) {
            calendar.setTimeInMillis(currentTime.getTimeInMillis());
            calendar.add(timeFormat, pos - ADJUST_TIME_POS);
            calendar = roundDown(calendar, timeFormat);

            if (forCurrent){
                Calendar endTime = roundDown(MyTimePicker.this.endTime, timeFormat);
                return !calendar.after(endTime);
            } else {
                Calendar startTime = roundDown(MyTimePicker.this.startTime, timeFormat);
                return !startTime.after(calendar);
            }
        }

        /**
         * Works on a clone, so the argument is never changed. The switch falls through on purpose:
         * MONTH also clears day, hour and minute; DATE clears hour and minute; HOUR clears minute;
         * MINUTE and any other field clear only second and millisecond. roll leaves larger fields
         * alone, so rolling by minus the current value sets the field to its minimum (day 1, hour
         * 0).
         */
        private Calendar roundDown(Calendar calendar, int timeFormat) {
            Calendar roundDownCalendar = (Calendar) calendar.clone();
            switch (timeFormat) {
                case Calendar.MONTH:    //set date to 1st day of month
                    roundDownCalendar.roll(Calendar.DATE, -calendar.get(Calendar.DATE) + 1);
                case Calendar.DATE: //same as above, set hour and minute to 0
                    roundDownCalendar.roll(Calendar.HOUR_OF_DAY, -calendar.get(Calendar.HOUR_OF_DAY));
                case Calendar.HOUR: //same as above, set minute to 0
                    roundDownCalendar.roll(Calendar.MINUTE, -calendar.get(Calendar.MINUTE));
            }

            roundDownCalendar.roll(Calendar.SECOND, -calendar.get(Calendar.SECOND));
            roundDownCalendar.roll(Calendar.MILLISECOND, -calendar.get(Calendar.MILLISECOND));

            return roundDownCalendar;
        }

        /***
         * View Scale and Alpha Animator
         * @param view
         * @param topOrBottom edge of the view used to compute its distance from the center
         * @param hOrV -1 for views above the anchor, 0 for the anchor, 1 for views below it
         */
        private void updateViewScaleAlpha(final View view, final int topOrBottom, int hOrV) {
            int x = getWidth() / 2;
            float scale, alpha;

            switch (hOrV) {
                case -1:
                    // Despite its name, this is the full height, so the scale reaches 1 when the
                    // view's bottom is at the centre and SCALE_IN_SCROLL at the top edge. For
                    // example, with height 400 and bottom 100: scale 0.3 + 0.7 * 0.5 = 0.65, alpha
                    // 0.75.
                    float half = getHeight();
                    scale = Math.max(SCALE_IN_SCROLL + (1.0f - SCALE_IN_SCROLL) * (topOrBottom / half * 2.0f), 0.0f);
                    view.setPivotX(x);
                    view.setPivotY(view.getHeight());
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    view.setTranslationY(view.getHeight() * (1.0f - scale));

                    alpha = ALPHA_IN_SCROLL + (1.0f - ALPHA_IN_SCROLL) * (topOrBottom / half * 2.0f);
                    view.setAlpha(alpha);
                    break;
                case 0:
                    view.setPivotX(view.getWidth() / 2);
                    view.setPivotY(view.getHeight() / -2);
                    view.setScaleX(1.0f);
                    view.setScaleY(1.0f);
                    view.setAlpha(1.0f);
                    view.setTranslationY(0);
                    break;
                case 1:
                    // For views below, v is the distance from the bottom edge. For example, with
                    // height 400 and top 300: v / 200 = 0.5, so scale 0.65 and alpha 0.75; at top
                    // 400 the values fall to the minimums.
                    float half2 = getHeight() / 2.0f;
                    float v = getHeight() - topOrBottom;
                    scale = Math.max(SCALE_IN_SCROLL + (1.0f - SCALE_IN_SCROLL) * (v / half2), 0.0f);
                    view.setPivotX(x);
                    view.setPivotY(0);
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    view.setTranslationY(view.getHeight() * (1.0f - scale));

                    alpha = ALPHA_IN_SCROLL + (1.0f - ALPHA_IN_SCROLL) * (v / half2);
                    view.setAlpha(alpha);
                    break;
            }

        }

        /***
         * Moves the anchor to the given adapter position and requests a new layout
         * @param pos adapter position
         */

        @Override
        public void scrollToPosition(int pos) {
            // The requested layout runs onLayoutChildren, which centres ADJUST_TIME_POS again.
            mAnchorPos = pos;
            requestLayout();
        }

        @Override
        public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Clamps dy at the range edges, shifts the children, then refills. Returning the
            // consumed amount lets RecyclerView stop a fling at the bounds.
            int scrollBy = scrollVerticallyInternal(dy);
            offsetChildrenVertical(-scrollBy);

            fill(recycler);

            return scrollBy;
        }

        /**
         * Limits movement only when the edge child holds the last allowed position, and only far
         * enough to bring that child's centre onto the view's centre. Example: centre 200, top
         * child at 100 with height 60 and no earlier date allowed gives max(-70, dy), so the child
         * ends centred at 200. Once it is centred, the limit is 0.
         */
        private int scrollVerticallyInternal(int dy) {
            int childCount = getChildCount();
            int scrollBy = dy;

            int centerY = getHeight() / 2;
            if (childCount == 0) {
                scrollBy = 0;
            } else if (dy < 0) { //scroll down
                View child = getChildAt(0);
                int pos = getPosition(child);
                if (!allow(pos-1, false)) {
                    scrollBy = Math.max(getDecoratedTop(child) - centerY + child.getHeight() / 2, dy);
                }

            } else if (dy > 0) { //scroll up
                View child = getChildAt(childCount - 1);
                int pos = getPosition(child);
                if (!allow(pos+1, true)) {
                    // The bottom child is checked the same way against endTime; for example,
                    // bottom 350 and height 60 allow at most 120.
                    scrollBy = Math.min(getDecoratedBottom(child) - centerY - child.getHeight() / 2, dy);
                }
            }

            return scrollBy;
        }

        @Override
        public void onScrollStateChanged(int state) {
            // No snapping happens: whichever item covers the centre when motion stops decides the
            // offset committed to currentTime, and the refresh recentres all four columns.
            if (state == RecyclerView.SCROLL_STATE_IDLE) {
                View currentView = getAnchorView();

                if (currentView == null) {
                    return;
                }

                int pos = getPosition(currentView);
                //change currentTime after completed scrolling
                adjustTime(pos - ADJUST_TIME_POS, timeFormat);
            }
        }

        @Override
        public boolean canScrollVertically() {
            // Only vertical scrolling is enabled; horizontal scrolling keeps the LayoutManager
            // default.
            return true;
        }

        /**
         * Compares by reference and returns -1 if the view is not a current child.
         */
        private int indexOfChild(View child) {
            int count = getChildCount();
            for (int i = 0; i < count; ++i) {
                if (child == getChildAt(i)) {
                    return i;
                }
            }
            return -1;
        }
    }


    /**
     * action is DATE_SCROLL_SCROLLING with a fresh clone, or DATE_SCROLL_COMPLETED with the live
     * currentTime.
     */
    public interface OnScrollDateChanged {
        void onScrollDate(int action, Calendar calendar);
    }

    private static final int DATE_SCROLL_COMPLETED = 0; //scrolling completed
    private static final int DATE_SCROLL_SCROLLING = 1; //adjust time

}
