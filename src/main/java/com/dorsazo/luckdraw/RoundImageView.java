/*
 * Draws up to two bitmaps into a view that always measures 320x320 pixels: first an optional
 * background scaled to 80%, then an optional foreground scaled to 86%, cut to a circle by
 * ImageUtil.getCircleBitmap and drawn at (10,10). Callers supply both images through the setters,
 * and onDraw rebuilds the scaled copies on every pass.
 */
package com.dorsazo.luckdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorsazo.roulette.utils.ImageUtil;

public class RoundImageView extends ImageView {
    private Bitmap bottomBitmap = null;
    private Bitmap bitmap = null;

    Paint paint = new Paint();

    public RoundImageView(Context context) {
        super(context, null);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3);



    }

    /**
     * The attribute set is ignored, so a view inflated from XML gets the same paint setup as one
     * built in code.
     */
    public RoundImageView(Context context, AttributeSet attributeSet) {
        this(context);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setBgBitmap(Bitmap bgBitmap) {
        this.bottomBitmap = bgBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bottomBitmap != null) {
            Matrix matrix = new Matrix();
            float scale = 0.8f;
            matrix.postScale(scale, scale);

            int srcBottomWidth = bottomBitmap.getWidth();
            int srcBottomHeight = bottomBitmap.getHeight();

            Bitmap tempBitmap = Bitmap.createBitmap(
                    bottomBitmap, 0, 0, srcBottomWidth, srcBottomHeight, matrix, true);

            // The test uses the source size, not the scaled size: a 200x200 background becomes
            // 160x160 and is drawn at (56,56), while a 100x100 one becomes 80x80 and is drawn at
            // (86,86).
            if (srcBottomWidth > 120 && srcBottomHeight > 120) {
                canvas.drawBitmap(tempBitmap, 56, 56, paint);
            } else {
                canvas.drawBitmap(tempBitmap, 86, 86, paint);
            }
        }

        if (bitmap != null) {
            Matrix matrix = new Matrix();
            float scale = 0.86f;
            matrix.postScale(scale, scale);
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // 创建一个缩放后新的bitmap
            Bitmap tempBitmap = Bitmap.createBitmap(
                    bitmap, 0, 0, w, h, matrix, true);
            Bitmap roundBitmap = ImageUtil.getCircleBitmap(tempBitmap);
            canvas.drawBitmap(roundBitmap, 10, 10, paint);
        }

        // Requesting another draw at the end of every pass makes bitmaps set later show up without
        // the caller invalidating the view.
        invalidate();
        return;
    }

    /**
     * The measure specs are ignored, so the parent's constraints never change the 320x320 pixel
     * size that the fixed draw offsets depend on.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(320, 320);
    }
}
