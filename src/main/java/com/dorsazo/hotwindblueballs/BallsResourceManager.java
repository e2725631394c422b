/*
 * Keeps one process-wide set of remote images (user icon, win toast bar, un-win toast bar and
 * background), each with a URL and a pixel size, and downloads them through LoadManager. Callers
 * first set URLs through the setters. Each setter compares the new URL with the last one stored
 * under the item's name in the "imageHistory" preferences and raises the item's update flag when
 * it changed. asyncLoad then drops previous bitmaps and requests, passes any raised flag to
 * LoadManager.markNeedUpdate, and starts the downloads. Every download callback stores a bitmap
 * and posts to mHandler, which tells the registered listener once every set item has one.
 */
package com.dorsazo.hotwindblueballs;

import ahsy.earl.player.utils.LoadManager;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorsazo.hotwindgame.R;

public class BallsResourceManager {
    /**
     * Message codes posted to mHandler by the download callbacks; handleMessage only logs
     * msg.what, so the completion check runs the same way whichever code arrives.
     */
    public static final int MSG_LOAD_BACKGROUND = 1;
    public static final int MSG_LOAD_DISK = 2;
    public static final int MSG_LOAD_POINT = 3;
    public static final int MSG_LOAD_LIGHT_HOT = 4;
    public static final int MSG_LOAD_LIGHT_NONE = 5;
    public static final int MSG_LOAD_USERICON = 6;
    public static final int MSG_LOAD_TOAST_BACKGROUND = 7;
    public static final int MSG_LOAD_TOAST_BAR = 8;

    /**
     * Lazily created single instance, handed out by getInstance.
     */
    private static BallsResourceManager sSelf;
    static final String TAG = "ImageManager";
    private Context mContext;

    private SharedPreferences mSharedPreferences;
    /**
     * Passed as the last argument of each loadImage call: the user icon gets 5000, the background
     * and both toast bars get 10000.
     */
    private static final int SOCKET_READ_TIME_OUT_5 = 5000;
    private static final int SOCKET_READ_TIME_OUT_10 = 10000;

    /**
     * Per-image state: mName is also the SharedPreferences key for the last URL seen, request is
     * kept so a release can cancel it, and bitmap stays null until a download callback fills it.
     */
    class ItemData {
        private String mName;

        private String mUrl;
        private Bitmap bitmap;
        private LoadManager.Request request;
        private int imageWidth;
        private int imageHeight;
        private int orientation;

        /**
         * Raised by setUrl when the URL differs from the stored one, and lowered once the matching
         * asyncLoad method has passed the URL to markNeedUpdate.
         */
        private boolean updates;

        ItemData(String itemName){
            mName = itemName;
        }
        public void setUrl(String url) {
            this.mUrl = url;
            // Not reset here. A pending update stays raised until asyncLoad hands it to
            // LoadManager, even if the same new URL is set again first.

            String oldUrl = mSharedPreferences.getString(mName, null);
            Log.d(TAG, "new" + url);
            Log.d(TAG, "old" + oldUrl);

            // The comparison ignores case: with "A.png" stored, setUrl("a.png") leaves both the
            // preference and updates untouched, while "b.png" rewrites the key and raises updates.
            // A null url when a value is already stored throws NullPointerException here.
            if(oldUrl != null) {
                if (!url.equalsIgnoreCase(oldUrl)) {
                    //not equals, updated
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putString(mName, url);
                    // commit writes synchronously, so the new URL is already stored when setUrl
                    // returns.
                    editor.commit();
                    updates = true;
                    Log.e(mName, "updates = true");
                }
            } else {
                //first
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                // With no stored value the URL is saved and flagged, so an item's very first load
                // also goes through markNeedUpdate.
                editor.putString(mName, url);
                editor.commit();
                updates = true;
                Log.e(mName, "Editor updates = true");
            }
        }

        public String getUrl() {
            return mUrl;
        }
    }

    private ItemData mBackground = null;
    private ItemData mUserICON = null;
    private ItemData mToastBar = null;
    private ItemData mUnWinToastBar = null;
    private LoadManager mLoadManager = null;
    /**
     * onLoadFinish comes from mHandler; onLoadFailed is called only by a failed background
     * download.
     */
    public interface LoadLinstener{
        public void onLoadFinish();
        public void onLoadFailed();
    }
    private LoadLinstener mLoadLinstener = null;
    /**
     * Cleared at the start of each asyncLoad and set by mHandler when it reports completion.
     */
    private boolean mLoadFinished = false;

    private BallsResourceManager(Context context){
        mContext = context;
        mLoadManager = LoadManager.getInstance(context);
        // The "imageHistory" file holds one URL per item name and lasts across restarts, which is
        // what lets setUrl tell a changed URL from a repeated one.
        mSharedPreferences = mContext.getSharedPreferences("imageHistory", Context.MODE_PRIVATE);
    }
    public static BallsResourceManager getInstance(Context context) {
        // Double-checked creation: only the first caller's context is kept, converted to its
        // application context, and contexts passed later are ignored.
        if (sSelf == null) {
            synchronized (DownloadManager.class) {
                if (sSelf == null) {
                    sSelf = new BallsResourceManager(context
                            .getApplicationContext());
                }
            }
        }
        return sSelf;
    }

    public void setLoadLinstener(LoadLinstener linstener){
        mLoadLinstener = linstener;
    }
    public void setBackgroundUrl(String url, int imageWidth, int imageHeight, int orientation) {
        // The item object is created once and reused, so its updates flag and bitmap carry over
        // between calls, while the size and orientation are overwritten each time.
        if(mBackground == null) {
            mBackground = new ItemData("background");
        }

        mBackground.setUrl(url);
        mBackground.imageWidth = imageWidth;
        mBackground.imageHeight = imageHeight;
        mBackground.orientation = orientation;
    }

    public void setUserICONUrl(String url, int imageWidth, int imageHeight) {
        if(mUserICON == null) {
            mUserICON = new ItemData("userICON");
        }
        mUserICON.setUrl(url);
        mUserICON.imageWidth = imageWidth;
        mUserICON.imageHeight = imageHeight;
    }

    public void setToastBarUrl(String url, int imageWidth, int imageHeight) {
        if(mToastBar == null) {
            mToastBar = new ItemData("tost_bar");
        }

        mToastBar.setUrl(url);
        mToastBar.imageWidth = imageWidth;
        mToastBar.imageHeight = imageHeight;
    }

    public void setUnWinToastBarUrl(String url, int imageWidth, int imageHeight) {
        if(mUnWinToastBar == null) {
            mUnWinToastBar = new ItemData("unwintost_bar");
        }
        Log.d("GameView","prompt_unwin step 3 url:" + url);
        mUnWinToastBar.setUrl(url);
        mUnWinToastBar.imageWidth = imageWidth;
        mUnWinToastBar.imageHeight = imageHeight;
    }

    /**
     * Cancels earlier requests and clears bitmaps first, so mHandler waits for the new images
     * instead of reporting the old ones. Each load runs in its own try, so an exception in one
     * still lets the later ones start. The order is toast bar, then un-win toast bar, then user
     * icon.
     */
    public void asyncLoad(){
        releaseAll();

        synchronized (this) {
            mLoadFinished = false;
            try {
                this.asyncLoadToastBar();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                this.asyncLoadUnWinToastBar();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                this.asyncLoadUserICON();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same lock as asyncLoad. Each release is wrapped separately so that an exception in
     * one does not leave the remaining items holding their requests and bitmaps.
     */
    public void releaseAll(){
        synchronized (this) {
            try {
                releaseUserICON();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                this.releaseUnWinToastBar();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                this.releaseToastBar();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null before setBackgroundUrl is called, while its download is outstanding, and after
     * a release.
     */
    public Bitmap getBackgroundBitamp(){
        if(mBackground != null)
            return mBackground.bitmap;
        return null;
    }

    public Bitmap getUserICONBitmap(){
        if(mUserICON != null)
            return mUserICON.bitmap;
        return null;
    }

    /**
     * Requires setToastBarUrl to have been called first; otherwise this throws
     * NullPointerException. The un-win getter below gives null when its optional URL was never set.
     */
    public Bitmap getToastBarBitmap(){
        return mToastBar.bitmap;
    }

    public Bitmap getUnWinToastBarBitmap(){
        if(mUnWinToastBar != null)
            return mUnWinToastBar.bitmap;
        return null;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that first builds the singleton,
     * so handleMessage and the listener call it makes run on that thread.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "### get message handlerMessage " + msg.what + " ###");
            Log.i(TAG, "### mUserICON.bitmap" + getUserICONBitmap() + " ###");

            // An image that was never set (the un-win prompt is optional) does not hold the check
            // up. A listener must be registered, or this throws. onLoadFinish is called once per
            // load round.
            if (!mLoadFinished
                    && (mUserICON == null || mUserICON.bitmap != null)
                    && (mToastBar == null || mToastBar.bitmap != null)
                    && (mUnWinToastBar == null || mUnWinToastBar.bitmap != null))
            {
                // Example: the user icon and toast bar are set and the un-win bar never is. The
                // icon's message finds the toast bar still null and does nothing. The toast bar's
                // message then finds both filled and the un-win term true, and fires.
                mLoadFinished = true;
                Log.i(TAG, "### call onLoadFinish ###");
                mLoadLinstener.onLoadFinish();
            }
        }
    };

    /**
     * A raised updates flag is passed to markNeedUpdate once and then cleared, and the returned
     * request is kept for cancellation. On failure the background gets no fallback image: the
     * listener's onLoadFailed runs and a message is still posted, with bitmap left null.
     */
    private void asyncLoadBackground() throws Exception{
        if(mBackground != null) {
            if(mBackground.updates){
                mLoadManager.markNeedUpdate(mBackground.getUrl(), true);
                mBackground.updates = false;
            }
            mBackground.request = mLoadManager.loadImage(mBackground.getUrl(),
                    new LoadManager.DownloadImageLinstener() {
                        @Override
                        public void onDownloadSucceed(String url, Bitmap bitmap) {
                            Log.i(TAG, "### background download successed ###");
                            mBackground.bitmap = bitmap;
                            mHandler.sendEmptyMessage(BallsResourceManager.MSG_LOAD_BACKGROUND);
                        }

                        // A canceled download stores nothing and posts no message, so its bitmap
                        // stays null until the next asyncLoad.
                        @Override
                        public void onDownloadCanceled(String url) {

                        }

                        @Override
                        public void onDownloadFailed(String url) {
                            Log.w(TAG, "### background download failed ###");
                            mLoadLinstener.onLoadFailed();
                            mHandler.sendEmptyMessage(BallsResourceManager.MSG_LOAD_BACKGROUND);
                        }

                        @Override
                        public void onDownloadProgress(int progress) {

                        }
                    }, mBackground.imageWidth, mBackground.imageHeight, SOCKET_READ_TIME_OUT_10);
        }
    }

    /**
     * Cancels any outstanding request and drops the bitmap reference, so the getter returns null
     * afterwards.
     */
    private void releaseBackgroundImage() throws Exception{
        if(mBackground != null) {
            if (mBackground.request != null) {
                mLoadManager.cancelRequest(mBackground.request);
                mBackground.request = null;
            }

            if (mBackground.bitmap != null) {
                mBackground.bitmap = null;
            }
        }
    }

    /**
     * Same sequence as the other loaders, but with the 5000 timeout argument.
     */
    private void asyncLoadUserICON() throws Exception{
        if(mUserICON != null) {
            if(mUserICON.updates){
                mLoadManager.markNeedUpdate(mUserICON.getUrl(), true);
                mUserICON.updates = false;
            }

            mUserICON.request = mLoadManager.loadImage(mUserICON.getUrl(),
                    new LoadManager.DownloadImageLinstener() {
                        @Override
                        public void onDownloadSucceed(String url, Bitmap bitmap) {
                            Log.i(TAG, "### user icon download successed ###");
                            mUserICON.bitmap = bitmap;
                            mHandler.sendEmptyMessage(BallsResourceManager.MSG_LOAD_USERICON);
                        }

                        @Override
                        public void onDownloadCanceled(String url) {

                        }

                        @Override
                        public void onDownloadFailed(String url) {
                            Log.i(TAG, "### user icon download failed ###");
                            // On failure the bundled R.drawable.userimage is decoded instead, so
                            // the completion check never waits on a failed icon download.
                            mUserICON.bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.userimage);
                            mHandler.sendEmptyMessage(BallsResourceManager.MSG_LOAD_USERICON);
                        }

                        @Override
                        public void onDownloadProgress(int progress) {

                        }
                    }, mUserICON.imageWidth, mUserICON.imageHeight, SOCKET_READ_TIME_OUT_5);
        }
    }

    /**
     * Cancels the pending icon request and clears the bitmap, which makes mHandler wait for a
     * fresh icon on the next round.
     */
    private void releaseUserICON() throws Exception{
        if(mUserICON != null) {
            if (mUserICON.request != null) {
                mLoadManager.cancelRequest(mUserICON.request);
                mUserICON.request = null;
            }

            if (mUserICON.bitmap != null) {
                mUserICON.bitmap = null;
            }
        }
    }

    private void releaseUnWinToastBar() throws Exception{
        if(mUnWinToastBar != null) {
            if (mUnWinToastBar.request != null) {
                mLoadManager.cancelRequest(mUnWinToastBar.request);
                mUnWinToastBar.request = null;
            }

            if (mUnWinToastBar.bitmap != null) {
                mUnWinToastBar.bitmap = null;
            }
        }
    }

    private void asyncLoadToastBar() throws Exception{
        if(mToastBar != null) {
            if(mToastBar.updates){
                mLoadManager.markNeedUpdate(mToastBar.getUrl(), true);
                mToastBar.updates = false;
            }

            mToastBar.request = mLoadManager.loadImage(mToastBar.getUrl(),
                    new LoadManager.DownloadImageLinstener() {
                        @Override
                        public void onDownloadSucceed(String url, Bitmap bitmap) {
                            Log.i(TAG, "### toast bar download successed ###");
                            mToastBar.bitmap = bitmap;
                            mHandler.sendEmptyMessage(BallsResourceManager.MSG_LOAD_TOAST_BAR);
                        }

                        @Override
                        public void onDownloadCanceled(String url) {

                        }

                        @Override
                        public void onDownloadFailed(String url) {
                            Log.i(TAG, "### toast bar download failed ###");
                            // Falls back to the bundled R.drawable.award image, so a failed
                            // download still lets the completion check pass.
                            mToastBar.bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.award);
                            mHandler.sendEmptyMessage(BallsResourceManager.MSG_LOAD_TOAST_BAR);
                        }

                        @Override
                        public void onDownloadProgress(int progress) {

                        }
                    }, mToastBar.imageWidth, mToastBar.imageHeight, SOCKET_READ_TIME_OUT_10);
        }
    }

    private void asyncLoadUnWinToastBar() throws Exception{
        Log.d("GameView","prompt_unwin step 4 asyncLoadUnWinToastBar");
        if(mUnWinToastBar != null) {
            if(mUnWinToastBar.updates){
                mLoadManager.markNeedUpdate(mUnWinToastBar.getUrl(), true);
                mUnWinToastBar.updates = false;
            }

            mUnWinToastBar.request = mLoadManager.loadImage(mUnWinToastBar.getUrl(),
                    new LoadManager.DownloadImageLinstener() {
                        @Override
                        public void onDownloadSucceed(String url, Bitmap bitmap) {
                            Log.i(TAG, "### UnWintoast bar download successed ###");
                            mUnWinToastBar.bitmap = bitmap;
                            // Reuses MSG_LOAD_TOAST_BAR; because handleMessage does not branch on
                            // msg.what, this makes no difference to the completion check.
                            mHandler.sendEmptyMessage(BallsResourceManager.MSG_LOAD_TOAST_BAR);
                        }

                        @Override
                        public void onDownloadCanceled(String url) {

                        }

                        @Override
                        public void onDownloadFailed(String url) {
                            Log.i(TAG, "### UnWintoast bar download failed ###");

                            // Uses the same R.drawable.award fallback as the win toast bar.
                            mUnWinToastBar.bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.award);
                            mHandler.sendEmptyMessage(BallsResourceManager.MSG_LOAD_TOAST_BAR);
                        }

                        @Override
                        public void onDownloadProgress(int progress) {

                        }
                    }, mUnWinToastBar.imageWidth, mUnWinToastBar.imageHeight, SOCKET_READ_TIME_OUT_10);
        }
    }

    private void releaseToastBar() throws Exception{
        if(mToastBar != null) {
            if (mToastBar.request != null) {
                mLoadManager.cancelRequest(mToastBar.request);
                mToastBar.request = null;
            }

            if (mToastBar.bitmap != null) {
                mToastBar.bitmap = null;
            }
        }
    }

}
