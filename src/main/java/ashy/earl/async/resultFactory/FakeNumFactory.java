/*
 * Decodes the cached image and paints the position number stored on the requesting view onto a
 * copy, in white 50-pixel text. putPosition must be called on the view first, because buildResult
 * casts and unboxes that tag.
 */
package ashy.earl.async.resultFactory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.io.File;

public class FakeNumFactory implements ResultFactory<View> {

    private static final int TEXT_SIZE = 50;
    private static final int POS_TAG = -99;
    private Paint mPaint;

    public FakeNumFactory() {
        mPaint = new Paint();
        mPaint.setTextSize(TEXT_SIZE);
        mPaint.setColor(Color.WHITE);
    }

    @Override
    public Bitmap buildResult(File cacheFile, View view) throws Exception {
        final Bitmap bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
        if (bitmap == null) return null;
        // The copy is mutable so that a Canvas can draw on it, and the decoded original is
        // recycled right after copying. For a 200x200 image, the text starts at (75, 75).
        final Bitmap mutableBitmap = bitmap.copy(bitmap.getConfig(), true);
        bitmap.recycle();
        new Canvas(mutableBitmap).drawText(String.valueOf(((Integer) view.getTag(POS_TAG)).intValue()), (mutableBitmap.getWidth() - TEXT_SIZE) / 2, (mutableBitmap.getHeight() - TEXT_SIZE) / 2, mPaint);
        return mutableBitmap;
    }

    /**
     * 用tag设置数据位置。
     *
     * @param view imageView
     * @param pos  position
     */
    public void putPosition(View view, int pos) {
        view.setTag(POS_TAG, pos);
    }

    @Override
    public int getUniqueId() {
        return 0;
    }
}
