/*
 * Downloads and holds the win and no-win prompt images and the user icon as one process-wide
 * instance, and tells a listener when the current set is ready. Callers first pass a URL and
 * target size for each image through the set methods, then call asyncLoad, which drops the old
 * bitmaps and requests new ones from LoadManager. Each download callback stores a bitmap, or a
 * bundled drawable on failure, and posts to mHandler. mHandler calls onLoadFinish once every image
 * that was set holds a bitmap. A SharedPreferences entry per image remembers the last URL, so a
 * changed URL makes the next load mark that URL as needing an update in LoadManager.
 */
package com.dorsazo.blueballs;

import ahsy.earl.player.utils.LoadManager;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorsazo.roulettegame.R;

public class BallsResourceManager {
	
	private Context mContext;
	
    static final String TAG = "ImageManager";
    
    private static final int SOCKET_READ_TIME_OUT_5 = 5000;
    private static final int SOCKET_READ_TIME_OUT_10 = 10000;
    
	public static final int MSG_LOAD_BACKGROUND 		= 1;
	public static final int MSG_LOAD_DISK 				= 2;
	public static final int MSG_LOAD_POINT				= 3;
	public static final int MSG_LOAD_LIGHT_HOT 		    = 4;
	public static final int MSG_LOAD_LIGHT_NONE 		= 5;
	public static final int MSG_LOAD_USERICON 			= 6;
	public static final int MSG_LOAD_TOAST_BACKGROUND	= 7;
	public static final int MSG_LOAD_TOAST_BAR			= 8;
    
	/**
	 * Single shared instance, built lazily by getInstance.
	 */
	private static BallsResourceManager sSelf = null;
    
	private SharedPreferences mSharedPreferences;
	
    /**
     * 背景图片参数
     */
    private ItemData mBackground = null;

    /**
     * 用户头像参数
     */
    private ItemData mUserICON = null;
    
    /**
     * 奖品图片参数
     */
    private ItemData mToastBar = null;
    
    /**
     * 未中奖奖品图片参数
     */
    private ItemData mUnWinToastBar = null;

    /**
     *  下载器
     */
    private LoadManager mLoadManager = null;

    /**
     * 加载监听
     */
    private LoadLinstener mLoadLinstener = null;
    
    boolean isDiskLoadFailed = false;
    
    /**
     * Double-checked creation: the outer test skips locking once the instance exists, and the
     * inner test stops two threads that both passed the outer test from building two instances.
     * The application context is kept, so the singleton does not hold on to the calling Activity.
     */
    public static BallsResourceManager getInstance(Context context) {
        if (sSelf == null) {
            synchronized (DownloadManager.class) {
                if (sSelf == null) {
                    sSelf = new BallsResourceManager(context.getApplicationContext());
                }
            }
        }
        return sSelf;
    }
    
    private BallsResourceManager(Context context) {
    	mContext = context;
        mLoadManager = LoadManager.getInstance(context);
        // Stores the last URL seen for each image, keyed by each ItemData name, so it survives
        // restarts and decides the updates flag in ItemData.setUrl.
        mSharedPreferences = mContext.getSharedPreferences("imageHistory", Context.MODE_PRIVATE);
    }
    
    public void setLoadLinstener(LoadLinstener linstener) {
        mLoadLinstener = linstener;
    }
    
    /**
     * Only records what to fetch and at what size and orientation; nothing is downloaded here.
     */
    public void setBackgroundUrl(String url, int imageWidth, int imageHeight, int orientation) {
    	if (mBackground == null) {
    		mBackground = new ItemData("background");
    	}
    	mBackground.setUrl(url);
    	mBackground.imageWidth = imageWidth;
    	mBackground.imageHeight = imageHeight;
    	mBackground.orientation = orientation;
    }
    
    /**
     * The item is created on the first call. From then on the handler's completion check waits for
     * its bitmap; before that the icon is skipped.
     */
    public void setUserICONUrl(String url, int imageWidth, int imageHeight) {
        if (mUserICON == null) {
			mUserICON = new ItemData( "userICON");
		}
		mUserICON.setUrl(url);
		mUserICON.imageWidth = imageWidth;
		mUserICON.imageHeight = imageHeight;
    }
    
    public void setToastBarUrl(String url, int imageWidth, int imageHeight) {
        if (mToastBar == null) {
			mToastBar = new ItemData( "tost_bar");
		}
		mToastBar.setUrl(url);
		mToastBar.imageWidth = imageWidth;
		mToastBar.imageHeight = imageHeight;
    }
    
    public void setUnWinToastBarUrl(String url, int imageWidth, int imageHeight) {
    	if (mUnWinToastBar == null) {
			mUnWinToastBar = new ItemData( "unwintost_bar");
		}
        Log.d("GameView","prompt_unwin step 3 url:" +url);
		mUnWinToastBar.setUrl(url);
		mUnWinToastBar.imageWidth = imageWidth;
		mUnWinToastBar.imageHeight = imageHeight;
    }
    
    /**
     * 异步加载图片
     */
    public void asyncLoad() {
    	// Releasing first cancels any requests still running and nulls the old bitmaps, so the
    	// handler's completion check cannot pass on images left from the previous round.
    	releaseAll();
    	
        synchronized (this) {
            // Each load sits in its own try, so an exception from one image does not stop the
            // other two from being requested.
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
                asyncLoadUserICON();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Cancels pending requests and drops bitmaps for the user icon and both prompt bars; the
	 * background item is left as it is.
	 */
	public void releaseAll() {
		synchronized (this) {
			try {
				releaseUserICON();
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
    
    public Bitmap getBackgroundBitamp() {
    	if (mBackground != null) {
    		return mBackground.bitmap;
    	} else {
    		return null;
    	}
    }
    
    public Bitmap getUserICONBitmap() {
    	if (mUserICON != null) {
    		return mUserICON.bitmap;
    	} else {
    		return null;
    	}
    }

	/**
	 * Unlike the other getters there is no null test, so setToastBarUrl must have been called
	 * before this.
	 */
	public Bitmap getToastBarBitmap() {
		return mToastBar.bitmap;
	}
	
	public Bitmap getUnWinToastBarBitmap() {
		if (mUnWinToastBar != null) {
			return mUnWinToastBar.bitmap;
		}
		return null;
	}
    
	/**
     * 异步加载背景图片
     */
    private void asyncLoadBackground() throws Exception {
        // load background
        if (mBackground != null) {
        	// A URL change noticed in setUrl is passed to LoadManager once and then cleared, so
        	// later loads of the same URL do not repeat it.
        	if(mBackground.updates) {
    			mLoadManager.markNeedUpdate(mBackground.getUrl(), true);
    			mBackground.updates = false;
    		} 
            // The request handle is kept so the release method can cancel it; the image is asked
            // for at the stored size with the 10000 ms timeout constant.
            mBackground.request = mLoadManager.loadImage(mBackground.getUrl(), new LoadManager.DownloadImageLinstener() {
                @Override
                public void onDownloadFailed(String key) {
                    Log.w(TAG, "### background download failed ###");
                    // Failure is reported to the listener, and the handler is still notified so
                    // its check runs.
                    mLoadLinstener.onLoadFailed();
                    mHandler.sendEmptyMessage(MSG_LOAD_BACKGROUND);
                }

                @Override
                public void onDownloadSucceed(String key, Bitmap bitmap) {
                    Log.i(TAG, "### background download successed ###");
                    mBackground.bitmap = bitmap;
                    mHandler.sendEmptyMessage(MSG_LOAD_BACKGROUND);
                }

                @Override
                public void onDownloadCanceled(String key) {
                }

                @Override
                public void onDownloadProgress(int pert) {
                }
            },  mBackground.imageWidth, mBackground.imageHeight, SOCKET_READ_TIME_OUT_10);
        }
    }

    /**
     * 释放背景图片
     */
    private void releaseBackgroundImage() throws Exception {
        if (mBackground != null) {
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
     * 异步加载用户icon
     */
    private void asyncLoadUserICON() throws Exception {
        if (mUserICON != null) {
			if (mUserICON.updates) {
				mLoadManager.markNeedUpdate(mUserICON.getUrl(), true);
				mUserICON.updates = false;
			}

			// The icon gets the shorter 5000 ms timeout constant, while the prompt bars and
			// background use 10000 ms.
			mUserICON.request = mLoadManager.loadImage(mUserICON.getUrl(),
					new LoadManager.DownloadImageLinstener() {
						@Override
						public void onDownloadFailed(String key) {
							Log.i(TAG, "### user icon download failed ###");

							// On failure the bundled userimage drawable is put in place, so a
							// failed icon still counts as loaded in the handler's check and does
							// not block onLoadFinish.
							mUserICON.bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.userimage);

							mHandler.sendEmptyMessage(MSG_LOAD_USERICON);
						}

						@Override
						public void onDownloadSucceed(String key, Bitmap bitmap) {
							Log.i(TAG, "### user icon download successed ###");
							mUserICON.bitmap = bitmap;

							mHandler.sendEmptyMessage(MSG_LOAD_USERICON);
						}

						@Override
						public void onDownloadCanceled(String key) {
						}

						@Override
						public void onDownloadProgress(int pert) {
						}
					}, mUserICON.imageWidth, mUserICON.imageHeight,
					SOCKET_READ_TIME_OUT_5);

        }
    }
        
    /**
     * 释放用户icon
     */
    private void releaseUserICON() throws Exception {
        if (mUserICON != null) {
            if (mUserICON.request != null) {
                mLoadManager.cancelRequest(mUserICON.request);
                mUserICON.request = null;
            }
            if (mUserICON.bitmap != null) {
                mUserICON.bitmap = null;
            }
        }
    }
    
    /**
     * Same steps as releaseUserICON, applied to the no-win bar.
     */
    private void releaseUnWinToastBar() throws Exception {
        if (mUnWinToastBar != null) {
            if (mUnWinToastBar.request != null) {
                mLoadManager.cancelRequest(mUnWinToastBar.request);
                mUnWinToastBar.request = null;
            }
            if (mUnWinToastBar.bitmap != null) {
                mUnWinToastBar.bitmap = null;
            }
        }
    }
    private void asyncLoadToastBar() throws Exception {
        if (mToastBar != null) {
			if (mToastBar.updates) {
				mLoadManager.markNeedUpdate(mToastBar.getUrl(), true);
				mToastBar.updates = false;
			}

			mToastBar.request = mLoadManager.loadImage(mToastBar.getUrl(),
					new LoadManager.DownloadImageLinstener() {
						@Override
						public void onDownloadFailed(String key) {
							Log.i(TAG, "### toast bar download failed ###");
							// A failed download falls back to the bundled award drawable, so the
							// completion check can still pass.
							mToastBar.bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.award);

							mHandler.sendEmptyMessage(MSG_LOAD_TOAST_BAR);
						}

						@Override
						public void onDownloadSucceed(String key, Bitmap bitmap) {
							Log.i(TAG, "### toast bar download successed ###");
							mToastBar.bitmap = bitmap;

							mHandler.sendEmptyMessage(MSG_LOAD_TOAST_BAR);
						}

						@Override
						public void onDownloadCanceled(String key) {
						}

						@Override
						public void onDownloadProgress(int pert) {
						}
					}, mToastBar.imageWidth, mToastBar.imageHeight,
					SOCKET_READ_TIME_OUT_10);

        }
    }
    
    private void asyncLoadUnWinToastBar() throws Exception {
        Log.d("GameView","prompt_unwin step 4 asyncLoadUnWinToastBar");
        if (mUnWinToastBar != null) {
			if (mUnWinToastBar.updates) {
				mLoadManager.markNeedUpdate(mUnWinToastBar.getUrl(), true);
				mUnWinToastBar.updates = false;
			}

			mUnWinToastBar.request = mLoadManager.loadImage(mUnWinToastBar.getUrl(),
					new LoadManager.DownloadImageLinstener() {
						@Override
						public void onDownloadFailed(String key) {
							Log.i(TAG, "### UnWintoast bar download failed ###");
							mUnWinToastBar.bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.award);

							// Posts the same message code as the win bar; the handler does not
							// read msg.what, so the code only shows up in the log.
							mHandler.sendEmptyMessage(MSG_LOAD_TOAST_BAR);
						}

						@Override
						public void onDownloadSucceed(String key, Bitmap bitmap) {
							Log.i(TAG, "### UnWintoast bar download successed ###");
							mUnWinToastBar.bitmap = bitmap;

							mHandler.sendEmptyMessage(MSG_LOAD_TOAST_BAR);
						}

						@Override
						public void onDownloadCanceled(String key) {
						}

						@Override
						public void onDownloadProgress(int pert) {
						}
					}, mUnWinToastBar.imageWidth, mUnWinToastBar.imageHeight,
					SOCKET_READ_TIME_OUT_10);

        }
    }
    
    private void releaseToastBar() throws Exception {
        if (mToastBar != null) {
            if (mToastBar.request != null) {
                mLoadManager.cancelRequest(mToastBar.request);
                mToastBar.request = null;
            }
            if (mToastBar.bitmap != null) {
                mToastBar.bitmap = null;
            }
        }
    }

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that first calls
     * getInstance, and the callbacks' messages are handled there. Every message, whatever its
     * code, runs the same readiness check again.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "### get message handlerMessage " + msg.what + " ###");
            Log.i(TAG, "### mUserICON.bitmap" + getUserICONBitmap() + " ###");
            
        	// The background bitmap is not part of this check.
        	// An image that was never set (the unwin prompt is optional) does not hold the check up.
        	if ((mUserICON == null || mUserICON.bitmap != null)
        			&& (mToastBar == null || mToastBar.bitmap != null)
        			&& (mUnWinToastBar == null || mUnWinToastBar.bitmap != null)) {
                Log.i(TAG, "### call onLoadFinish ###");
                // The listener must have been set through setLoadLinstener before asyncLoad,
                // because it is called here without a null test.
                mLoadLinstener.onLoadFinish();
            }
        }
    };
    
    /**
    * 图片监听
    */
   public interface LoadLinstener {
       /**
        * Called from the handler once every image that was set holds a bitmap.
        */
       void onLoadFinish();

       /**
        * Called only from the background download's failure path.
        */
       void onLoadFailed();
   }
   
   /**
    * 参数对象
    */
   class ItemData {

       /**
        * Handle of the running LoadManager request, kept so the release methods can cancel it;
        * null when no request is pending.
        */
       private LoadManager.Request request;
       private Bitmap bitmap;
       private String mUrl;
       private int imageWidth;
       private int imageHeight;
       private int orientation;
       /**
        * Raised by setUrl when the URL differs from the stored one; a load passes it to
        * markNeedUpdate and clears it.
        */
       private boolean updates;
       /**
        * Also used as the SharedPreferences key, so each item needs a distinct name.
        */
       private String mName;

       ItemData(String name) {
    	   mName = name;
       }
       
       /**
        * Compares the new URL with the one last stored under mName. With nothing stored, or with A
        * stored and B given, B is written and updates is raised; with A stored and a given, the
        * two match ignoring case and nothing changes. commit writes synchronously, so the stored
        * value is in place before this returns.
        */
       public void setUrl(String url) {
    	   mUrl = url;
    	   
    	   // A refetch flag raised by an earlier call stays set until asyncLoad consumes it.
    	   String oldUrl = mSharedPreferences.getString(mName,  null);
    	   Log.d(TAG,"new"+url);
    	   Log.d(TAG,"old"+oldUrl);
    	   if (oldUrl != null) {
    		   if (!url.equalsIgnoreCase(oldUrl)) {
        		   SharedPreferences.Editor  editor = mSharedPreferences.edit();
        		   editor.putString(mName, url);
        		   editor.commit();
	    		   updates = true;
	    		   Log.e(mName , "updates = true");
    		   }
    	   } else {
    		   SharedPreferences.Editor  editor = mSharedPreferences.edit();
    		   editor.putString(mName, url);
    		   editor.commit();
    		   updates = true;
    		   Log.e(mName , "Editor updates = true");
    	   }
    	   
       }

       public String getUrl() {
    	   return mUrl;
       }
   }
}
