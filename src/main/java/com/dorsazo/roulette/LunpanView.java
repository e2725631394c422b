/*
 * Draws a prize wheel as a full-screen background ImageView with a square RouletteView stacked on
 * top; the RouletteView is created only when setTitleDescription is called. The constructor and
 * setTitleDescription choose ring radii, font sizes and wheel size from the screen size and device
 * model. RouletteView copies the font sizes and radii into its Paints and Paths when it is built,
 * while it reads the title lists, fontColor, isLine and the divider bitmap from the outer view on
 * every draw. So setTitleText, setIsShowDesc and setSplitLine should come before
 * setTitleDescription. The title lists are static, so every LunpanView instance shares them, and
 * release clears them for all instances.
 */
package com.dorsazo.roulette;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorsazo.hotwindgame.R;

import java.util.ArrayList;

public class LunpanView extends FrameLayout {

    private ImageView mBackgroudView = null;
    private RouletteView mRouletteView = null;
    /**
     * Side in pixels of the square RouletteView: 1080 by default, 720 or 1364 when either screen
     * dimension equals that value, and 2160 on the matching device model.
     */
    private int mRouletteViewWH = 1080;
    /**
     * Static, so a second LunpanView replaces the lists the first one draws.
     */
    private static ArrayList<String> mTitleList;
    private static ArrayList<String> mTitleDescription;
    /**
     * Description length at which text moves from the middle ring to the inner ring: 10 by default
     * and 8 on 720 or 1364 screens.
     */
    private int length = 10;
    /**
     * Radii of the three circles that text follows: big for titles, s for descriptions, sm for the
     * overflow of long descriptions.
     */
    private int big_radius = 330;
    private int s_radius = 260;
    private int sm_radius = 225;
    private int big_fontSize = 34;
    private int s_fontSize = 26;
    private Context context;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int orientation = 0;
    private int dividingLineColor = Color.BLACK;
    private int fontColor = Color.WHITE;
    /**
     * Segment count and degrees per segment; both are replaced from the description list size in
     * setTitleDescription.
     */
    private int mCount = 6;
    private float angle = (float) 60;
    /**
     * When true, divider bitmaps are skipped entirely; only setSplitLine changes it.
     */
    private boolean isLine = false;
    private boolean isShowDesc = true;
    /**
     * Extra pixels added to big_radius when cropping the divider bitmap's height.
     */
    private int radiusOffset = 70;
    private Bitmap splitLineBitmap = null;

    public LunpanView(Context context) {
        this(context, null, 1920, 1080, 0);
    }

    public LunpanView(Context context, AttributeSet attrs, int screenWidth, int screenHeight,
                      int orientation) {
        super(context, attrs);
        // Background is centered and sized to the full screen that was passed in, not to the
        // wheel.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            screenWidth, screenHeight);
        params.gravity = Gravity.CENTER;
        mBackgroudView = new ImageView(context);
        this.addView(mBackgroudView, params);

        this.context = context;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.orientation = orientation;

        if (screenWidth == 720 || screenHeight == 720) {
            mRouletteViewWH = 720;
            big_radius = 227;
            s_radius = 180;
            sm_radius = 150;
            big_fontSize = 24;
            s_fontSize = 20;
            length = 8;
            Log.d("lk", "------big_radius" + big_radius + "s_radius" + s_radius);
        }
        // Runs after the 720 check, so a 1364 dimension wins if both match.
        if (screenWidth == 1364 || screenHeight == 1364) {
            mRouletteViewWH = 1364;
            big_radius = 227;
            s_radius = 180;
            sm_radius = 150;
            big_fontSize = 24;
            s_fontSize = 20;
            length = 8;
            Log.d("lk", "------big_radius" + big_radius + "s_radius" + s_radius);
        }
        // The model check runs last and changes only the wheel size; radii keep their earlier
        // values until setTitleDescription recomputes them.
        if (Build.MODEL.endsWith("Hi3751V811")) {
            mRouletteViewWH = 2160;
        }
    }

    public LunpanView(Context context, int screenWidth, int screenHeight, int orientation) {
        this(context, null, screenWidth, screenHeight, orientation);
    }

    public void setTitleText(ArrayList<String> titleList) {
        this.mTitleList = titleList;
    }

    /**
     * Descriptions are stored only if isShowDesc is already true, but mCount always comes from the
     * argument, so a null list throws a NullPointerException. The radii are recomputed in order,
     * and later checks override earlier ones: the else branch sets 320/250 and leaves sm_radius
     * unchanged, a 1364 dimension overrides that, and the device model overrides everything.
     */
    public void setTitleDescription(ArrayList<String> TitleDescription) {
        if (isShowDesc) {
            this.mTitleDescription = TitleDescription;
        }

        Log.d("lk", "-------------------------------");
        Log.d("lk", "screenWidth" + screenWidth);
        Log.d("lk", "screenHeight" + screenHeight);
        if (screenWidth == 720 || screenHeight == 720) {
            big_radius = 227;
            s_radius = 180;

            sm_radius = 150;
            big_fontSize = 24;
            s_fontSize = 20;
            Log.d("lk", "big_radius" + big_radius + "s_radius" + s_radius);
        } else {
            big_radius = 320;
            s_radius = 250;

            big_fontSize = 34;
            s_fontSize = 28;
            Log.d("lk", "big_radius" + big_radius);
        }
        if (screenWidth == 1364 || screenHeight == 1364) {
            big_radius = 227;
            s_radius = 180;
            sm_radius = 150;
            big_fontSize = 24;
            s_fontSize = 20;
            Log.d("lk", "big_radius" + big_radius + "s_radius" + s_radius);
        }
        if (Build.MODEL.endsWith("Hi3751V811")) {
            big_radius = 640;
            s_radius = 500;
            sm_radius = 450;
            big_fontSize = 40;
            s_fontSize = 34;
        }

        mCount = TitleDescription.size();
        // Float division: 6 items give 60 degrees, 7 give about 51.43.
        angle = 360f / mCount;

        // Created after every size is final, because RouletteView fixes its text sizes and circle
        // radii in its constructor.
        mRouletteView = new RouletteView(context, mRouletteViewWH, mRouletteViewWH, orientation);
        addView(mRouletteView, new FrameLayout.LayoutParams(mRouletteViewWH, mRouletteViewWH));
    }

    /**
     * Styles 1 and 4, and also 2 and 5, load the same drawable; any value outside 1–6 leaves the
     * current image in place.
     */
    public void setLunPan(int lunPanStyle) {
        Log.d("lk", "*[LunpanView]***************" + lunPanStyle);
        switch (lunPanStyle) {
            case 1:
                mBackgroudView.setImageResource(R.drawable.yuan_red);
                break;
            case 2:
                mBackgroudView.setImageResource(R.drawable.yuan_blue);
                break;
            case 3:
                mBackgroudView.setImageResource(R.drawable.yuan_yellow);
                break;
            case 4:
                mBackgroudView.setImageResource(R.drawable.yuan_red);
                break;
            case 5:
                mBackgroudView.setImageResource(R.drawable.yuan_blue);
                break;
            case 6:
                mBackgroudView.setImageResource(R.drawable.yuan_yellow_new);
                break;
        }
    }

    public void setImageBitmap(Bitmap srcBitmap) {
        mBackgroudView.setImageBitmap(srcBitmap);
    }

    /**
     * A null bitmap sets isLine, so onDraw draws no dividers; a non-null bitmap is drawn once per
     * segment.
     */
    public void setSplitLine(Bitmap srcBitmap) {
        this.splitLineBitmap = srcBitmap;
        if (splitLineBitmap != null) {
            isLine = false;
        } else {
            isLine = true;
        }
    }

    /**
     * Read on each draw, so a change shows at the next redraw.
     */
    public void setPrizeColor(int parseColor) {
        this.fontColor = parseColor;
    }

    /**
     * Only 0 hides descriptions; any other value shows them.
     */
    public void setIsShowDesc(int desc) {
        if (desc == 0) {//不显示
            isShowDesc = false;
        } else {
            isShowDesc = true;
        }
    }

    /**
     * The description font is 8 pixels smaller than the title font, e.g. 30 gives 22; a size of
     * zero or less is ignored.
     */
    public void setPaintSize(int size) {
        if (size <= 0) return;
        this.big_fontSize = size;
        this.s_fontSize = size - 8;
    }

    /**
     * Extra rotation for bitmap dividers only, by segment count: 8 gives 45 / 2 = 22.5, 5 gives
     * -72 / 4 = -18, 7 gives about 51.43 / 4 = 12.86. Other counts, or isLine, give 0.
     */
    private float getRotateAngel() {
        float gAngle = 0;
        if (!isLine) {
            switch (mCount) {
                case 4:
                case 8:
                    gAngle = angle / 2;
                    break;
                case 5:
                    gAngle = -angle / 4;
                    break;
                case 7:
                    gAngle = angle / 4;
                    break;
            }
        }
        return gAngle;
    }

    /**
     * Draws the dividers and all text. It lays text along circle paths centered on the view, and
     * rotating the canvas by angle * i around the center moves item i into its segment.
     */
    private class RouletteView extends View {
        private int mScreenWidth = 0;
        private int mScreenHeight = 0;
        private int mOrientation = 0;
        private float cx;
        private float cy;
        private Paint mPaintMain = new Paint();
        private Paint mPaintSun = new Paint();
        private Path mPathMain = new Path();
        private Path mPathSun = new Path();

        private Path morePath = new Path();

        RouletteView(Context context, int srcWidth, int srcHeight, int orientation) {
            super(context);
            this.mScreenWidth = srcWidth;
            this.mScreenHeight = srcHeight;
            this.mOrientation = orientation;

            // The view is always built with equal sides, so cx equals cy.
            cx = mScreenWidth / 2f;
            cy = mScreenHeight / 2f;
            mPaintMain.setAntiAlias(true);
            mPaintMain.setTextSize(big_fontSize);
            mPaintMain.setTypeface(Typeface.SERIF);
            mPaintMain.setColor(Color.WHITE);
            mPaintMain.setAntiAlias(true);

            mPaintSun.setAntiAlias(true);
            mPaintSun.setTextSize(s_fontSize);
            mPaintSun.setTypeface(Typeface.SERIF);

            mPaintSun.setColor(Color.WHITE);
            mPaintSun.setAntiAlias(true);
            Log.d("lk", "big_radius" + big_radius);
            Log.d("lk", "s_radius" + s_radius);
            Log.d("lk", "sm_radius" + sm_radius);
            Log.d("lk", "CX" + cx + "---cy:" + cy);
            // For orientation 270 the center coordinates are swapped; because cx equals cy, the
            // circles stay in the same place.
            if (mOrientation == 270) {
                mPathMain.addCircle(cy, cx, big_radius, Path.Direction.CW);
                mPathSun.addCircle(cy, cx, s_radius, Path.Direction.CW);
                morePath.addCircle(cy, cx, sm_radius, Path.Direction.CW);
            } else {
                mPathMain.addCircle(cx, cy, big_radius, Path.Direction.CW);
                mPathSun.addCircle(cx, cy, s_radius, Path.Direction.CW);
                morePath.addCircle(cy, cx, sm_radius, Path.Direction.CW);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Paint paintMain = mPaintMain;
            Paint paintSun = mPaintSun;
            paintMain.setTextAlign(Paint.Align.CENTER);
            paintSun.setTextAlign(Paint.Align.CENTER);

            paintMain.setColor(fontColor);
            paintSun.setColor(fontColor);

            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setAntiAlias(true);
            paint.setColor(dividingLineColor);
            paint.setStrokeWidth(5);
            Log.d("lk", "onDraw：" + isLine);

            // Nothing is drawn, dividers included, until there is a title for every segment; e.g.
            // mCount 6 with 5 titles gives a blank wheel.
            if (mTitleList == null || mTitleList.size() < mCount) {
                return;
            }

            // For each segment the canvas is rotated by angle * i plus getRotateAngel around the
            // center, then translated, so the bitmap's top-left corner sits at the center and the
            // bitmap extends outward; getDrawBitmap builds a new crop on each call.
            if (!isLine) {
                for (int i = 0; i < mCount; i++) {
                    canvas.save();
                    canvas.rotate(angle * i + getRotateAngel(), cx, cy);
                    canvas.translate(cx, cy);
                    if (getDrawBitmap() != null)
                        canvas.drawBitmap(getDrawBitmap(), 0, 0, paint);
                    canvas.restore();
                }
            }

            for (int i = 0; i < mCount; i++) {
                canvas.save();
                canvas.rotate(angle * i, cx, cy);
                // Center alignment with zero offsets places each title, centered, at the same
                // point of mPathMain, and the canvas rotation spreads the titles around the wheel.
                canvas.drawTextOnPath(mTitleList.get(i), mPathMain, 0, 0, paintMain);
                if (mTitleDescription != null) {
                    // Indexing by i relies on the description list having at least mCount entries,
                    // which holds because mCount was taken from its size.
                    if (mTitleDescription.get(i).length() < length) {
                        canvas.drawTextOnPath(mTitleDescription.get(i), mPathSun, 0, 0, paintSun);
                    }

                    // Long descriptions are split: with length 8, "ABCDEFGHIJ" puts "ABCDEFGH" on
                    // the middle ring and "IJ" on the inner ring; a text of exactly 8 characters
                    // leaves an empty string for the inner ring.
                    if (mTitleDescription.get(i).length() >= length) {
                        int int_length = mTitleDescription.get(i).length();
                        canvas.drawTextOnPath(mTitleDescription.get(i).substring(0, length),
                            mPathSun, 0, 0, paintSun);
                        final String mTitleDescriptionLast = mTitleDescription.get(i)
                            .substring(length, int_length);
                        Log.d("lk", "mTitleDescription.get(i)" + mTitleDescription.get(i));
                        Log.d("lk", mTitleDescriptionLast);

                        Paint mPaintSunMore = new Paint();
                        mPaintSunMore.setAntiAlias(true);
                        mPaintSunMore.setTextSize(s_fontSize);
                        mPaintSunMore.setTypeface(Typeface.SERIF);

                        mPaintSunMore.setColor(fontColor);
                        mPaintSunMore.setAntiAlias(true);
                        mPaintSunMore.setTextAlign(Paint.Align.CENTER);
                        canvas.drawTextOnPath(mTitleDescriptionLast, morePath, 0, 0,
                            mPaintSunMore);
                    }
                }
                canvas.restore();
            }
        }

    }

    /**
     * Crops the divider bitmap to its full width and its top big_radius + radiusOffset rows, e.g.
     * 320 + 70 = 390 rows, using an identity matrix. Bitmap.createBitmap throws
     * IllegalArgumentException if the source bitmap is shorter than that.
     */
    private Bitmap getDrawBitmap() {
        if (splitLineBitmap != null) {
            Matrix matrix = new Matrix();
            return Bitmap.createBitmap(splitLineBitmap, 0, 0,
                splitLineBitmap.getWidth(), big_radius + radiusOffset, matrix, true);
        }
        return null;
    }

    /**
     * Clears the shared static lists, so onDraw in any instance returns early from then on.
     */
    public void release() {
        mTitleDescription = null;
        mTitleList = null;
    }
}
