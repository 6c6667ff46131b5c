package com.mimero.crypviser.framework.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image cropped to a circle (contact avatars). Whatever drawable is
 * set, by setImageDrawable, setImageResource or Picasso, is shown as the centre square of the
 * image inside a circle as wide as the view's smaller side.
 */
public class RoundedImageView extends ImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }

        Bitmap source;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            source = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Other drawables (colours, vectors, transitions) are rendered at the view's size.
            source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas sourceCanvas = new Canvas(source);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(sourceCanvas);
        }

        int diameter = Math.min(width, height);
        Bitmap rounded = getRoundedCroppedBitmap(source, diameter);
        canvas.drawBitmap(rounded, getPaddingLeft() + (width - diameter) / 2f,
                getPaddingTop() + (height - diameter) / 2f, null);
    }

    /**
     * Returns a new diameter x diameter bitmap: the centre square of bitmap, scaled to diameter and
     * masked to a circle, transparent outside it. The source bitmap is not changed.
     */
    public static Bitmap getRoundedCroppedBitmap(Bitmap bitmap, int diameter) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - side) / 2;
        int top = (bitmap.getHeight() - side) / 2;
        Rect src = new Rect(left, top, left + side, top + side);
        Rect dst = new Rect(0, 0, diameter, diameter);

        Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, paint);
        // SRC_IN keeps the image only where the circle was drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }
}
