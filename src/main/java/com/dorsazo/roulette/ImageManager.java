/*
 * Keeps one process-wide set of roulette-screen images, each fetched from a URL through
 * LoadManager and, for every image except the background, replaced by a bundled drawable when its
 * download fails. Callers first call the set...Url methods, which create one ItemData per image
 * and record in SharedPreferences whether its URL changed since the last run. asyncLoad then
 * cancels and clears everything, starts one request per configured image, and asks for a refresh
 * first where the URL changed. Each download callback stores its bitmap and posts a message to
 * mHandler, which re-checks whether the required bitmaps are all present and then calls the
 * listener's onLoadFinish. The getters return whatever bitmap an item holds at that moment, which
 * is null while a load is pending or after releaseAll.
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

import java.util.ArrayList;

public class ImageManager {
    final static String TAG  = "ImageManager";

    /**
     * Values for Message.what posted by the download callbacks. The handler only logs them and
     * re-checks every item on each message, so the value never changes the outcome.
     * MSG_LOAD_TOAST_BAR is posted by both toast-bar loads.
     */
    public final static int MSG_LOAD_BACKGROUND = 1;
    public final static int MSG_LOAD_DISK = 2;
    public final static int MSG_LOAD_POINT = 3;
    public final static int MSG_LOAD_LIGHT_HOT = 4;
    public final static int MSG_LOAD_LIGHT_NONE = 5;
    public final static int MSG_LOAD_USERICON = 6;
    public final static int MSG_LOAD_TOAST_BACKGROUND = 7;
    public final static int MSG_LOAD_TOAST_BAR = 8;
    public final static int MSG_LOAD_DIVIDER_LINE = 9;
    /**
     * Passed as the last argument of LoadManager.loadImage. The 10000 value goes to the
     * background, disk, pointe, both toast bars and the divider line; the 5000 value goes to both
     * lights, the user icon and the toast background.
     */
    private final static int SOCKET_READ_TIME_OUT_10 = 10000;
    private final static int SOCKET_READ_TIME_OUT_5 = 5000;

    private LoadManager mLoadManager = null;
    private Context mContext;
    private LoadLinstener mLoadLinstener = null;
    private SharedPreferences mSharedPreferences;
    /**
     * Copied from asyncLoad's argument. True means the disk image is kept from an earlier load, so
     * the handler leaves mDisk out of its completeness check.
     */
    private boolean isLoadDisk = false;

    private ImageManager(Context context) {
        mContext = context;
        mLoadManager = LoadManager.getInstance(context);
        // Each image's last URL is stored under its item name in the private "imageHistory"
        // preferences file, which lets ItemData.setUrl detect a changed URL even across process
        // restarts.
        mSharedPreferences = mContext.getSharedPreferences("imageHistory", mContext.MODE_PRIVATE);

        arrayList.add(mBackground);
        arrayList.add(mDisk);
        arrayList.add(mPointe);
        arrayList.add(mLightHot);
        arrayList.add(mLightNone);
        arrayList.add(mUserICON);
        arrayList.add(mToastBackground);
        arrayList.add(mToastBar);
        arrayList.add(mUnWinToastBar);
        arrayList.add(mDivide_line);
    }

    private static ImageManager sSelf;
    /**
     * Creates the instance on the first call only and keeps the application context rather than
     * the caller's; the context passed on later calls is ignored. mHandler is built during this
     * construction, so it binds to the Looper of the thread that makes the first call, and that
     * thread must have a Looper or the Handler constructor throws.
     */
    public static ImageManager getInstance(Context context) {
        if (sSelf == null) {
            synchronized (DownloadManager.class) {
                if (sSelf == null) {
                    sSelf = new ImageManager(context.getApplicationContext());
                }
            }
        }
        return sSelf;
    }

    /**
     * onLoadFailed is called only from the background and disk failure paths. onLoadFinish may
     * fire more than once per asyncLoad: once for every handler message that arrives after the
     * required bitmaps are all present.
     */
    public interface LoadLinstener {
        public void onLoadFinish();
        public void onLoadFailed();
    }

    /**
     * Per-image state: the preference key, the current URL, the in-flight request handle, the
     * bitmap, and the size passed to loadImage. The updates flag is raised by setUrl and then
     * consumed and cleared by the matching asyncLoad method.
     */
    class ItemData {
        private String mName;
        private String mUrl;
        private LoadManager.Request request;
        private Bitmap bitmap;
        private int imageWidth;
        private int imageHeight;
        private boolean updates;
        private int orientation;

        /**
         * mName is the SharedPreferences key. Changing a name that a setter passes here makes the
         * next setUrl find no stored value and treat its URL as new.
         */
        ItemData(String name) {
            mName = name;
        }

        /**
         * Sets updates only when the URL is new or changed, and persists it at once with a
         * synchronous commit. A flag raised by an earlier call stays set until the load uses it.
         * url must be non-null once a previous value is stored, because it is dereferenced for the
         * comparison.
         */
        public void setUrl(String url) {
            mUrl = url;
            String temp = mSharedPreferences.getString(mName, null);
            Log.d(TAG,"new" + url);
            Log.d(TAG,"old" + temp);
            if(temp != null) {
                if(!url.equalsIgnoreCase(temp)) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putString(mName, url);
                    editor.commit();
                    updates = true;
                }
            } else {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString(mName, url);
                editor.commit();
                updates = true;
            }
        }

        public String getUrl() {
            return mUrl;
        }
    }

    ArrayList<ItemData> arrayList = new ArrayList<ItemData>();

    /**
     * Must be set before any download completes, because the handler and the background and disk
     * failure paths call the listener without a null check.
     */
    public void setLoadLinstener(LoadLinstener linstener) {
        mLoadLinstener = linstener;
    }

    private ItemData mBackground = null;
    private ItemData mDisk = null;
    private ItemData mPointe = null;
    private ItemData mLightHot = null;
    private ItemData mLightNone = null;
    private ItemData mUserICON = null;
    private ItemData mToastBackground = null;
    private ItemData mToastBar = null;
    private ItemData mUnWinToastBar = null;
    private ItemData mDivide_line = null;

    /**
     * The ItemData is created on the first call and reused on later ones, so a repeat call only
     * replaces the URL, size and orientation. Call this before asyncLoad: changing the URL
     * afterwards does not start a new request. Width and height become the size arguments of this
     * item's loadImage call.
     */
    public void setBackgroundUrl(String url, int width, int height, int orientation) {
        if (mBackground == null) {
            mBackground = new ItemData("background");
        }
        mBackground.setUrl(url);
        mBackground.imageWidth = width;
        mBackground.imageHeight = height;
        mBackground.orientation = orientation;
    }

    public void setDiskUrl(String url, int width, int height) {
        if (mDisk == null) {
            mDisk = new ItemData("disk");
        }
        mDisk.setUrl(url);
        mDisk.imageWidth = width;
        mDisk.imageHeight = height;
    }

    public void setPointeUrl(String url, int width, int height) {
        if (mPointe == null) {
            mPointe = new ItemData("pointe");
        }
        mPointe.setUrl(url);
        mPointe.imageWidth = width;
        mPointe.imageHeight = height;
    }

    /**
     * Both light items share one size. Calling this at all switches the handler into the branch
     * that requires both light bitmaps, because that branch is chosen by mLightHot being non-null.
     */
    public void setLightUrl(String urlHot, String urlNone, int width, int height) {
        if (mLightHot == null) {
            mLightHot = new ItemData("lightHot");
        }
        mLightHot.setUrl(urlHot);
        mLightHot.imageWidth = width;
        mLightHot.imageHeight = height;

        if (mLightNone == null) {
            mLightNone = new ItemData("lightNone");
        }
        mLightNone.setUrl(urlNone);
        mLightNone.imageWidth = width;
        mLightNone.imageHeight = height;
    }

    public void setUserICONUrl(String url, int width, int height) {
        if (mUserICON == null) {
            mUserICON = new ItemData("userICON");
        }
        mUserICON.setUrl(url);
        mUserICON.imageWidth = width;
        mUserICON.imageHeight = height;
    }

    public void setToastBackgroundUrl(String url, int width, int height, int orientation) {
        if (mToastBackground == null) {
            mToastBackground = new ItemData("tost_background");
        }
        mToastBackground.setUrl(url);
        mToastBackground.imageWidth = width;
        mToastBackground.imageHeight = height;
        mToastBackground.orientation = orientation;
    }

    public void setToastBarUrl(String url, int width, int height) {
        if (mToastBar == null) {
            mToastBar = new ItemData("tost_bar");
        }
        mToastBar.setUrl(url);
        mToastBar.imageWidth = width;
        mToastBar.imageHeight = height;
    }

    /**
     * The unwin bar is optional. Until this has been called, mUnWinToastBar stays null and the
     * handler's check accepts that as complete.
     */
    public void setUnWinToastBarUrl(String url, int width, int height) {
        if (mUnWinToastBar == null) {
            mUnWinToastBar = new ItemData("unwintost_bar");
        }
        Log.d("GameView","prompt_unwin step 3 url:" + url);
        mUnWinToastBar.setUrl(url);
        mUnWinToastBar.imageWidth = width;
        mUnWinToastBar.imageHeight = height;
    }

    /**
     * The divider line, like the background, is loaded but never checked by the handler, so it
     * neither holds back onLoadFinish nor is guaranteed to be present when it fires.
     */
    public void setmDivide_lineUrl(String url, int width, int height) {
        if (mDivide_line == null) {
            mDivide_line = new ItemData("mDivide_line");
        }
        Log.d("GameView","mDivide_line step 3 url:" + url);
        mDivide_line.setUrl(url);
        mDivide_line.imageWidth = width;
        mDivide_line.imageHeight = height;
    }

    /**
     * Starts a full reload. With isDisk true, the current disk bitmap and request are left alone:
     * releaseAll skips the disk, no new disk load starts, and isLoadDisk makes the handler stop
     * requiring it. For example, asyncLoad(true) after a finished asyncLoad(false) clears and
     * refetches every other image, while getDiskBitmap keeps returning the old bitmap.
     */
    public void asyncLoad(boolean isDisk) {
        isLoadDisk = isDisk;
        releaseAll(isDisk);
        if(!isDisk) {
            // Each load start sits in its own try, so an exception thrown while starting one
            // request does not stop the requests after it.
            try {
                asyncLoadDiskImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This is the same lock that releaseAll takes, so a releaseAll from another thread cannot
        // interleave with these load starts. The order here only sets which request starts first;
        // completion order depends on the downloads themselves.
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
                asyncLoadDividerLine();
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


            try {
                asyncLoadUserICON();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Cancels each in-flight request and drops each bitmap reference. URLs, sizes and updates
     * flags are left untouched so that a later asyncLoad can reuse them. Bitmaps are set to null,
     * not recycled. Each step has its own try, so a failure in one does not skip the rest.
     */
    public void releaseAll(boolean isDisk) {
        synchronized (this) {
            try {
                releaseBackgroundImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(!isDisk) {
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
                releaseUserICON();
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

            try {
                releaseDividerLine();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Returns null before setBackgroundUrl has run, while the load is pending, after releaseAll,
     * and after a failed background download, because that failure path installs no fallback.
     */
    public Bitmap getBackgroundBitamp() {
        if (mBackground != null) {
            return mBackground.bitmap;
        }
        return null;
    }

    public Bitmap getDiskBitmap() {
        if (mDisk != null) {
            return mDisk.bitmap;
        }
        return null;
    }

    public Bitmap getPointBitmap() {
        if (mPointe != null) {
            return mPointe.bitmap;
        }
        return null;
    }

    public Bitmap getLightHotBitmap() {
        if (mLightHot == null) {
            return null;
        }
        return mLightHot.bitmap;
    }

    public Bitmap getLightNoneBitmap() {
        if (mLightNone != null) {
            return mLightNone.bitmap;
        }
        return null;
    }

    public Bitmap getUserICONBitmap() {
        if (mUserICON != null) {
            return mUserICON.bitmap;
        }
        return null;
    }

    /**
     * Unlike the getters above, this one reads the field without a null check, so
     * setToastBackgroundUrl must have been called first.
     */
    public Bitmap getToastBackgroundBitmap() {
        return mToastBackground.bitmap;
    }

    /**
     * Reads the field without a null check, so setToastBarUrl must have been called first.
     */
    public Bitmap getToastBarBitmap() {
        return mToastBar.bitmap;
    }

    /**
     * Reads the field without a null check. Although the handler treats the unwin bar as optional,
     * this getter needs setUnWinToastBarUrl to have run.
     */
    public Bitmap getUnWinToastBarBitmap() {
        return mUnWinToastBar.bitmap;
    }

    /**
     * Reads the field without a null check, so setmDivide_lineUrl must have been called first.
     */
    public Bitmap getDivideLine(){
        return mDivide_line.bitmap;
    }

    /**
     * Set to true by the disk failure path. Nothing in this class resets it or reads it.
     */
    boolean isDiskLoadFailed = false;

    /**
     * Runs on the Looper of the thread that constructed the instance, so the completeness check
     * and onLoadFinish run there whichever thread the download callbacks use.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "### get message handlerMessage "+msg.what+" ###");
            if(mDisk != null) {
                Log.i(TAG, "### mDisk.bitmap" + mDisk.bitmap + " ###");
            }
            // These logs dereference mPointe, mUserICON, mToastBackground and mToastBar directly.
            // Those four setters must therefore have run before any download finishes, including
            // one they are unrelated to, such as the background.
            Log.i(TAG, "### mPointe.bitmap" + mPointe.bitmap + " ###");
            Log.i(TAG, "### mUserICON.bitmap" + mUserICON.bitmap + " ###");
            Log.i(TAG, "### mToastBackground.bitmap" + mToastBackground.bitmap + " ###");
            Log.i(TAG, "### mToastBar.bitmap" + mToastBar.bitmap + " ###");
            // Four cases: with or without the light images, crossed with disk reloaded or kept.
            // For example, with the lights and unwin bar set and isLoadDisk false, the check needs
            // eight bitmaps: disk, pointe, both lights, user icon, toast background, toast bar and
            // unwin bar.
            if (mLightHot != null) {
                if(!isLoadDisk) {
                    // mDisk is read without a null check here, so setDiskUrl must have run before
                    // asyncLoad(false). A failed disk download still passes this check, because
                    // its failure path installs a fallback bitmap before posting.
                    if(mDisk.bitmap != null && mPointe.bitmap != null  && mLightHot.bitmap != null && mLightNone.bitmap != null &&
                            mUserICON.bitmap != null && mToastBackground.bitmap != null && mToastBar.bitmap != null && (mUnWinToastBar == null || mUnWinToastBar.bitmap != null)) {
                        Log.i(TAG, "### call onLoadFinish ###");
                        // The background and divider line are not part of the condition. Each of
                        // their messages that arrives after the others have completed calls
                        // onLoadFinish again.
                        mLoadLinstener.onLoadFinish();
                    }
                } else {
                    // The disk is left out because asyncLoad(true) kept the earlier disk bitmap
                    // and started no disk request.
                    if( mPointe.bitmap != null  && mLightHot.bitmap != null && mLightNone.bitmap != null &&
                            mUserICON.bitmap != null && mToastBackground.bitmap != null && mToastBar.bitmap != null && (mUnWinToastBar == null || mUnWinToastBar.bitmap != null)) {
                        Log.i(TAG, "### call onLoadFinish ###");
                        mLoadLinstener.onLoadFinish();
                    }
                }

            } else {
                // The same conditions as above, minus both lights, for when setLightUrl has never
                // been called.
                if(!isLoadDisk) {
                    if(mDisk.bitmap != null && mPointe.bitmap != null && mUserICON.bitmap != null && mToastBackground.bitmap != null && mToastBar.bitmap != null && (mUnWinToastBar == null || mUnWinToastBar.bitmap != null)) {
                        Log.i(TAG, "### call onLoadFinish ###");
                        mLoadLinstener.onLoadFinish();
                    }
                } else {
                    if( mPointe.bitmap != null && mUserICON.bitmap != null && mToastBackground.bitmap != null && mToastBar.bitmap != null && (mUnWinToastBar == null || mUnWinToastBar.bitmap != null)) {
                        Log.i(TAG, "### call onLoadFinish ###");
                        mLoadLinstener.onLoadFinish();
                    }
                }
            }
        }
    };

    /**
     *  asynchronous load
     */
    private void asyncLoadBackground() throws Exception {
        // Pattern shared by every asyncLoad method. If the URL changed, tell LoadManager it needs
        // an update. Then start the request and keep its handle in the item so releaseAll can
        // cancel it. Both outcomes post a message so the handler re-checks.
        if(mBackground != null) {
            // The flag is cleared as soon as the update is requested, so only the first load after
            // a URL change asks for it. If releaseAll cancels that request, the next load does not
            // ask again.
            if (mBackground.updates) {
                mLoadManager.markNeedUpdate(mBackground.getUrl(), true);
                mBackground.updates = false;
            }
            mBackground.request =  mLoadManager.loadImage(mBackground.getUrl(), new LoadManager.DownloadImageLinstener() {
                @Override
                public void onDownloadSucceed(String s, Bitmap bitmap) {
                    Log.i(TAG, "### background download successed ###");
                    mBackground.bitmap = bitmap;
                    mHandler.sendEmptyMessage(MSG_LOAD_BACKGROUND);
                }

                @Override
                public void onDownloadFailed(String s) {
                    Log.w(TAG, "### background download failed ###");
                    // This is the only item that reports failure without a substitute, so
                    // getBackgroundBitamp stays null. The message is still posted, and because the
                    // background is not in the handler's check, loading can still finish.
                    mLoadLinstener.onLoadFailed();
                    mHandler.sendEmptyMessage(MSG_LOAD_BACKGROUND);
                }

                // Empty: a request cancelled by releaseAll changes nothing and posts no message.
                @Override
                public void onDownloadCanceled(String s) {

                }

                @Override
                public void onDownloadProgress(int i) {

                }
            },mBackground.imageWidth,mBackground.imageHeight,SOCKET_READ_TIME_OUT_10);
        }
    }

    private void releaseBackgroundImage() throws Exception {
        if(mBackground != null) {
            // Nulling the handle records that nothing is in flight, so a second release skips the
            // cancel.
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
     * Reached only from asyncLoad(false), before asyncLoad takes its lock.
     */
    private void asyncLoadDiskImage() throws Exception {
        if(mDisk != null) {
            if (mDisk.updates) {
                mLoadManager.markNeedUpdate(mDisk.getUrl(), true);
                mDisk.updates = false;
            }
            mDisk.request = mLoadManager.loadImage(mDisk.getUrl(), new LoadManager.DownloadImageLinstener() {
                @Override
                public void onDownloadSucceed(String s, Bitmap bitmap) {
                    Log.i(TAG, "### disk download successed ###");
                    mDisk.bitmap = bitmap;
                    mHandler.sendEmptyMessage(MSG_LOAD_DISK);
                }

                @Override
                public void onDownloadFailed(String s) {
                    Log.w(TAG, "### disk download failed ###");
                    // Failure still produces a bitmap, the bundled yuan_red drawable, so the
                    // handler's disk check passes. This path also reports onLoadFailed and sets
                    // isDiskLoadFailed.
                    mDisk.bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.yuan_red);
                    mLoadLinstener.onLoadFailed();
                    isDiskLoadFailed = true;
                    mHandler.sendEmptyMessage(MSG_LOAD_DISK);
                }

                @Override
                public void onDownloadCanceled(String s) {

                }

                @Override
                public void onDownloadProgress(int i) {

                }
            },mDisk.imageWidth,mDisk.imageHeight,SOCKET_READ_TIME_OUT_10);
        }
    }

    /**
     * Skipped by releaseAll(true), which is how asyncLoad(true) keeps the current disk bitmap.
     */
    private void releaseDiskImage() throws Exception {
        if(mDisk != null) {
            if (mDisk.request != null) {
                mLoadManager.cancelRequest(mDisk.request);
                mDisk.request = null;
            }
            if (mDisk.bitmap != null) {
                mDisk.bitmap = null;
            }
        }
    }

    private void asyncLoadPointImage() throws Exception {
        if(mPointe != null) {
            if (mPointe.updates) {
                mLoadManager.markNeedUpdate(mPointe.getUrl(), true);
                mPointe.updates = false;
            }
            mPointe.request = mLoadManager.loadImage(mPointe.getUrl(), new LoadManager.DownloadImageLinstener() {
                @Override
                public void onDownloadSucceed(String s, Bitmap bitmap) {
                    Log.i(TAG, "### pointe download successed ###");
                    mPointe.bitmap = bitmap;
                    mHandler.sendEmptyMessage(MSG_LOAD_POINT);
                }

                @Override
                public void onDownloadFailed(String s) {
                    Log.w(TAG, "### pointe download failed ###");
                    // Falls back to the bundled cricle3 drawable without calling onLoadFailed, so
                    // the listener sees this failure only as a finished load.
                    mPointe.bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.cricle3);
                    mHandler.sendEmptyMessage(MSG_LOAD_POINT);
                }

                @Override
                public void onDownloadCanceled(String s) {

                }

                @Override
                public void onDownloadProgress(int i) {

                }
            },mPointe.imageWidth,mPointe.imageHeight,SOCKET_READ_TIME_OUT_10);
        }
    }

    private void releasePointImage() throws Exception {
        if(mPointe != null) {
            if (mPointe.request != null) {
                mLoadManager.cancelRequest(mPointe.request);
                mPointe.request = null;
            }
            if (mPointe.bitmap != null) {
                mPointe.bitmap = null;
            }
        }
    }

    private void asyncLoadLightHotImage() throws Exception {
        if(mLightHot != null) {
            if (mLightHot.updates) {
                mLoadManager.markNeedUpdate(mLightHot.getUrl(), true);
                mLightHot.updates = false;
            }
            // The light images use the 5000 timeout value instead of 10000.
            mLightHot.request = mLoadManager.loadImage(mLightHot.getUrl(), new LoadManager.DownloadImageLinstener() {
                @Override
                public void onDownloadSucceed(String s, Bitmap bitmap) {
                    Log.i(TAG, "### light hot download successed ###");
                    mLightHot.bitmap = bitmap;
                    mHandler.sendEmptyMessage(MSG_LOAD_LIGHT_HOT);
                }

                @Override
                public void onDownloadFailed(String s) {
                    Log.w(TAG, "### loght hot download failed ###");
                    // Falls back to the bundled light_h drawable; this does not report failure to
                    // the listener.
                    mLightHot.bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.light_h);
                    mHandler.sendEmptyMessage(MSG_LOAD_LIGHT_HOT);
                }

                @Override
                public void onDownloadCanceled(String s) {

                }

                @Override
                public void onDownloadProgress(int i) {

                }
            },mLightHot.imageWidth,mLightHot.imageHeight,SOCKET_READ_TIME_OUT_5);
        }
    }

    private void releaseLightHotImage() throws Exception {
        if(mLightHot != null) {
            if (mLightHot.request != null) {
                mLoadManager.cancelRequest(mLightHot.request);
                mLightHot.request = null;
            }
            if (mLightHot.bitmap != null) {
                mLightHot.bitmap = null;
            }
        }
    }

    private void asyncLoadLightNoneImage() throws Exception {
        if(mLightNone != null) {
            if (mLightNone.updates) {
                mLoadManager.markNeedUpdate(mLightNone.getUrl(), true);
                mLightNone.updates = false;
            }
            mLightNone.request =  mLoadManager.loadImage(mLightNone.getUrl(), new LoadManager.DownloadImageLinstener() {
                @Override
                public void onDownloadSucceed(String s, Bitmap bitmap) {
                    Log.i(TAG, "### light none download successed ###");
                    mLightNone.bitmap = bitmap;
                    mHandler.sendEmptyMessage(MSG_LOAD_LIGHT_NONE);
                }

                @Override
                public void onDownloadFailed(String s) {
                    // Falls back to the bundled light_n drawable. Unlike the other failure paths,
                    // this one logs nothing.
                    mLightNone.bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.light_n);
                    mHandler.sendEmptyMessage(MSG_LOAD_LIGHT_NONE);
                }

                @Override
                public void onDownloadCanceled(String s) {

                }

                @Override
                public void onDownloadProgress(int i) {

                }
            },mLightNone.imageWidth,mLightNone.imageHeight,SOCKET_READ_TIME_OUT_5);
        }
    }

    private void releaseLightNoneImage() throws Exception {
        if(mLightNone != null) {
            if (mLightNone.request != null) {
                mLoadManager.cancelRequest(mLightNone.request);
                mLightNone.request = null;
            }
            if (mLightNone.bitmap != null) {
                mLightNone.bitmap = null;
            }
        }
    }

    private void asyncLoadUserICON() throws Exception {
        if(mUserICON != null) {
            if (mUserICON.updates) {
                mLoadManager.markNeedUpdate(mUserICON.getUrl(), true);
                mUserICON.updates = false;
            }
            mUserICON.request =  mLoadManager.loadImage(mUserICON.getUrl(), new LoadManager.DownloadImageLinstener() {
                @Override
                public void onDownloadSucceed(String s, Bitmap bitmap) {
                    Log.i(TAG, "### user icon download successed ###");
                    mUserICON.bitmap = bitmap;
                    mHandler.sendEmptyMessage(MSG_LOAD_USERICON);
                }

                @Override
                public void onDownloadFailed(String s) {
                    Log.i(TAG, "### user icon download failed ###");
                    // This fallback comes from the com.dorsazo.roulettegame R class, as do the
                    // toast and divider fallbacks, while the disk, pointe and light fallbacks use
                    // the imported com.dorsazo.hotwindgame R class.
                    mUserICON.bitmap = BitmapFactory.decodeResource(mContext.getResources(), com.dorsazo.roulettegame.R.drawable.userimage);
                    mHandler.sendEmptyMessage(MSG_LOAD_USERICON);
                }

                @Override
                public void onDownloadCanceled(String s) {

                }

                @Override
                public void onDownloadProgress(int i) {

                }
            },mUserICON.imageWidth,mUserICON.imageHeight,SOCKET_READ_TIME_OUT_5);
        }
    }

    private void releaseUserICON() throws Exception {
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

    private void asyncLoadToastBackground() throws Exception {
        if(mToastBackground != null) {
            if (mToastBackground.updates) {
                mLoadManager.markNeedUpdate(mToastBackground.getUrl(), true);
                mToastBackground.updates = false;
            }
            mToastBackground.request = mLoadManager.loadImage(mToastBackground.getUrl(), new LoadManager.DownloadImageLinstener() {
                @Override
                public void onDownloadSucceed(String s, Bitmap bitmap) {
                    Log.i(TAG, "### toast background download successed ###");
                    mToastBackground.bitmap = bitmap;
                    mHandler.sendEmptyMessage(MSG_LOAD_TOAST_BACKGROUND);
                }

                @Override
                public void onDownloadFailed(String s) {
                    Log.i(TAG, "### toast background download failed ###");
                    // Falls back to the bundled zhuanquan drawable. The handler requires this
                    // bitmap, so the fallback is what lets a failed download still count toward
                    // onLoadFinish.
                    mToastBackground.bitmap = BitmapFactory.decodeResource(mContext.getResources(), com.dorsazo.roulettegame.R.drawable.zhuanquan);
                    mHandler.sendEmptyMessage(MSG_LOAD_TOAST_BACKGROUND);

                }

                @Override
                public void onDownloadCanceled(String s) {

                }

                @Override
                public void onDownloadProgress(int i) {

                }
            },mToastBackground.imageWidth,mToastBackground.imageHeight,SOCKET_READ_TIME_OUT_5);
        }
    }

    private void releaseToastBackground() throws Exception {
        if(mToastBackground != null) {
            if (mToastBackground.request != null) {
                mLoadManager.cancelRequest(mToastBackground.request);
                mToastBackground.request = null;
            }
            if (mToastBackground.bitmap != null) {
                mToastBackground.bitmap = null;
            }
        }
    }

    private void asyncLoadToastBar() throws Exception {
        if(mToastBar != null) {
            if (mToastBar.updates) {
                mLoadManager.markNeedUpdate(mToastBar.getUrl(), true);
                mToastBar.updates = false;
            }
            mToastBar.request =  mLoadManager.loadImage(mToastBar.getUrl(), new LoadManager.DownloadImageLinstener() {
                @Override
                public void onDownloadSucceed(String s, Bitmap bitmap) {
                    Log.i(TAG, "### toast bar download successed ###");
                    mToastBar.bitmap = bitmap;
                    mHandler.sendEmptyMessage(MSG_LOAD_TOAST_BAR);
                }

                @Override
                public void onDownloadFailed(String s) {
                    Log.i(TAG, "### toast bar download failed ###");
                    // Falls back to the bundled award drawable without reporting failure.
                    mToastBar.bitmap = BitmapFactory.decodeResource(mContext.getResources(), com.dorsazo.roulettegame.R.drawable.award);
                    mHandler.sendEmptyMessage(MSG_LOAD_TOAST_BAR);
                }

                @Override
                public void onDownloadCanceled(String s) {

                }

                @Override
                public void onDownloadProgress(int i) {

                }
            },mToastBar.imageWidth,mToastBar.imageHeight,SOCKET_READ_TIME_OUT_10);
        }
    }

    private void asyncLoadUnWinToastBar() throws Exception {
        Log.d("GameView","prompt_unwin step 4 asyncLoadUnWinToastBar");
        if(mUnWinToastBar != null) {
            if (mUnWinToastBar.updates) {
                mLoadManager.markNeedUpdate(mUnWinToastBar.getUrl(), true);
                mUnWinToastBar.updates = false;
            }
            mUnWinToastBar.request =  mLoadManager.loadImage(mUnWinToastBar.getUrl(), new LoadManager.DownloadImageLinstener() {
                @Override
                public void onDownloadSucceed(String s, Bitmap bitmap) {
                    Log.i(TAG, "### UnWintoast bar download successed ###");
                    mUnWinToastBar.bitmap = bitmap;
                    // Posts the toast bar's message code. The handler does not branch on what, so
                    // the shared code does not affect the completeness check.
                    mHandler.sendEmptyMessage(MSG_LOAD_TOAST_BAR);
                }

                @Override
                public void onDownloadFailed(String s) {
                    Log.i(TAG, "### UnWintoast bar download failed ###");
                    // Uses the same award fallback as the regular toast bar.
                    mUnWinToastBar.bitmap = BitmapFactory.decodeResource(mContext.getResources(), com.dorsazo.roulettegame.R.drawable.award);
                    mHandler.sendEmptyMessage(MSG_LOAD_TOAST_BAR);
                }

                @Override
                public void onDownloadCanceled(String s) {

                }

                @Override
                public void onDownloadProgress(int i) {

                }
            },mUnWinToastBar.imageWidth,mUnWinToastBar.imageHeight,SOCKET_READ_TIME_OUT_10);
        }
    }

    /**
     * Releases only the regular toast bar; the unwin bar has its own release method.
     */
    private void releaseToastBar() throws Exception {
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

    private void releaseUnWinToastBar() throws Exception {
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

    private void asyncLoadDividerLine() throws Exception {
        Log.d("GameView","mDivide_line step 4 asyncLoadDividerLine");
        if(mDivide_line != null) {
            if (mDivide_line.updates) {
                mLoadManager.markNeedUpdate(mDivide_line.getUrl(), true);
                mDivide_line.updates = false;
            }
            // The result is stored for getDivideLine only; the handler never waits for it.
            mDivide_line.request =  mLoadManager.loadImage(mDivide_line.getUrl(), new LoadManager.DownloadImageLinstener() {
                @Override
                public void onDownloadSucceed(String s, Bitmap bitmap) {
                    Log.i(TAG, "### mDivide_line download successed ###");
                    mDivide_line.bitmap = bitmap;
                    mHandler.sendEmptyMessage(MSG_LOAD_DIVIDER_LINE);
                }

                @Override
                public void onDownloadFailed(String s) {
                    Log.i(TAG, "### mDivide_line bar download failed ###");
                    // Falls back to the bundled dividerline drawable without reporting failure.
                    mDivide_line.bitmap = BitmapFactory.decodeResource(mContext.getResources(), com.dorsazo.roulettegame.R.drawable.dividerline);
                    mHandler.sendEmptyMessage(MSG_LOAD_DIVIDER_LINE);
                }

                @Override
                public void onDownloadCanceled(String s) {

                }

                @Override
                public void onDownloadProgress(int i) {

                }
            },mDivide_line.imageWidth,mDivide_line.imageHeight,SOCKET_READ_TIME_OUT_10);
        }
    }

    /**
     * Same cancel-then-clear steps as the other release methods. Clearing the bitmap makes
     * getDivideLine return null until the next load finishes.
     */
    private void releaseDividerLine() throws Exception {
        if(mDivide_line != null) {
            if (mDivide_line.request != null) {
                mLoadManager.cancelRequest(mDivide_line.request);
                mDivide_line.request = null;
            }
            if (mDivide_line.bitmap != null) {
                mDivide_line.bitmap = null;
            }
        }
    }

}
