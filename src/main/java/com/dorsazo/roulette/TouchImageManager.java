/*
 * Keeps one shared set of roulette screen images: background, disk, pointer, two lights, toast
 * background, toast bar and an optional no-win toast bar. Each image is an ItemData holding its
 * URL, target size, pending request and decoded bitmap. Callers register URLs and sizes with the
 * set...Url methods, set a LoadLinstener, then call asyncLoad, which cancels earlier requests,
 * clears old bitmaps and starts one LoadManager request per registered image. Each download
 * callback stores a bitmap, usually falling back to a bundled drawable on failure, and posts a
 * message so the Handler can check whether every required bitmap is present and call onLoadFinish.
 * URLs are remembered in the private "imageHistory" preferences so that a new or changed URL can
 * be flagged for a forced refresh on the next load.
 */
package com.dorsazo.roulette;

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

/**
 * Instances come only from getInstance. Every ItemData field starts null and is created by its
 * setter, so an image whose setter was never called is skipped by both the load and release
 * methods.
 */
public class TouchImageManager {

    static final String TAG = "ImageManager";
    private Context mContext;

    /**
     * Loaded and released like the other images, but the Handler's readiness check never looks at
     * it, so onLoadFinish can fire while this bitmap is still null.
     */
    private ItemData  mBackground = null;
    /**
     * The only image asyncLoad can keep between loads: when its flag is true, the disk is neither
     * released nor requested again.
     */
    private ItemData  mDisk = null;
    private ItemData  mPointe = null;
    private ItemData  mLightHot = null;
    private ItemData  mLightNone = null;
    private ItemData  mToastBackground = null;
    private ItemData  mToastBar = null;
    /**
     * Optional image: the readiness check waits for it only once setUnWinToastBarUrl has created
     * it.
     */
    private ItemData  mUnWinToastBar = null;
    private LoadManager mLoadManager = null;
    private LoadLinstener mLoadLinstener = null;
    private static TouchImageManager sSelf = null;
    /**
     * Passed as the last loadImage argument. The two light images and the toast background get the
     * 5000 value, and the other images get 10000.
     */
    private static final int SOCKET_READ_TIME_OUT_10 = 10000;
    private static final int SOCKET_READ_TIME_OUT_5 = 5000;
    /**
     * Used as Message.what by the download callbacks. The Handler only logs the value and runs the
     * same full readiness check for every message, and the no-win toast bar reuses
     * MSG_LOAD_TOAST_BAR.
     */
    public static final int MSG_LOAD_BACKGROUND = 1;
    public static final int MSG_LOAD_DISK = 2;
    public static final int MSG_LOAD_POINT = 3;
    public static final int MSG_LOAD_LIGHT_HOT =4;
    public static final int MSG_LOAD_LIGHT_NONE = 5;
    public static final int MSG_LOAD_USERICON = 6;
    public static final int MSG_LOAD_TOAST_BACKGROUND  = 7;
    public static final int MSG_LOAD_TOAST_BAR  = 8;


    /**
     * Copy of the last asyncLoad argument. True means the disk was kept from before, so the
     * Handler leaves mDisk out of its check; false means mDisk must exist and hold a bitmap.
     */
    private boolean isLoadDisk = false;
    /**
     * onLoadFinish comes from the Handler, while onLoadFailed is called directly by the background
     * and disk failure callbacks. Both are called without a null check on the listener.
     */
    public interface LoadLinstener{
        public void onLoadFinish();
        public void onLoadFailed();
    }

    /**
     * One image slot. mName doubles as its preference key, and updates records a new or changed
     * URL until the next load uses it. request and bitmap are the in-flight load and its result,
     * and the matching release method clears both.
     */
    class ItemData {
        private String mName;
        private String mUrl;
        private boolean updates;
        private Bitmap bitmap;
        private LoadManager.Request request;
        private int imageWidth;
        private int imageHeight;
        private int orientation;

        ItemData(String name) {
            mName = name;
        }

        /**
         * Persists the URL under mName and raises updates on the first URL ever seen for this name
         * or on a change. The comparison ignores case, so "A.png" after "a.png" does not count as
         * an update. A flag raised by an earlier call stays set until the load uses it. A null url
         * throws here once a URL is stored for this name.
         */
        public void setUrl(String url) {
            // mUrl is overwritten on every call, even when the stored URL matches and nothing is
            // written to preferences.
            mUrl = url;
            // Example: on the first run no entry exists, so the URL is stored and updates is set.
            // A later call with the same string leaves updates as it was. A switch from a.png to
            // b.png stores b.png and sets updates again.
            String oldurl = mSharedPreferences.getString(mName, null);
            Log.d(TAG, "new" + url);
            Log.d(TAG, "old" + oldurl);
            if (oldurl != null) {
                if (!url.equalsIgnoreCase(oldurl)) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit() ;
                    editor.putString(mName, url) ;
                    editor.commit() ;
                    updates = true;
                    // The exception is only handed to the log so that the caller's stack is
                    // printed; it is never thrown.
                    Log.e(mName, "updates = true", new RuntimeException()) ;
                }
            } else {
                SharedPreferences.Editor editor = mSharedPreferences.edit() ;
                editor.putString(mName, url) ;
                editor.commit() ;
                updates = true;
                Log.e(mName, "Editor updates = true", new RuntimeException()) ;
            }
        }

        public String getUrl() {
            return mUrl;
        }
    }

    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that
     * constructs the singleton. Each message re-runs the readiness check, so onLoadFinish fires
     * once for every message that arrives while all required bitmaps are set. For example, if the
     * pointer finishes last its message triggers the call, and a background arriving afterwards
     * triggers it again.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.i(TAG, "### get message handlerMessage " + msg.what + " ###");
            if (mDisk!= null) {
                Log.i(TAG, "### mDisk.bitmap" + String.valueOf(mDisk.bitmap) + " ###");
            }
            Log.i(TAG, "### mPointe.bitmap" +String.valueOf( mPointe.bitmap) + " ###");
            Log.i(TAG, "### mLightHot.bitmap" +String.valueOf( mLightHot.bitmap) + " ###");
            Log.i(TAG, "### mLightNone.bitmap" + String.valueOf(mLightNone.bitmap) + " ###");
            Log.i(TAG, "### mToastBackground.bitmap" + String.valueOf( mToastBackground.bitmap) + " ###");
            Log.i(TAG, "### mToastBar.bitmap" + String.valueOf(mToastBar.bitmap) + " ###");
            // The disk counts toward readiness only when this load requested it, that is, when the
            // asyncLoad flag was false.
            if (!isLoadDisk) {
                if (mDisk != null && mDisk.bitmap != null && mPointe.bitmap != null &&
                        mLightHot.bitmap != null && mLightNone.bitmap != null && mToastBackground.bitmap != null && mToastBar.bitmap != null && (mUnWinToastBar == null || mUnWinToastBar.bitmap != null)) {
                    Log.i(TAG, "### call onLoadFinish ###");
                    mLoadLinstener.onLoadFinish() ;
                }
            } else {
                // Same check without the disk, whose bitmap was kept from the previous load.
                if (mPointe.bitmap != null &&
                        mLightHot.bitmap != null && mLightNone.bitmap != null && mToastBackground.bitmap != null && mToastBar.bitmap != null && (mUnWinToastBar == null || mUnWinToastBar.bitmap != null)) {
                    Log.i(TAG, "### call onLoadFinish ###");
                    mLoadLinstener.onLoadFinish() ;
                }
            }
        }
    };

    private SharedPreferences mSharedPreferences;
    /**
     * The LoadManager and the imageHistory preferences are fetched once here and shared by every
     * ItemData.
     */
    private TouchImageManager(Context context) {
        mContext = context ;
        mLoadManager = LoadManager.getInstance(context);
        mSharedPreferences = mContext.getSharedPreferences("imageHistory", Context.MODE_PRIVATE);
    }

    /**
     * Double-checked creation, locked on DownloadManager.class. The application context is stored
     * instead of the caller's, and the context passed on later calls is ignored once the instance
     * exists.
     */
    public static TouchImageManager getInstance(Context context) {
        if (sSelf == null) {
            synchronized (DownloadManager.class) {
                if (sSelf == null) {
                    sSelf = new TouchImageManager(context.getApplicationContext());
                }
            }
        }
        return sSelf;
    }

    /**
     * Must be set before asyncLoad, because the Handler and the background and disk failure
     * callbacks call the listener directly.
     */
    public void setLoadLinstener(LoadLinstener linstener) {
        mLoadLinstener = linstener;
    }

    /**
     * Set download url 
     * @param url download url
     * @param width UI width to set
     * @param height UI height to set
     * @param orientation UI orientation
     */
    public void setBackgroundUrl(String url, int width, int height, int orientation) {
        // The item is created on first use and reused afterwards. A later call changes the URL and
        // size but keeps the current bitmap and request until the next release.
        if (mBackground == null) {
            mBackground = new ItemData("background");
        }
        mBackground.setUrl(url);
        mBackground.imageWidth = width;
        mBackground.imageHeight = height;
        mBackground.orientation = orientation;
    }

    /**
     * Set download url 
     * @param url download url
     * @param width UI width to set
     * @param height UI height to set
     */
    public void setDiskUrl(String url,  int width, int height) {
        if (mDisk == null) {
            mDisk = new ItemData("disk");
        }
        // The size is read only when asyncLoadDiskImage starts a request, so a change here takes
        // effect on the next asyncLoad.
        mDisk.setUrl(url);
        mDisk.imageWidth = width;
        mDisk.imageHeight = height;
    }

    /**
     * Set download url 
     * @param url download url
     * @param width UI width to set
     * @param height UI height to set
     */
    public void setPointeUrl(String url,  int width, int height) {
        if (mPointe== null) {
            mPointe = new ItemData("pointe");
        }
        mPointe.setUrl(url);
        mPointe.imageWidth = width;
        mPointe.imageHeight = height;
    }
    
    /**
     * Set download urls 
     * @param lightHotUrl download url of the hot light
     * @param lightNoneUrl download url of the unlit light
     * @param width UI width to set
     * @param height UI height to set
     */
    public void setLightUrl(String lightHotUrl,String lightNoneUrl, int width, int height) {
        // Both lights share one size but keep separate preference keys, so each URL is compared
        // and flagged on its own.
        if (mLightHot== null) {
            mLightHot = new ItemData("lightHot");
        }
        mLightHot.setUrl(lightHotUrl);
        mLightHot.imageWidth = width;
        mLightHot.imageHeight = height;
        if (mLightNone== null) {
            mLightNone = new ItemData("lightNone");
        }
        mLightNone.setUrl(lightNoneUrl);
        mLightNone.imageWidth = width;
        mLightNone.imageHeight = height;
    }

    public void setToastBackgroundUrl(String url, int width, int height, int orientation) {
        if (mToastBackground == null) {
            // The preference key is spelled tost_background. A different key would make the next
            // setUrl find no stored URL and flag an update.
            mToastBackground = new ItemData("tost_background");
        }
        mToastBackground.setUrl(url);
        mToastBackground.imageWidth = width;
        mToastBackground.imageHeight = height;
        mToastBackground.orientation = orientation;
    }

    public void setToastBarUrl(String url, int width, int height) {
        if (mToastBar== null) {
            mToastBar = new ItemData("tost_bar");
        }
        mToastBar.setUrl(url);
        mToastBar.imageWidth = width;
        mToastBar.imageHeight = height;
    }

    public void setUnWinToastBarUrl(String url, int width, int height) {
        if (mUnWinToastBar== null) {
            // Once this runs, the no-win toast bar becomes part of every later readiness check.
            mUnWinToastBar = new ItemData("unwintost_bar");
        }
        Log.d("GameView", "prompt_unwin step 3 url:" + url);
        mUnWinToastBar.setUrl(url);
        mUnWinToastBar.imageWidth = width;
        mUnWinToastBar.imageHeight = height;
    }

    /**
     * start a new asynchronous load,
     * if there are uncompleted loading,
     * all of those will be released first. 
     * @param isneedDownLoadDisk  true to keep the current disk image and skip loading it
     */
    public void asyncLoad(boolean isneedDownLoadDisk) {
        // The flag is stored before any request starts, because the Handler reads it when the
        // download callbacks post their messages.
        isLoadDisk = isneedDownLoadDisk;
        // Release runs before the new requests, so earlier requests are cancelled and stale
        // bitmaps cleared. With the flag true, the disk keeps both its bitmap and its request.
        releaseAll(isLoadDisk);
        if (!isneedDownLoadDisk) {
            try {
                // Each load sits in its own try block, so an exception for one image still lets
                // the rest start.
                asyncLoadDiskImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only the non-disk loads run under the instance lock; the disk request above starts
        // outside it.
        synchronized (this) {
            try {
                asyncLoadBackground();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                asyncLoadPointImage();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                asyncLoadLightNoneImage();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                asyncLoadLightHotImage();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                asyncLoadToastBar();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                asyncLoadUnWinToastBar();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                asyncLoadToastBackground();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * release the data loaded
     * and stop the asynchronous loading if there are any.
     */
    public void releaseAll(boolean isneedDownLoadDisk) {
        // Takes the same instance lock that asyncLoad holds for its non-disk loads.
        synchronized (this) {
            try {
                releaseBackgroundImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // When the flag is true the disk slot is left as it is, which matches asyncLoad
            // skipping its reload.
            if (!isneedDownLoadDisk) {
                try {
                    releaseDiskImage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }



            try {
                releasePointImage();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                releaseLightHotImage();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                releaseLightNoneImage();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                releaseToastBackground();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                releaseUnWinToastBar();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                releaseToastBar();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * If loading has not finished, return null.
     * @return return background Bitmap
     */
    public Bitmap getBackgroundBitamp() {
        // Returns null before the setter has created the item, while its load is pending, and
        // after a release.
        if (mBackground != null) {
            return mBackground.bitmap;
        }
        return null;
    }

    /**
     * If loading has not finished, return null.
     * @return return disk Bitmap
     */
    public Bitmap getDiskBitmap() {
        if (mDisk != null) {
            return mDisk.bitmap;
        }
        return null;
    }

    /**
     * If loading has not finished, return null.
     * @return return pointe Bitmap
     */
    public Bitmap getPointBitmap() {
        if (mPointe != null) {
            return mPointe.bitmap;
        }
        return null;
    }
    
    /**
     * If loading has not finished, return null.
     * @return return light Hot Bitmap
     */
    public Bitmap getLightHotBitmap() {
        if (mLightHot != null) {
            return mLightHot.bitmap;
        }
        return null;
    }
    
    /**
     * If loading has not finished, return null.
     * @return return light None Bitmap
     */
    public Bitmap getLightNoneBitmap() {
        if (mLightNone != null) {
            return mLightNone.bitmap;
        }
        return null;
    }

    /**
     * Unlike the getters above, this has no null check, so setToastBackgroundUrl must have run
     * first or it throws NullPointerException.
     */
    public Bitmap getToastBackgroundBitmap() {
        return mToastBackground.bitmap;
    }

    /**
     * Requires a prior setToastBarUrl call, for the same reason as the getter above.
     */
    public Bitmap getToastBarBitmap() {
        return mToastBar.bitmap;
    }

    /**
     * Requires a prior setUnWinToastBarUrl call; the item is optional, so this can be reached
     * while it is still null.
     */
    public Bitmap getUnWinToastBarBitmap() {
        return mUnWinToastBar.bitmap;
    }

    /**
     * A pending URL change is passed to markNeedUpdate just before the request, and the flag is
     * cleared so each change is sent only once. The background has no bundled fallback: on failure
     * its bitmap stays null, the listener gets onLoadFailed, and a message is still posted so the
     * Handler rechecks readiness.
     */
    private void asyncLoadBackground() throws Exception {
        if (mBackground != null) {
            if (mBackground.updates) {
                mLoadManager.markNeedUpdate(mBackground.getUrl(), true) ;
                mBackground.updates = false;
            }
            mBackground.request = mLoadManager.loadImage(mBackground.getUrl(), new LoadManager.DownloadImageLinstener() {

                @Override
                public void onDownloadSucceed(String url, Bitmap bitmap) {
                    Log.i(TAG, "### background download successed ###");
                     // The bitmap is stored before the message is posted, so the Handler's check
                     // already sees it.
                     mBackground.bitmap = bitmap ;
                     mHandler.sendEmptyMessage(MSG_LOAD_BACKGROUND);
                }

                @Override
                public void onDownloadProgress(int progress) {
                    
                }

                @Override
                public void onDownloadFailed(String url) {
                    Log.w(TAG, "### background download failed ###");
                    mLoadLinstener.onLoadFailed() ;
                    mHandler.sendEmptyMessage(MSG_LOAD_BACKGROUND);
                }
                
                @Override
                public void onDownloadCanceled(String url) {
                    
                }
            }, mBackground.imageWidth, mBackground.imageHeight, SOCKET_READ_TIME_OUT_10) ;
        }
    }
    
    /**
     * Cancels any pending request and drops the bitmap reference; the bitmap itself is not
     * recycled here.
     */
    private void releaseBackgroundImage() throws Exception {
        if (mBackground != null) {
            if (mBackground.request != null) {
                mLoadManager.cancelRequest(mBackground.request) ;
                mBackground.request = null;
            }
            
            if (mBackground.bitmap != null) {
                mBackground.bitmap = null;
            }
        }
    }

    /**
     * On failure the disk falls back to the bundled yuan_red drawable, so readiness can still be
     * reached. onLoadFailed also informs the listener, and isDiskLoadFailed records the failure.
     */
    private void asyncLoadDiskImage() throws Exception {
        if (mDisk != null) {
            if (mDisk.updates) {
                mLoadManager.markNeedUpdate(mDisk.getUrl(), true) ;
                mDisk.updates = false;
            }
            mDisk.request = mLoadManager.loadImage(mDisk.getUrl(), new LoadManager.DownloadImageLinstener() {

                @Override
                public void onDownloadSucceed(String url, Bitmap bitmap) {
                    Log.i(TAG, "### disk download successed ###");
                    mDisk.bitmap = bitmap ;
                    mHandler.sendEmptyMessage(MSG_LOAD_DISK);
                }

                @Override
                public void onDownloadProgress(int progress) {
                    
                }

                @Override
                public void onDownloadFailed(String url) {
                    Log.w(TAG, "### disk download failed ###");
                    
                    mDisk.bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.yuan_red) ;
                    mLoadLinstener.onLoadFailed() ;
                    isDiskLoadFailed = true;
                    mHandler.sendEmptyMessage(MSG_LOAD_DISK);
                }

                @Override
                public void onDownloadCanceled(String url) {
                    
                }
            }, mDisk.imageWidth, mDisk.imageHeight, SOCKET_READ_TIME_OUT_10) ;
        }
    }
    /**
     * Set by the disk failure callback. Nothing in this class clears it, including release and a
     * new asyncLoad.
     */
    boolean isDiskLoadFailed = false;
    /**
     * Skipped by releaseAll when its flag is true, so a kept disk survives a reload.
     */
    private void releaseDiskImage() throws Exception {
        if (mDisk != null) {
            if (mDisk.request != null) {
                mLoadManager.cancelRequest(mDisk.request) ;
                mDisk.request = null;
            }
            
            if (mDisk.bitmap != null) {
                mDisk.bitmap = null;
            }
        }
    }

    /**
     * On failure the pointer falls back to the cricle3 drawable without notifying the listener, so
     * callers see only a finished load.
     */
    private void asyncLoadPointImage() throws Exception {
        if (mPointe != null) {
            if (mPointe.updates) {
                mLoadManager.markNeedUpdate(mPointe.getUrl(), true) ;
                mPointe.updates = false;
            }
            mPointe.request = mLoadManager.loadImage(mPointe.getUrl(), new LoadManager.DownloadImageLinstener() {

                @Override
                public void onDownloadSucceed(String url, Bitmap bitmap) {
                    Log.i(TAG, "### pointe download successed ###");
                    mPointe.bitmap = bitmap ;
                    mHandler.sendEmptyMessage(MSG_LOAD_POINT);
                }

                @Override
                public void onDownloadProgress(int progress) {
                    
                }

                @Override
                public void onDownloadFailed(String url) {
                    Log.w(TAG, "### pointe download failed ###");
                    mPointe.bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.cricle3) ;
                    mHandler.sendEmptyMessage(MSG_LOAD_POINT);
                }

                @Override
                public void onDownloadCanceled(String url) {
                    
                }
            }, mPointe.imageWidth, mPointe.imageHeight, SOCKET_READ_TIME_OUT_10) ;
        }
    }
    /**
     * Clears the pointer slot; until it loads again, the Handler's check fails and getPointBitmap
     * returns null.
     */
    private void releasePointImage() throws Exception {
        if (mPointe != null) {
            if (mPointe.request != null) {
                mLoadManager.cancelRequest(mPointe.request) ;
                mPointe.request = null;
            }
            
            if (mPointe.bitmap != null) {
                mPointe.bitmap = null;
            }
        }
    }
    
    /**
     * Uses the 5000 timeout value, and on failure falls back to light_h without notifying the
     * listener.
     */
    private void asyncLoadLightHotImage() throws Exception {
        if (mLightHot != null) {
            if (mLightHot.updates) {
                mLoadManager.markNeedUpdate(mLightHot.getUrl(), true) ;
                mLightHot.updates = false;
            }
            mLightHot.request = mLoadManager.loadImage(mLightHot.getUrl(), new LoadManager.DownloadImageLinstener() {

                @Override
                public void onDownloadSucceed(String url, Bitmap bitmap) {
                    Log.i(TAG, "### light hot download successed ###");
                    mLightHot.bitmap = bitmap ;
                    mHandler.sendEmptyMessage(MSG_LOAD_LIGHT_HOT);
                }

                @Override
                public void onDownloadProgress(int progress) {
                    
                }

                @Override
                public void onDownloadFailed(String url) {
                    Log.w(TAG, "### loght hot download failed ###");
                    mLightHot.bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.light_h) ;
                    mHandler.sendEmptyMessage(MSG_LOAD_LIGHT_HOT);
                }

                @Override
                public void onDownloadCanceled(String url) {
                    
                }
            }, mLightHot.imageWidth, mLightHot.imageHeight, SOCKET_READ_TIME_OUT_5) ;
        }
    }
    
    /**
     * Clears the hot light slot so the readiness check waits for its next load.
     */
    private void releaseLightHotImage() throws Exception {
        if (mLightHot != null) {
            if (mLightHot.request != null) {
                mLoadManager.cancelRequest(mLightHot.request) ;
                mLightHot.request = null;
            }
            
            if (mLightHot.bitmap != null) {
                mLightHot.bitmap = null;
            }
        }
    }
    
    /**
     * Uses the 5000 timeout value. On failure it falls back to light_n with no log line and no
     * listener call.
     */
    private void asyncLoadLightNoneImage() throws Exception {
        if (mLightNone != null) {
            if (mLightNone.updates) {
                mLoadManager.markNeedUpdate(mLightNone.getUrl(), true) ;
                mLightNone.updates = false;
            }
            mLightNone.request = mLoadManager.loadImage(mLightNone.getUrl(), new LoadManager.DownloadImageLinstener() {

                @Override
                public void onDownloadSucceed(String url, Bitmap bitmap) {
                    Log.i(TAG, "### light none download successed ###");
                    mLightNone.bitmap = bitmap ;
                    mHandler.sendEmptyMessage(MSG_LOAD_LIGHT_NONE);
                }

                @Override
                public void onDownloadProgress(int progress) {
                    
                }

                @Override
                public void onDownloadFailed(String url) {
                    mLightNone.bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.light_n) ;
                    mHandler.sendEmptyMessage(MSG_LOAD_LIGHT_NONE);
                }

                @Override
                public void onDownloadCanceled(String url) {
                    
                }
            }, mLightNone.imageWidth, mLightNone.imageHeight, SOCKET_READ_TIME_OUT_5) ;
        }
    }
    /**
     * Clears the unlit light slot so the readiness check waits for its next load.
     */
    private void releaseLightNoneImage() throws Exception {
        if (mLightNone != null) {
            if (mLightNone.request != null) {
                mLoadManager.cancelRequest(mLightNone.request) ;
                mLightNone.request = null;
            }
            
            if (mLightNone.bitmap != null) {
                mLightNone.bitmap = null;
            }
        }
    }

    /**
     * Uses the 5000 timeout value, and on failure falls back to zhuanquan from the roulettegame R
     * class rather than the imported hotwindgame one.
     */
    private void asyncLoadToastBackground() throws Exception {
        if (mToastBackground != null) {
            if (mToastBackground.updates) {
                mLoadManager.markNeedUpdate(mToastBackground.getUrl(), true) ;
                mToastBackground.updates = false;
            }
            mToastBackground.request = mLoadManager.loadImage(mToastBackground.getUrl(), new LoadManager.DownloadImageLinstener() {

                @Override
                public void onDownloadSucceed(String url, Bitmap bitmap) {
                    Log.i(TAG, "### toast background download successed ###");
                    mToastBackground.bitmap = bitmap ;
                    mHandler.sendEmptyMessage(MSG_LOAD_TOAST_BACKGROUND);
                }

                @Override
                public void onDownloadProgress(int progress) {

                }

                @Override
                public void onDownloadFailed(String url) {
                    Log.i(TAG, "### toast background download failed ###");
                    mToastBackground.bitmap = BitmapFactory.decodeResource(mContext.getResources(), com.dorsazo.roulettegame.R.drawable.zhuanquan) ;
                    mHandler.sendEmptyMessage(MSG_LOAD_TOAST_BACKGROUND);
                }

                @Override
                public void onDownloadCanceled(String url) {

                }
            }, mToastBackground.imageWidth, mToastBackground.imageHeight, SOCKET_READ_TIME_OUT_5) ;
        }
    }
    /**
     * Clears the toast background slot so the readiness check waits for its next load.
     */
    private void releaseToastBackground() throws Exception {
        if (mToastBackground != null) {
            if (mToastBackground.request != null) {
                mLoadManager.cancelRequest(mToastBackground.request) ;
                mToastBackground.request = null;
            }

            if (mToastBackground.bitmap != null) {
                mToastBackground.bitmap = null;
            }
        }
    }

    /**
     * Uses the 10000 timeout value, and on failure falls back to the award drawable without
     * notifying the listener.
     */
    private void asyncLoadToastBar() throws Exception {
        if (mToastBar != null) {
            if (mToastBar.updates) {
                mLoadManager.markNeedUpdate(mToastBar.getUrl(), true) ;
                mToastBar.updates = false;
            }
            mToastBar.request = mLoadManager.loadImage(mToastBar.getUrl(), new LoadManager.DownloadImageLinstener() {

                @Override
                public void onDownloadSucceed(String url, Bitmap bitmap) {
                    Log.i(TAG, "### toast bar download successed ###");
                    mToastBar.bitmap = bitmap ;
                    mHandler.sendEmptyMessage(MSG_LOAD_TOAST_BAR);
                }

                @Override
                public void onDownloadProgress(int progress) {

                }

                @Override
                public void onDownloadFailed(String url) {
                    Log.i(TAG, "### toast bar download failed ###");
                    mToastBar.bitmap = BitmapFactory.decodeResource(mContext.getResources(), com.dorsazo.roulettegame.R.drawable.award) ;
                    mHandler.sendEmptyMessage(MSG_LOAD_TOAST_BAR);
                }

                @Override
                public void onDownloadCanceled(String url) {

                }
            }, mToastBar.imageWidth, mToastBar.imageHeight, SOCKET_READ_TIME_OUT_10) ;
        }
    }

    /**
     * Shares the award fallback and MSG_LOAD_TOAST_BAR with the toast bar. The message value makes
     * no difference, because the Handler runs the same check for every message.
     */
    private void asyncLoadUnWinToastBar() throws Exception {
        Log.d("GameView", "prompt_unwin step 4 asyncLoadUnWinToastBar");
        if (mUnWinToastBar != null) {
            if (mUnWinToastBar.updates) {
                mLoadManager.markNeedUpdate(mUnWinToastBar.getUrl(), true) ;
                mUnWinToastBar.updates = false;
            }
            mUnWinToastBar.request = mLoadManager.loadImage(mUnWinToastBar.getUrl(), new LoadManager.DownloadImageLinstener() {

                @Override
                public void onDownloadSucceed(String url, Bitmap bitmap) {
                    Log.i(TAG, "### UnWintoast bar download successed ###");
                    mUnWinToastBar.bitmap = bitmap ;
                    mHandler.sendEmptyMessage(MSG_LOAD_TOAST_BAR);
                }

                @Override
                public void onDownloadProgress(int progress) {

                }

                @Override
                public void onDownloadFailed(String url) {
                    Log.i(TAG, "### UnWintoast bar download failed ###");
                    mUnWinToastBar.bitmap = BitmapFactory.decodeResource(mContext.getResources(), com.dorsazo.roulettegame.R.drawable.award) ;
                    mHandler.sendEmptyMessage(MSG_LOAD_TOAST_BAR);
                }

                @Override
                public void onDownloadCanceled(String url) {

                }
            }, mUnWinToastBar.imageWidth, mUnWinToastBar.imageHeight, SOCKET_READ_TIME_OUT_10) ;
        }
    }

    /**
     * Clears the toast bar slot, which is always part of the readiness check, so the check fails
     * until the bar loads again.
     */
    private void releaseToastBar() throws Exception {
        if (mToastBar != null) {
            if (mToastBar.request != null) {
                mLoadManager.cancelRequest(mToastBar.request) ;
                mToastBar.request = null;
            }

            if (mToastBar.bitmap != null) {
                mToastBar.bitmap = null;
            }
        }
    }

    /**
     * Clears the optional no-win slot. The item itself stays, so the readiness check still waits
     * for it on the next load.
     */
    private void releaseUnWinToastBar() throws Exception {
        if (mUnWinToastBar != null) {
            if (mUnWinToastBar.request != null) {
                mLoadManager.cancelRequest(mUnWinToastBar.request) ;
                mUnWinToastBar.request = null;
            }

            if (mUnWinToastBar.bitmap != null) {
                mUnWinToastBar.bitmap = null;
            }
        }
    }
}
