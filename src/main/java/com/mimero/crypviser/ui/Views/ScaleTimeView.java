/*
 * A horizontal time picker. The constructor inflates the time_scale layout, binds its views and
 * builds a fixed table of Divide entries from "off" up to 48 hours; each entry adds one cell to
 * llDivisions and, if labelled, a TextView to rlLabels. A press or drag maps the touch x to the
 * cell under it, shows that duration (or the start text) in tvTotal, and slides ivBomb over the
 * cell's centre. After every layout pass each label is recentred over its cell, so label and
 * marker positions follow size changes. Every constructor runs init, so the table exists before
 * any layout or touch.
 */
package com.mimero.crypviser.ui.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.TimeUtils;
import com.mimero.crypviser.Utils.UIUtils;

public class ScaleTimeView extends RelativeLayout {

    /**
     * Milliseconds per second; every duration is built from it, e.g. 5 * 60 * inSec = 300000 ms
     * for five minutes.
     */
    private static final int inSec = 1000;
    @Bind(R.id.tv_timescale_total) TextView tvTotal;
    @Bind(R.id.iv_timescale_bomb) ImageView ivBomb;
    @Bind(R.id.ll_timescale_divisions) LinearLayout llDivisions;
    @Bind(R.id.rl_timescale_labels) RelativeLayout rlLabels;
    /**
     * Array order is also the left-to-right order of cells, because each Divide appends its cell
     * to llDivisions as it is constructed.
     */
    private Divide[] divides = null;

    /**
     * Field initializers run after the RelativeLayout super constructor and before init, so these
     * strings are set when init builds the labelled entries.
     */
    private final String sec = getResources().getString(R.string.sec);
    private final String min = getResources().getString(R.string.min);
    private final String hours = getResources().getString(R.string.hours);
    /**
     * Shown in tvTotal when the first ("off") entry is selected.
     */
    private final String start = getResources().getString(R.string.off);

    public ScaleTimeView(Context context) {
        this(context, null);
    }

    public ScaleTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.time_scale, this, true);
        // Binding must come first, since each Divide built below adds views to llDivisions and
        // rlLabels.
        ButterKnife.bind(this);
        // An entry with a top text gets a double-weight, taller cell and a label; one without gets
        // a single-weight tick. The first entry's millis of -1 is never formatted, because index 0
        // shows the start text instead.
        divides = new Divide[] {
                new Divide("off", null, -1),
                new Divide(null, null, 5 * inSec),
                new Divide(null, null, 10 * inSec),
                new Divide(null, null, 15 * inSec),
                new Divide("30", sec, 30 * inSec),
                new Divide(null, null, 35 * inSec),
                new Divide(null, null, 40 * inSec),
                new Divide(null, null, 45 * inSec),
                new Divide(null, null, 50 * inSec),
                new Divide("60", sec, 60 * inSec),
                new Divide(null, null, 2 * 60 * inSec),
                new Divide(null, null, 3 * 60 * inSec),
                new Divide(null, null, 4 * 60 * inSec),
                new Divide("5", min, 5 * 60 * inSec),
                new Divide(null, null, 6 * 60 * inSec),
                new Divide(null, null, 7 * 60 * inSec),
                new Divide(null, null, 8 * 60 * inSec),
                new Divide(null, null, 9 * 60 * inSec),
                new Divide("10", min, 10 * 60 * inSec),
                new Divide(null, null, 12 * 60 * inSec),
                new Divide(null, null, 15 * 60 * inSec),
                new Divide(null, null, 20 * 60 * inSec),
                new Divide(null, null, 25 * 60 * inSec),
                new Divide("30", min, 30 * 60 * inSec),
                new Divide(null, null, 35 * 60 * inSec),
                new Divide(null, null, 40 * 60 * inSec),
                new Divide(null, null, 45 * 60 * inSec),
                new Divide(null, null, 50 * 60 * inSec),
                new Divide("60", min, 60 * 60 * inSec),
                new Divide(null, null, 2 * 60 * 60 * inSec),
                new Divide(null, null, 4 * 60 * 60 * inSec),
                new Divide(null, null, 6 * 60 * 60 * inSec),
                new Divide(null, null, 8 * 60 * 60 * inSec),
                new Divide(null, null, 12 * 60 * 60 * inSec),
                new Divide(null, null, 18 * 60 * 60 * inSec),
                new Divide(null, null, 24 * 60 * 60 * inSec),
                new Divide(null, null, 36 * 60 * 60 * inSec),
                new Divide("48", hours, 48 * 60 * 60 * inSec)
        };
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Labels sit in rlLabels, apart from their cells, so their x can only be set once the
        // cells have their final positions.
        for (Divide divide : divides) {
            divide.centX = -1f;
            divide.adjustView();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for ACTION_DOWN is what makes the view receive the later MOVE events of
        // the same gesture; up and other actions are not handled.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN && event.getActionMasked() != MotionEvent.ACTION_MOVE) return false;
        float x = event.getX();
        event.getY();
        int selectedIndex = getDivideIndex(x);
        // Index 0 is the "off" entry, so its -1 millis is not passed to TimeUtils.
        if(selectedIndex == 0)
            tvTotal.setText(start);
        else
            tvTotal.setText(TimeUtils.getLongTime(divides[selectedIndex].millis));
        setBombCentrPos(divides[selectedIndex].getCentrX());
        return true;
    }

    private void setBombCentrPos(float centrX) {
        float bombWidth = ivBomb.getWidth();
        // Places the image so that the point 47/128 of its width from its left edge sits on
        // centrX; for a 128 px wide image that is setX(centrX - 47).
        ivBomb.setX(centrX - bombWidth * 47f/128f);
    }

    /**
     * @param x touch x coordinate
     * @return index of the first division whose right edge is greater than x, or the last index
     */
    private int getDivideIndex(float x) {
        // If the first cell's right edge is at 20 px, x = 12 returns 0 ("off"); x = 25 goes on to
        // the second cell's right edge.
        int i = 0;
        // The loop stops one short of the end, so an x past every division selects the last entry
        // (48 hours) and the index is always valid.
        for(; i < divides.length - 1; i++) {
            if(x < divides[i].viewDivide.getX() + divides[i].viewDivide.getWidth())
                break;
        }
        return i;
    }

    /**
     * One point on the scale: its duration in millis, its cell in llDivisions and, when topText is
     * set, its label in rlLabels. The constructor adds the views at once, so Divides must be
     * created after binding and in left-to-right order.
     */
    class Divide {
        long millis;
        View vLabel;
        View viewDivide;
        private float centX = -1f;
        String topText;
        String bottomText;

        public Divide(String top, String bottom, int millis) {
            super();
            this.millis = millis;
            topText = top;
            bottomText = bottom;
            // Only a null top text gives a plain tick; any non-null text gets a labelled cell,
            // whether or not bottomText is set.
            if(topText == null)
                inflateDivision1();
            else
                inflateDivision2();
        }

        private void inflateDivision1() {
            FrameLayout view = new FrameLayout(getContext());
            // Width 0 with a weight lets llDivisions share its width by weight. If it holds only
            // these cells, 30 ticks at weight 1 plus 8 labelled cells at weight 2 give a total of
            // 46, so each tick takes 1/46 of the width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, UIUtils.dpToPx(5, getContext()), 1);
            view.setLayoutParams(params);
            View divide = new View(getContext());
            // A 1 dp by 5 dp black line centred in the cell draws the tick mark.
            divide.setLayoutParams(new FrameLayout.LayoutParams(UIUtils.dpToPx(1, getContext()), UIUtils.dpToPx(5, getContext()), Gravity.CENTER));
            view.addView(divide);
            divide.setBackgroundColor(getResources().getColor(R.color.colorBlack));
            llDivisions.addView(view);
            viewDivide = view;
        }

        private void inflateDivision2() {
            FrameLayout view = new FrameLayout(getContext());
            // Weight 2 and 8 dp tall; no child is added, so the cell only reserves width and gives
            // the label its position.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, UIUtils.dpToPx(8, getContext()), 2);
            view.setLayoutParams(params);
            llDivisions.addView(view);
            TextView label = new TextView(getContext());
            // "30" with sec gives two lines; "off" with a null bottom text stays one line.
            label.setText(topText + (bottomText != null ? "\n" + bottomText : ""));
            label.setTextColor(getResources().getColor(R.color.black));
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            label.setGravity(Gravity.CENTER_HORIZONTAL);
            // Added with no position; adjustView sets its x after layout.
            rlLabels.addView(label);
            vLabel = label;
            viewDivide = view;
        }

        private void adjustView() {
            // Plain ticks have no label to move.
            if(vLabel == null) return;
            // A cell at x 100 and 40 px wide has its centre at 120, so a 30 px wide label gets x
            // 105.
            float centX = viewDivide.getX() + viewDivide.getWidth() / 2f;
            vLabel.setX(centX - vLabel.getWidth() / 2f);
        }

        public float getCentrX() {
            // Before layout the centre is 0 and is not cached. A stored value is cleared on every
            // layout pass, so it is recomputed after the size changes.
            if(centX > 0) return centX;
            return centX = viewDivide.getX() + viewDivide.getWidth() / 2f;
        }
    }

}
