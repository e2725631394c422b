/*
 * Runs one image request on an executor thread. It waits while the loader is paused, then tries
 * the memory cache, the file and the network in turn, and posts the outcome through ResultHandle.
 * checkTask compares the request's url with the requester's latest recorded url before locking,
 * after locking, after building the result and before reporting; a mismatch posts a cancel. Work
 * for one url is serialized on the RequestInfo's shared lock, so a later task can pick up the
 * bitmap an earlier one cached. Results and errors are written into the RequestInfo, which
 * ResultHandle reads on its own thread.
 */
package ashy.earl.async.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ahsy.earl.player.utils.Util;
import ashy.earl.async.diskcache.DiskCache;
import ashy.earl.async.memcache.MemCache;
import ashy.earl.async.util.StreamUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 异步加载线程. 会首先检测内存-》文件-》远程, 各阶段失败都会停止加载并回调
 */
final class AsyncLoadTask<Requester> implements Runnable{
	/**URL地址*/
	private final String mUrl;
	/***Requester*/
	private final Requester mRequester;
	/**请求信息和结果包*/
	private final RequestInfo<Requester> mRequestInfo;
	/**用于解码原图的option，获取宽高*/
	private final BitmapFactory.Options mGetSizeOptions;
	
	AsyncLoadTask(RequestInfo<Requester> info)
	{
		mUrl		= info.url;
		mRequester	= info.requester;
		mRequestInfo= info;
		mGetSizeOptions = new BitmapFactory.Options();
		mGetSizeOptions.inJustDecodeBounds = true;
	}
	
	@Override
	public void run() {
		// Null means the loader was released, so the task ends with no callback.
		final AtomicBoolean pause = AsyncImageLoader.getPause();
		if(pause==null)
			return;
		if(pause.get())//PAUSE
		{
			synchronized (pause) {
				try {
					// The loop guards against spurious wakeups; an interrupt, such as the one from
					// release's shutdownNow, ends the task without a callback.
					while(pause.get())
						pause.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
		// Checking before locking keeps a stale task from waiting behind other tasks for the same
		// url.
		if(!checkTask())//加锁前检查任务是否仍有效
			return;
		final ReentrantLock lock = mRequestInfo.lock;
		//同一URL的任务串行执行, 先完成的任务放入内存缓存后, 后续任务可直接获得结果
		lock.lock();
		try {
			// Checked again because the requester may have moved to another url while this task
			// waited for the lock.
			if(!checkTask())//加锁后再次检查
				return;
			MemCache<String, Bitmap> memCache = AsyncImageLoader.getMemCache();
			if(memCache==null)
				return;
			// Without a factory there is no memory key, so the task always builds its result from
			// disk or network.
			String uri = mRequestInfo.resultFactory==null?null:mUrl+mRequestInfo.resultFactory.getUniqueId();
			// A hit here means an earlier task for the same url and factory cached the bitmap
			// while this one waited.
			mRequestInfo.resultBitmap = uri==null?null:memCache.get(uri);
			//1. double-check private cache bitmap
			
			if(mRequestInfo.resultBitmap==null)
			{
				//文件或下载中获得数据
				if(!buildResult())
					return;//失败时已经回调了
				
				// The bitmap is cached only while the request is still current; a stale task
				// returns without storing its result.
				if(checkTask())//begin cache succeed task
				{
					if(mRequestInfo.cacheToMem)
						memCache.put(uri, mRequestInfo.resultBitmap);
				}else
					return;
				
			}
		}finally{
			lock.unlock();
		}
		
		// This final check runs outside the lock, so a requester that switched urls after caching
		// still gets a cancel.
		if(checkTask())//end
			notifySucceed();
		
	}
	
	/**构建结果, 
	 * 1. 从文件 2.下载文件 3.成功 4. 失败停止并回调
	 */
	private boolean buildResult()
	{
		// 1. load from file
		if(!loadFromFile())
		{
			// 2. download file from internet
			if(downloadFile())
			{
				// 3. load from downloaded file
				if(loadFromFile())
					return true;
				else{
					// A missing error is replaced with a generic one, so onFailed gets an
					// exception on this path.
					if(mRequestInfo.resultException==null)
						mRequestInfo.resultException = new RuntimeException("download or load resource failed");
					notifyFailed();
					return false;
				}
			}else{//4. download failed
				// For a local path that does not exist, the error passed on is the
				// FileNotFoundException from loadFromFile, because downloadFile skips urls that
				// are not http.
				notifyFailed();
				return false;
			}
		}//otherwise load succeed
		
		return true;
	}
	
	/**从文件中获得{@link Bitmap}
	 * 结束状态:1. 对原图解码成功  2.不需要对原图解码
	 * 出错状态: 1. 文件不存在 2. 原图解码失败 3. OOM*/
	private boolean loadFromFile()
	{
		DiskCache<String> diskCache = AsyncImageLoader.getDiskCache();
		if(diskCache==null)
			return false;
		
		File file = null;
		// A remote url resolves to its disk cache entry, and a missing entry sends buildResult to
		// download. Any other string is treated as a local file path.
		if(mUrl.startsWith("http://")||mUrl.startsWith("https://")) 
		{
			file = diskCache.get(mUrl);
			if(file==null)
				return false;
		}else //single path like ~/sdcard
			file = new File(mUrl);
		
		//get downloaded path
		mRequestInfo.resultPath = file.getAbsolutePath();
		if(file!=null)//按道理应该永远不为空
		{
			// A local path that does not exist fails here with FileNotFoundException.
			if(file!=null&&!file.exists()) //failed because of file not exists
			{
				mRequestInfo.resultException = new FileNotFoundException("file path:"+file);
				return false;
			}
			// With no factory, the file's existence is the result and resultBitmap stays null.
			if(mRequestInfo.resultFactory!=null)
			{
				try {
					//build bitmap with resultFactory
					mRequestInfo.resultBitmap = mRequestInfo.resultFactory.buildResult(file, mRequester);
					if(mRequestInfo.resultBitmap==null)//build result failed
					{
						mRequestInfo.resultException = new RuntimeException("decode file failed, file path:"+file);
						return false;
					}
				} catch (OutOfMemoryError e) {
					// OutOfMemoryError is turned into an exception so it reaches onFailed like
					// other decode errors.
					mRequestInfo.resultException = new RuntimeException("build bitmap OOM (- -)");
					return false;
				}catch (Exception e) {
					mRequestInfo.resultException = e;
					return false;
				}
			}//else don't need build bitmap
		}//end
		return true;
	}
	
	/**下载文件*/
	private boolean downloadFile()
	{
		if(mUrl.startsWith("http://")||mUrl.startsWith("https://")) 
		{
			DiskCache<String> diskCache = AsyncImageLoader.getDiskCache();
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(mUrl);//limit with http/https
				URLConnection connection = url.openConnection();
				// Connecting and reading each time out after 5000 ms.
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				
				is = connection.getInputStream();
				//save to disk
				if(diskCache==null)
				{
					// A null disk cache is reported as a cancel and the download stops.
					notifyCancel();//diskcache==null == memCache==null
					return false;
				}
				// Writes directly to the cache path while holding the url lock; on any failure the
				// catch below deletes that path so no partial file is left.
				fos = new FileOutputStream(diskCache.generatePath(mUrl));
				StreamUtil.copyStream(is, fos);
				return true;
			} catch (Exception e) {
				//del file
				if(diskCache!=null)
				{
					File file = new File(diskCache.generatePath(mUrl));
					file.delete();
				}
				
				mRequestInfo.resultException = e;
			}finally
			{
				Util.closeQuitly(is);
				Util.closeQuitly(fos);
			}
		}
		return false;
	}
	
	/**检查任务是否可以执行*/
	private boolean checkTask()
	{
		// Requests without a requester are never canceled here.
		if(mRequestInfo.requestCode==AsyncImageLoader.EXTRA_SAME)
			return true;
		String lastest = AsyncImageLoader.getLastedUrl(mRequester);
		//如果都没有
		if(lastest==null)
		{
			// No record means cancelTask or an empty-url call cleared it, or the loader was
			// released.
			notifyCancel();
			return false;
		}
		// Example: a view asked for url a and then b; the task for a sees b as latest and cancels,
		// while the task for b goes on.
		boolean cancel  = !mUrl.equals(lastest);
		//如果不同
		if(cancel)
			notifyCancel();
		return !cancel;
	}
	
	
	private void notifyCancel()
	{
		ResultHandle handle = AsyncImageLoader.getResultHandle();
		if(handle!=null)
			handle.taskCanceled(mRequestInfo);
	}
	
	private void notifySucceed()
	{
		ResultHandle handle = AsyncImageLoader.getResultHandle();
		if(handle!=null)
			handle.taskSucceed(mRequestInfo);
	}
	
	private void notifyFailed()
	{
		ResultHandle handle = AsyncImageLoader.getResultHandle();
		if(handle!=null)
			handle.taskFailed(mRequestInfo);
	}
}
