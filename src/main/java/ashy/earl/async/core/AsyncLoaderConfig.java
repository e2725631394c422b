/*
 * Holds the disk cache, memory cache and executor that AsyncImageLoader copies when it builds its
 * single instance. Builder sets any of the three and build copies them into a new config.
 * createDefaultConfig fills all three with defaults for a given context.
 */
package ashy.earl.async.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import ashy.earl.async.diskcache.DiskCache;
import ashy.earl.async.diskcache.FileSizeLimitedDiskCache;
import ashy.earl.async.diskcache.HashCodeNameGenerator;
import ashy.earl.async.memcache.EarlAutoClearCache;
import ashy.earl.async.memcache.MemCache;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载配置<br>
 * 默认配置为mem:disk:thread=10M:40M:5<br>
 *
 */
public class AsyncLoaderConfig {
	/**默认缓存10M*/
	public final static int MEM_CACHE_SIZE = 1024*1024*10;
	/**默认40M*/
	public final static int DISK_CACHE_SIZE = 1024*1024*40;
	/**默认5个下载线程*/
	public final static int DEF_THREAD_COUNT = 5;
	/**
	 * Package-private so the loader reads them directly; any field not set stays null.
	 */
	DiskCache<String> diskCache;
	MemCache<String, Bitmap> memCache;
	ExecutorService executor;
	
	public AsyncLoaderConfig() {
	}
	
	static AsyncLoaderConfig createDefaultConfig(Context context, int memCacheSize, int diskCacheSize)
	{
		// Cache files go under Android/data/<package name>/cache/ on external storage.
		File diskCacheDir = new File(Environment.getExternalStorageDirectory()
				+ "/Android/data/"
				+ context.getApplicationInfo().packageName + "/cache/");
		HashCodeNameGenerator generator = new HashCodeNameGenerator();
		// The disk size argument goes to FileSizeLimitedDiskCache and the memory size to
		// EarlAutoClearCache, with file names from HashCodeNameGenerator.
		DiskCache<String> diskCache = new FileSizeLimitedDiskCache(diskCacheSize, diskCacheDir, generator);
		// A fixed pool of DEF_THREAD_COUNT threads runs at most five tasks at once; further tasks
		// wait in the executor's queue.
		AsyncLoaderConfig config = 
				new AsyncLoaderConfig.Builder()
				.memCache(new EarlAutoClearCache(memCacheSize))
				.diskCache(diskCache)
				.threadPool(Executors.newFixedThreadPool(DEF_THREAD_COUNT)).build();
		return config;
	}
	
	static AsyncLoaderConfig createDefaultConfig(Context context)
	{
		return createDefaultConfig(context, MEM_CACHE_SIZE, DISK_CACHE_SIZE);
	}
	
	public static class Builder
	{
		MemCache<String, Bitmap> memCache;
		DiskCache<String> diskCache;
		ExecutorService executor;
		
		public Builder memCache(MemCache<String, Bitmap> memCache)
		{
			this.memCache = memCache;
			return this;
		}
		
		public Builder diskCache(DiskCache<String> diskCache)
		{
			this.diskCache = diskCache;
			return this;
		}
		
		public Builder threadPool(ExecutorService executor)
		{
			this.executor = executor;
			return this;
		}
		
		/**
		 * Nothing is validated here; any part that was not set is null in the config.
		 */
		public AsyncLoaderConfig build()
		{
			AsyncLoaderConfig config = new AsyncLoaderConfig();
			config.diskCache = diskCache;
			config.memCache = memCache;
			config.executor = executor;
			return config;
		}
	}
}
