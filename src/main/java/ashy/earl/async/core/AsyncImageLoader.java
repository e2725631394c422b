/*
 * Loads images for requesters through a memory cache, a disk cache and an executor, all held by
 * one lazily built shared instance. loadImage answers on the calling thread from the memory cache
 * or an existing disk file when it can. Otherwise it records the requester's latest url and
 * submits an AsyncLoadTask that reads the RequestInfo built here. Tasks reach this instance only
 * through the package-level static getters, so after release they see null and stop. The
 * per-requester url map lets tasks and ResultHandle drop results whose requester has since asked
 * for another url, and pause and resume gate tasks through the shared mPaused flag.
 */
package ashy.earl.async.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import ahsy.earl.player.utils.Util;
import ashy.earl.async.diskcache.DiskCache;
import ashy.earl.async.memcache.MemCache;
import ashy.earl.async.resultFactory.DefBitmapFactory;
import ashy.earl.async.resultFactory.ResultFactory;
import ashy.earl.async.util.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 异步图片加载类<br>
 * 以Requester的hashCode记录其最后一次请求的url, 用于在复用View时丢弃过期的加载结果<br>
 * 内存缓存的key为url + {@link ResultFactory#getUniqueId()}, 同一url可对应多种解码结果<br>
 * <li>情况1: cacheToMem为true, 使用resultFactory解码原图并加入内存缓存</li>
 * <li>情况2: cacheToMem为false, 使用resultFactory解码原图但不加入内存缓存</li>
 * <li>情况3: resultFactory为null, 仅下载原图, 只回调resultPath, 没有resultBitmap</li>
 * <p>
 * <strong>注意: </strong>Requester在加载过程中以强引用保存在请求信息中, <strong>务必保证Requester的合理使用防内存泄露</strong>
 */
public class AsyncImageLoader{
	private static final String TAG = AsyncImageLoader.class.getSimpleName();
	private volatile static AsyncImageLoader SELF;
	/**默认的Factory*/
	public static final ResultFactory DEF_FACTORY = new DefBitmapFactory();
	/**
	 * Request code used when there is no requester; tasks carrying it skip the latest-url check,
	 * so preloads are not canceled by a newer request.
	 */
	final static int EXTRA_SAME = -1;
	/**
	 * Shared with each AsyncLoadTask through getPause; tasks wait on this object while it is true,
	 * and resume notifies them under the same monitor.
	 */
	private final AtomicBoolean mPaused = new AtomicBoolean(false);
	/**对URL加锁*/
	private final Map<String, ReentrantLock> mURLLocks;
	
	private DiskCache<String> mDiskCache;
	private MemCache<String, Bitmap> mMemCache;
	private ExecutorService mExecutor;
	/**记录每个Requester最后一次请求的url*/
	private SparseArray<String> mCacheKeysForRequester;
	/**结果回调*/
	private ResultHandle mResultHandle;

	/**
	 * The caches and executor are filled in by buildFromConfig. The ResultHandle built here uses
	 * Handler's no-argument constructor, so it binds to the looper of the thread that first calls
	 * getInstance, and that thread must have one.
	 */
	private AsyncImageLoader()
	{
		mURLLocks = new WeakHashMap<String, ReentrantLock>();
		mCacheKeysForRequester = new SparseArray<String>();
		mResultHandle = new ResultHandle();
	}
	
	/**
	 * @param context Context
	 * @param memCacheSize mem缓存大小
	 * @param diskCacheSize disk缓存大小
	 * @return AsyncImageLoader实例
	 */
	public static AsyncImageLoader getInstance(Context context, 
			int memCacheSize, int diskCacheSize)
	{
		// Each call builds a fresh default config, but that config is used only if no instance
		// exists yet.
		return getInstance(AsyncLoaderConfig.createDefaultConfig(context, memCacheSize, diskCacheSize));
	}
	
	/**使用默认配置获得实例*/
	public static AsyncImageLoader getInstance(Context context)
	{
		return getInstance(AsyncLoaderConfig.createDefaultConfig(context));
	}
	
	/**
	 * 获得实例, 仅在第一次调用时使用config
	 * 
	 * @param config 配置
	 * @return AsyncImageLoader实例
	 */
	public static AsyncImageLoader getInstance(AsyncLoaderConfig config)
	{	
		// Double-checked locking on the volatile SELF: the first caller's config builds the
		// instance, and every later config is ignored.
		if(SELF==null)
		{
			synchronized (AsyncImageLoader.class) {
				if(SELF==null)
				{
					SELF = buildFromConfig(config);
				}
			}
		}
		return SELF;
	}
	
	/**
	 * Package-level accessor that returns null before the first public getInstance and after
	 * release.
	 */
	static AsyncImageLoader getInstance()
	{	
		return SELF;
	}
	
	/**
	 * Copies the config's references as they are; a config built without one of them leaves that
	 * field null.
	 */
	private static AsyncImageLoader buildFromConfig(AsyncLoaderConfig config)
	{
		AsyncImageLoader loader = new AsyncImageLoader();
		loader.mDiskCache = config.diskCache;
		loader.mExecutor = config.executor;
		loader.mMemCache = config.memCache;
		return loader;
	}
	
	/**
	 * 销毁整个图片Loader, 该操作会清空内存缓存和请求记录, 并关闭线程池
	 */
	public static void release()
	{
		// Clears the memory cache and the url records and interrupts running tasks. It then drops
		// the instance so the static getters return null; the disk cache is left on disk.
		if(SELF==null)
			return;
		SELF.mMemCache.clear();
		SELF.mCacheKeysForRequester.clear();
		// shutdownNow interrupts a task waiting in the pause loop, and that task's run then
		// returns without a callback.
		SELF.mExecutor.shutdownNow();
		SELF = null;
		System.gc();
	}
	
	/**清除缓存*/
	public void clearCache()
	{
		mMemCache.clear();
		mDiskCache.clear();
	}
	
	/**清除单个缓存*/
	public void clearCache(String url , boolean memCache , boolean diskCache)
	{
		if(TextUtils.isEmpty(url))
			return;
		if(memCache)
			mMemCache.remove(url);
		if(diskCache)
			mDiskCache.remove(url);
	}
	
	/**暂停所有加载任务*/
	public void pause()
	{
		// Only tasks that have not yet reached the pause check in run are stopped; a task already
		// past it runs to the end.
		mPaused.set(true);
	}
	
	/**获得加载暂停变量*/
	static AtomicBoolean getPause()
	{
		return SELF==null?null:SELF.mPaused;
	}
	
	/**解除暂停状态*/
	public void resume()
	{
		// Locks on mPaused so that clearing the flag and calling notifyAll happen under the
		// monitor the waiting tasks hold in their wait loop.
		synchronized (mPaused) {
			mPaused.set(false);
			mPaused.notifyAll();
		}
	}
	
	/**返回缓存路径 */
	public String getPath(final String url)
	{
		if(TextUtils.isEmpty(url))
			return null;
		// Returns the absolute path of the url's disk cache entry, or null when the cache has
		// none.
		File file = mDiskCache.get(url);
		return file==null?null:file.getAbsolutePath();
	}
	
	/**
	 * 加载原图, 不解码, 加载得到了结果会回调到Listener中<br>
	 * 
	 * @param requester 请求的view
	 * @param url 请求资源的地址, http/https地址或本地文件路径
	 * @param listener 回调接口
	 */
	public <Requester> void load(final Requester requester, final String url, 
			final AsyncLoadListener<Requester> listener)
	{
		// With no factory, the task only makes sure the file is on disk and reports its path with
		// a null bitmap.
		loadImage(requester, url, false, listener, null);
	}
	
	/**加载图片, 使用默认Factory, 加载得到了结果会回调到Listener中<br>
	 * 
	 * @param requester 请求的view
	 * @param url 请求资源的地址, http/https地址或本地文件路径
	 * @param cacheToMem 是否缓存
	 * @param listener 回调接口
	 */
	public <Requester> void loadImage(final Requester requester, final String url, final boolean cacheToMem,
			final AsyncLoadListener<Requester> listener)
	{
		loadImage(requester, url, cacheToMem, listener, DEF_FACTORY);
	}
	
	/**
	 * 加载图片, 加载得到了结果会回调到Listener中<br>
	 * url为空时会回调{@link AsyncLoadListener#onFailed(Object, String, Exception)}
	 * 
	 * @param requester 请求的view
	 * @param url 请求资源的地址, http/https地址或本地文件路径
	 * @param cacheToMem 是否缓存（相对factory的整个过程）
	 * @param loadListener 回调接口
	 * @param resultFactory 结果工厂 cacheToMem为false时可以为NULL
	 */
	@SuppressWarnings("unchecked")
	public <Requester> void loadImage(final Requester requester, final String url, 
			final boolean cacheToMem, final AsyncLoadListener<Requester> loadListener,
			final ResultFactory<Requester> resultFactory)
	{
		// The memory key is url plus the factory's unique id, so caching without a factory is
		// rejected before any callback runs.
		if(cacheToMem&&resultFactory==null)
			throw new IllegalArgumentException("resultFactory should not be null when cacheToMem is true!!!");
		
		// onStart runs on the caller's thread before the empty-url check, so even calls that fail
		// see it.
		if(loadListener!=null)
			loadListener.onStart(requester, url);
		
		//每个requester对应一个请求码
		final int requestCode = requester==null?EXTRA_SAME:requester.hashCode();
		//empty task, stop.
		if(TextUtils.isEmpty(url))
		{
			// Dropping the record makes any queued task for this requester find no latest url and
			// cancel.
			if(requester!=null)
				synchronized (mCacheKeysForRequester) {
					mCacheKeysForRequester.remove(requestCode);
				}
				
			if(loadListener!=null)
				loadListener.onFailed(requester, url, new IllegalArgumentException("uri is empty!!!"));
			return;
		}
		
		//从缓存中加载
		final Bitmap cache = resultFactory==null?null:mMemCache.get(url+resultFactory.getUniqueId());//url + resultFactory.getUniqueId()其实定义了该url可以对应多个加载请求（resultFactory）
		// A hit is reported synchronously with fromTask false, and a recycled bitmap counts as a
		// miss. For example, url "a.jpg" with a unique id "_s" is looked up under "a.jpg_s".
		if(cache!=null&&!cache.isRecycled())
		{
			// Recording the url makes tasks queued earlier for this requester with another url
			// cancel at their next check.
			synchronized (mCacheKeysForRequester) {
				mCacheKeysForRequester.put(requestCode, url);
			}
			
			if(loadListener!=null)
			{
				File file = mDiskCache.get(url);
				loadListener.onSucceed(false, requester, url, file==null?null:file.getAbsolutePath(), cache);
			}
			return;
		}
		
		/*
		 * 不缓存&&不需要Bitmap&&有Requester=只用原图地址
		 */
		if(!cacheToMem&&resultFactory==null&&requestCode!=EXTRA_SAME)
		{
			//如果已经下载过了直接通知完成, 避免进入队列
			File file = mDiskCache.get(url);
			// Only reached with a requester. An existing file is reported at once with fromTask
			// false, and the requester's recorded url is left as it was.
			if(file!=null)
			{
				if(loadListener!=null)
					loadListener.onSucceed(false, requester, url, file.getAbsolutePath(), null);
				return;
			}
		}

		//记录requester最新的请求url
		synchronized (mCacheKeysForRequester) {
			// Recorded before submitting so the task's first checkTask sees this url as current; a
			// later call for the same requester overwrites it.
			mCacheKeysForRequester.put(requestCode, url);
		}
		
		@SuppressWarnings("rawtypes")
		RequestInfo requestInfo = new RequestInfo();
		//requestInfo
		requestInfo.cacheToMem = cacheToMem;
		// Tasks for the same url share one lock, so their load steps run one at a time.
		requestInfo.lock = getLockForUri(url);
		requestInfo.url = url;
		requestInfo.loadListener = loadListener;
		requestInfo.requester = requester;
		requestInfo.resultFactory = resultFactory;
		requestInfo.requestCode = requestCode;
		//run
		mExecutor.submit(new AsyncLoadTask<Requester>(requestInfo));
	}

	/**
	 * 预加载<br>
	 * 如果Disk缓存中有该URL直接回调成功, 如果没有
	 * 加载到disk上回调成功
	 * 
	 * @param url
	 * @param listener
	 */
	public <Requester> void preLoad(String url, AsyncLoadListener<Requester> listener)
	{
		// An empty url returns here without any callback, unlike loadImage, which calls onFailed.
		if(TextUtils.isEmpty(url))
			return;
		// A null requester gives EXTRA_SAME, so the latest-url checks never cancel the task, and
		// with no factory only the disk file is fetched.
		loadImage(null, url, false, listener, null);
	}
	
	/**
	 * 取消加载任务
	 * @param requester
	 */
	public <Requester> void cancelTask(Requester requester)
	{
		if(requester==null)
			return;
		synchronized (mCacheKeysForRequester) {
			// Removing the record makes pending tasks for this requester cancel at their next
			// checkTask, and a succeed message still queued in ResultHandle becomes onCanceled.
			mCacheKeysForRequester.remove(requester.hashCode());
		}
	}
	
	/**
	 * 合并文件<br>
	 * 把文件移动到url对应的disk缓存路径, 移动失败时复制过去并删除源文件
	 * @param url 需要合并文件的URL
	 * @param file 文件(文件会丢失)
	 */
	public void combineFile(String url, File file)
	{
		// Only an existing file for an http or https url is moved into the disk cache.
		if(TextUtils.isEmpty(url)||file==null||!file.exists())
			return;
		if(!url.startsWith("http://")&&!url.startsWith("https://"))
			return;
		// The target is the path the disk cache derives for the url, the same path downloadFile
		// writes to.
		String toPath = mDiskCache.generatePath(url);
		// If renameTo fails, the bytes are copied to the target and the source is deleted.
		if(!file.renameTo(new File(toPath)))
		{
			Log.w(TAG, "remove file failed! source file:"+file+", remove to :"+toPath+". Copy file manualy");
			FileInputStream is = null;
			FileOutputStream fos = null;
			try {
				is = new FileInputStream(file);
				fos = new FileOutputStream(toPath);
				StreamUtil.copyStream(is, fos);
				//删了吧...
				file.delete();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}catch (IOException e) {
				// On a copy error, the partial target is closed and deleted, and fos is set to
				// null so finally does not close it a second time.
				e.printStackTrace();
				Util.closeQuitly(fos);
				fos = null;
				new File(toPath).delete();
			}finally{
				Util.closeQuitly(is);
				Util.closeQuitly(fos);
			}
		}
	}
	
	/**获得Requester的最后一个加载请求*/
	static <Requester> String getLastedUrl(Requester requester)
	{
		// Returns null after release, and callers treat that as a canceled request.
		if(requester==null||SELF==null)
			return null;
		synchronized (SELF.mCacheKeysForRequester) {
			return SELF.mCacheKeysForRequester.get(requester.hashCode());
		}
	}
	
	/**获得对URL上的锁*/
	private ReentrantLock getLockForUri(String uri)
	{
		// Creates a lock the first time a uri is seen. WeakHashMap holds keys weakly, so an entry
		// can be dropped once nothing else references that string.
		ReentrantLock lock = mURLLocks.get(uri);
		if(lock==null)
		{
			lock = new ReentrantLock();
			mURLLocks.put(uri, lock);
		}
		return lock;
	}
	
	/**获得{@link MemCache} */
	static MemCache<String, Bitmap> getMemCache()
	{
		return SELF==null?null:SELF.mMemCache;
	}
	
	/**获得{@link AsyncLoadListener Listener回调Handle} */
	static ResultHandle getResultHandle()
	{
		return SELF==null?null:SELF.mResultHandle;
	}
	
	/**获得{@link DiskCache} */
	static DiskCache<String> getDiskCache()
	{
		return SELF==null?null:SELF.mDiskCache;
	}
}
