// Stand-in for MPAndroidChart's PieChart (com.github.PhilJay:MPAndroidChart 3.x), not served here.
// A plain View that keeps its data and draws it: one slice per entry in the data set's colours,
// starting at the top and going clockwise, the entry labels (and the values, if the data set
// draws them) in the middle of the slices, the hole and the description. No legend is drawn,
// and there is no touch handling (rotation, highlighting) or animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

/**
 * Draws an empty view when no data is set, apart from the description, whereas MPAndroidChart
 * writes its no-data text instead.
 */
public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Legend legend = new Legend();
    private Description description = new Description();
    private PieData data;
    private boolean usePercentValues;
    private boolean drawHole = true;
    private boolean rotationEnabled = true;
    private int entryLabelColor = Color.WHITE;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    /** Values are then drawn as their percentage of the total. */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
        invalidate();
    }

    /** Kept only: this chart does not turn by touch either way. */
    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    /** null draws no description. */
    public void setDescription(Description description) {
        this.description = description;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PieDataSet set = data == null ? null : data.getDataSet();
        float total = 0;
        for (int i = 0; set != null && i < set.getEntryCount(); i++) {
            total += Math.abs(set.getEntryForIndex(i).getValue());
        }
        if (total > 0) {
            drawSlices(canvas, set, total);
        }
        if (description != null && description.isEnabled() && description.getText() != null) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(dp(8));
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - getPaddingRight() - dp(5), getHeight() - getPaddingBottom() - dp(5), paint);
        }
    }

    private void drawSlices(Canvas canvas, PieDataSet set, float total) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / 2f;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.FILL);
        float angle = 270;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / total * 360f;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(Color.WHITE);
            // Only an opaque white hole is drawn here; the library also draws a semi-transparent
            // ring just outside the hole by default.
            canvas.drawCircle(cx, cy, radius * 0.5f, paint);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dp(13));
        float textRadius = drawHole ? radius * 0.75f : radius * 0.6f;
        angle = 270;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = Math.abs(entry.getValue()) / total * 360f;
            double middle = Math.toRadians(angle + sweep / 2f);
            float x = cx + (float) (textRadius * Math.cos(middle));
            float y = cy + (float) (textRadius * Math.sin(middle));
            if (entry.getLabel() != null) {
                paint.setColor(entryLabelColor);
                canvas.drawText(entry.getLabel(), x, y, paint);
                y += paint.getTextSize();
            }
            if (set.isDrawValuesEnabled()) {
                float value = usePercentValues ? entry.getValue() / total * 100f : entry.getValue();
                // Values are always drawn in white here; the library takes their colour from the
                // data set, whose default is black.
                paint.setColor(Color.WHITE);
                canvas.drawText(set.getValueFormatter().getFormattedValue(value), x, y, paint);
            }
            angle += sweep;
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
