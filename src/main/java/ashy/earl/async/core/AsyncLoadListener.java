package ashy.earl.async.core;

import android.graphics.Bitmap;
import android.util.Log;

/**
 * 异步加载回调接口<br>
 * 1. {@link #onStart(Object, String)}开始加载时候会回调<br>
 * 2. {@link #onSucceed(boolean, Object, String, String, Bitmap)}加载成功会回调<br>
 * 3. {@link #onFailed(Object, String, Exception)}失败会回调<br>
 * 4. {@link #onCanceled(Object, String)}取消会回调<br>
 *
 */
public abstract class AsyncLoadListener<Requester>{
	private static final String TAG = AsyncLoadListener.class.getSimpleName();
	
	/**
	 * <br>
	 * 加载完毕回调, 在方法开始的时候如果有了缓存会以fromTask为false回调,
	 * 在{@link AsyncLoadTask}结束的时候会以fromTask为true回调<br>
	 * 
	 * @param fromTask 是否来自异步加载任务 (缓存命中时为false)
	 * @param requester 本次请求的requester
	 * @param url 本次请求的地址
	 * @param resultPath 结果路径
	 * @param resultBitmap 结果Bitmap, 如果resultFactory为null, 则该bitmap无效
	 */
	public abstract void onSucceed(boolean fromTask, Requester requester, String url, String resultPath, Bitmap resultBitmap);
	
	/**会在{@link AsyncImageLoader#loadImage(Object, String, boolean, AsyncLoadListener, ashy.earl.async.resultFactory.ResultFactory)}开始时调用的初始回调
	 * <p>运行在调用加载的线程
	 * @param requester 初始请求的view
	 * @param url 初始请求的url
	 */
	public void onStart(Requester requester, String url)	{	}
	
	/**
	 * 加载失败的回调
	 * <p>
	 * 调用时机:
	 * <li>url为空</li>
	 * <li>加载结果没有发现</li>
	 * <li>加载异常(下载失败, 解码失败, OOM)</li>
	 * 
	 * @param requester 本次请求哪个view
	 * @param url 本次请求的地址
	 * @param e 导致失败的异常
	 */
	public void onFailed(Requester requester, String url, Exception e) 
	{
		// Default only logs. Task failures arrive on the ResultHandle thread; an empty url calls
		// this on the caller's thread.
		Log.w(TAG, "onFailed");
		e.printStackTrace();
	}
	
	/** 取消回调*/
	public void onCanceled(Requester requester, String url) {}
}
