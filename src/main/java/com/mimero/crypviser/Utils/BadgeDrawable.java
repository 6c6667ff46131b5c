package com.mimero.crypviser.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * A red circle with a white count, drawn in the top right corner of its bounds. It is the
 * ic_badge layer of a toolbar icon (LayerDrawable). An empty count or "0" draws nothing.
 */
public class BadgeDrawable extends Drawable {

    private static final float TEXT_SIZE_SP = 10f;

    private final Paint badgePaint;
    private final Paint textPaint;
    private final Rect textBounds = new Rect();

    private final float padding;

    private String count = "";
    private boolean willDraw = false;

    public BadgeDrawable(Context context) {
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics());
        padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f,
                context.getResources().getDisplayMetrics());

        badgePaint = new Paint();
        badgePaint.setColor(Color.RED);
        badgePaint.setAntiAlias(true);
        badgePaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!willDraw) {
            return;
        }
        Rect bounds = getBounds();
        textPaint.getTextBounds(count, 0, count.length(), textBounds);

        // A circle of a quarter of the icon's smaller side, grown when the text needs more room,
        // in the top right corner of the bounds.
        float radius = Math.max(Math.min(bounds.width(), bounds.height()) / 4f,
                Math.max(textBounds.width(), textBounds.height()) / 2f + padding);
        float centerX = bounds.right - radius;
        float centerY = bounds.top + radius;
        canvas.drawCircle(centerX, centerY, radius, badgePaint);

        // Centred horizontally by the paint's Align, vertically by moving the baseline so that the
        // text's measured box is centred on the circle.
        float textY = centerY - textBounds.exactCenterY();
        canvas.drawText(count, centerX, textY, textPaint);
    }

    /**
     * Sets the text shown in the badge and redraws. Null, "" or "0" hide the badge.
     */
    public void setCount(String count) {
        this.count = count == null ? "" : count;
        willDraw = !this.count.isEmpty() && !this.count.equals("0");
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        badgePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        badgePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
