/*
 * Decodes an image file into a bitmap shrunk by a sample factor chosen from the file's dimensions
 * and the configured maximum width and height. A bounds-only decode reads the size first.
 * computeSampleSize then turns the raw factor from getSampleSize into a power of two up to 8, or a
 * multiple of 8 above that, and a second decode applies it.
 */
package ashy.earl.async.resultFactory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;

/**
 * 默认自动缩放
 */
public class AutoScaleFactory<Requester> implements ResultFactory<Requester> {

    private static final String TAG = "AutoScaleFactory";
    private static final boolean DEBUG = true;
    private final int mMaxWidth;
    private final int mMaxHeight;
    private final int mUniqueId;

    public AutoScaleFactory(int maxWidth, int maxHeight) {
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        // The width sits in the upper 16 bits and the height is added into the lower bits. This
        // lets factories with different limits report different ids.
        mUniqueId = (AutoScaleFactory.class.getSimpleName().hashCode() + (maxWidth << 16)) + maxHeight;
    }

    @Override
    public Bitmap buildResult(File cacheFile, Requester requester) throws Exception {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cacheFile.getAbsolutePath(), opt);

        // The smaller limit serves as the per-side target and the product of the limits as the
        // pixel budget. For example, a 4000x3000 file with limits 800x600 gives 600 and 480000;
        // the raw factor is 5, which rounds up to 8 and yields 500x375.
        final int widthScalar = Math.min(mMaxWidth, mMaxHeight);
        final int heightScalar = mMaxHeight * mMaxWidth;
        opt.inSampleSize = computeSampleSize(opt, widthScalar, heightScalar);
        opt.inJustDecodeBounds = false;
        if (DEBUG && opt.inSampleSize > 1) {
            Log.w(TAG, Thread.currentThread() + "buildResult,scale to 1/" + opt.inSampleSize + "(" + opt.outWidth + "*" + opt.outHeight + " -> " + opt.outWidth / opt.inSampleSize + "*" + opt.outHeight / opt.inSampleSize + ")");
        }
        return BitmapFactory.decodeFile(cacheFile.getAbsolutePath(), opt);
    }

    private int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = getSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            // Above 8 the factor is rounded up to a multiple of 8, so 13 becomes 16.
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    private int getSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int w = options.outHeight;
        int h = options.outWidth;
        // lowerBound is the factor that brings the pixel count down to about the budget.
        // upperBound is the largest factor that keeps both sides at least minSideLength, computed
        // with integer division. When upperBound is below lowerBound, lowerBound wins.
        int lowerBound = (maxNumOfPixels <= 0) ? 1 : (int) Math.sqrt(w * h / maxNumOfPixels);
        int upperBound = (minSideLength <= 0) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        if (upperBound < lowerBound) return lowerBound;
        if ((minSideLength <= 0) && (maxNumOfPixels <= 0)) return 1;
        return (minSideLength <= 0) ? lowerBound : upperBound;
    }

    @Override
    public int getUniqueId() {
        return mUniqueId;
    }
}
