/*
 * Downloads URLs into an on-disk cache whose entries are recorded in SQLite and evicted
 * least-recently-used first, and decodes cached images at a reduced size. Callers get the shared
 * instance from getInstance, then call loadFile or loadImage to get a Request. postRequest starts
 * one LoadTask per URL and queues later requests for the same URL; finishRequest reposts them when
 * the task ends. LoadTask asks DiskLruManager for a cached file and otherwise resumes or restarts
 * an HTTP download into a ".tmp" file, which is renamed and recorded when complete. DiskLruManager
 * picks the store directories, rebuilding them when the media broadcast receiver fires, and keeps
 * numbered versions per URL.
 */
package ahsy.earl.player.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LoadManager {

	/**
	 * Single shared instance, created by the first getInstance call and reused for the life of the
	 * process.
	 */
	private static LoadManager sSelf;

	private static final String TAG = "LoadManager";
	private static final boolean DEBUG = false;

	/**
	 * Milliseconds that must pass after the response arrives before cancellation checks and
	 * progress reports begin.
	 */
	private static final int PROGRESS_UPDATE_TIME = 500;
	/**
	 * Every posted request until finishRequest removes it; guarded by the instance lock.
	 */
	private List<Request> mAllRequest = new ArrayList<Request>();
	/**
	 * A key is present while a LoadTask is running for that URL. The value stays null until a
	 * second request for the same URL arrives; it then holds the waiting requests that
	 * finishRequest reposts.
	 */
	private Map<String, List<Request>> mOnGoingRequtes = new HashMap<String, List<Request>>();;

	/**
	 * Shared by all tasks and overwritten by each loadImage call, so the latest value applies to
	 * both connect and read timeouts of any download started after it. HttpURLConnection treats 0
	 * as no timeout.
	 */
	private int socketReadTimeOut = 0;

	/**
	 * Uses a keep count of 1.
	 */
	public static LoadManager getInstance(Context context) {
		return getInstance(1, context);
	}

	/**
	 * The keep count is applied on every call, not only the first, so the latest caller's value
	 * wins; setMaxKeepCount ignores values below 1.
	 */
	public static LoadManager getInstance(int maxKeepCount, Context context) {
		if (sSelf == null) {
			synchronized (DownloadManager.class) {
				if (sSelf == null) {
					sSelf = new LoadManager(maxKeepCount, context.getApplicationContext());
				}
			}
		}
		sSelf.mDiskLruManager.setMaxKeepCount(maxKeepCount);
		return sSelf;
	}

	/**
	 * On a mount, the mounted path is added as a scan directory before the store list is rebuilt.
	 * Unmount, eject, removal and bad removal only rebuild the list.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}

			if (EarlLog.isLoggable(TAG, Log.DEBUG)) {
				EarlLog.d(TAG, "onReceive-action:%s, data:%s", intent.getAction(), intent.getDataString());
			}
			if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
				mDiskLruManager.addScanDir(intent.getData().getPath());
			} else {
				mDiskLruManager.updteStoreDirs();
			}
		}
	};

	private DiskLruManager mDiskLruManager;

	/**
	 * Store directories are not built here; initDataIfNeed builds them lazily on the first cache
	 * access.
	 */
	private LoadManager(int maxKeepCount, Context context) {
		mDiskLruManager = new DiskLruManager(context);
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		// Media broadcasts carry a file URI, and a filter without a matching data scheme would not
		// receive them.
		intentFilter.addDataScheme("file");
		context.registerReceiver(mBroadcastReceiver, intentFilter);
	}

	/**
	 * An empty URL fails at once, on the caller's thread, and returns null. Otherwise the returned
	 * Request is the handle to pass to cancelRequest.
	 */
	public Request loadFile(String url, DownloadLinstener linstener) {

		if (TextUtils.isEmpty(url)) {
			if (linstener != null) {
				linstener.onDownloadFailed(url);
			}
			return null;
		}

		Request request = new Request();
		request.url = url;
		request.category = DiskLruManager.CATEGORY_VIDEO;
		request.mDownloadLinstener = linstener;
		postRequest(request);
		return request;
	}

	/**
	 * Example with two requests A and B for the same URL. A starts a task and maps the URL to
	 * null. B finds the key, creates the list [B] and waits. When A finishes, finishRequest
	 * removes the entry and reposts B, which then starts its own task and normally finds A's file
	 * in the cache.
	 */
	private void postRequest(Request request) {
		synchronized (this) {
			String url = request.url;
			mAllRequest.add(request);
			if (mOnGoingRequtes.containsKey(url)) {
				List<Request> requests = mOnGoingRequtes.get(url);
				if (requests == null) {
					requests = new ArrayList<LoadManager.Request>();
				}
				requests.add(request);
				mOnGoingRequtes.put(url, requests);
			} else {
				mOnGoingRequtes.put(url, null);
				new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
			}
		}
	}

	/**
	 * width and height become the decode target in buildResult. The timeout is stored on the
	 * shared manager, so it also affects other downloads that start later.
	 */
	public Request loadImage(String url, DownloadImageLinstener linstener, int width, int height, int socketReadTimeOut) {

		if (TextUtils.isEmpty(url)) {
			if (linstener != null) {
				linstener.onDownloadFailed(url);
			}
			return null;
		}
		this.socketReadTimeOut = socketReadTimeOut;

		Request request = new Request();
		request.url = url;
		request.category = DiskLruManager.CATEGORY_IMAGE;
		request.imageHeight = height;
		request.imageWidth = width;
		request.mDownloadImageLinstener = linstener;

		postRequest(request);
		return request;
	}

	/**
	 * The flag is set before taking the lock so that a running task sees it. A request still
	 * waiting behind another for its URL is left in the list; when it is reposted, its task
	 * returns LOAD_CANCEL at the first check. Any other request goes straight to finishRequest,
	 * which removes the URL entry and reposts its waiters.
	 */
	public void cancelRequest(Request request) {
		if (request == null) {
			return;
		}
		request.mCancel = true;
		synchronized (this) {
			List<Request> waiting = mOnGoingRequtes.get(request.url);
			if (waiting != null && waiting.contains(request)) {
				return;
			}
		}
		finishRequest(request);
	}

	/**
	 * Removing the URL entry before reposting makes the first reposted waiter start a new task,
	 * while the remaining waiters queue behind it again.
	 */
	private void finishRequest(Request request) {
		if (request == null) {
			return;
		}

		synchronized (this) {
			mAllRequest.remove(request);
			List<Request> requests = mOnGoingRequtes.remove(request.url);
			if (requests != null) {
				for (Request requestItem : requests) {
					postRequest(requestItem);
				}
			}
		}
	}

	/**
	 * Flags only the newest cached version of the URL, so the next load skips the cache shortcut
	 * and revalidates with the server.
	 */
	public void markNeedUpdate(String url, boolean isImage) {
		mDiskLruManager.markNeedUpdate(url, isImage ? DiskLruManager.CATEGORY_IMAGE : DiskLruManager.CATEGORY_VIDEO, true);
	}

	/**
	 * doInBackground returns the local file path on success, or LOAD_CANCEL or LOAD_ERROR.
	 * onPostExecute turns these into listener calls and then releases the URL through
	 * finishRequest.
	 */
	private class LoadTask extends AsyncTask<Object, Integer, String> {

		private static final String LOAD_CANCEL = "load_cancel";
		private static final String LOAD_ERROR = "load_error";

		private Request mRequest;

		@Override
		protected String doInBackground(Object... params) {
			// Kept in a field so that onProgressUpdate and onPostExecute can reach the request.
			mRequest = (Request) params[0];

			if (mRequest.mCancel) {
				return LOAD_CANCEL;
			}

			// This lookup also triggers the lazy setup in DiskLruManager and marks the entry as
			// most recently used.
			FileInfo cacheFileInfo = mDiskLruManager.getFileInfo(mRequest.url, mRequest.category);

			// An entry counts as valid only if it has a database row and its file exists.
			// needUpdate forces a network check even for a valid entry.
			boolean cacheIsValid = cacheFileInfo != null && new File(cacheFileInfo.filePath).exists();
			if (cacheIsValid && !cacheFileInfo.needUpdate) {
				if (DiskLruManager.CATEGORY_IMAGE.equals(mRequest.category)) {
					try {
						if (DiskLruManager.CATEGORY_IMAGE.equals(mRequest.category)) {
							File file = new File(cacheFileInfo.filePath);
							mRequest.resultBitmap = buildResult(file, mRequest.imageWidth, mRequest.imageHeight);
						}
					} catch (Exception e) {
						e.printStackTrace();
						return LOAD_ERROR;
					}
				}
				return cacheFileInfo.filePath;
			}

			if (mRequest.mCancel) {
				return LOAD_CANCEL;
			}

			// Only chooses a path (first store directory, next version number); the space check
			// happens later inside downloadFile, once the response length is known.
			File file = mDiskLruManager.genFile(mRequest.url, mRequest.category);
			if (file == null) {
				return LOAD_ERROR;
			}

			// The tag is sent only when the cached file still exists. It carries a "time-" prefix
			// when it came from a Last-Modified header.
			String lastETag = null;
			if (cacheFileInfo != null && cacheIsValid) {
				lastETag = cacheFileInfo.etagModifyTime;
			}

			String newETag = null;
			try {
				if (EarlLog.isLoggable(TAG, Log.DEBUG)) {
					EarlLog.d(TAG, "downloadFile to %s", file.getAbsolutePath());
				}
				newETag = downloadFile(mRequest.url, file, mRequest.category, lastETag);
			} catch (LoadCancelException e) {
				e.printStackTrace();
				return LOAD_CANCEL;
			} catch (LoadErrorException e) {
				e.printStackTrace();
				return LOAD_ERROR;
			} catch (Exception e) {
				e.printStackTrace();
				return LOAD_ERROR;
			}

			// On a 304, downloadFile returns the old tag unchanged, so the tags match and the
			// cached file is reused with its update flag cleared. The same branch is taken when a
			// full response carries the same Last-Modified value.
			if (newETag != null && newETag.equals(lastETag)) {
				// not modified, keep using the cached file
				file = new File(cacheFileInfo.filePath);
				mDiskLruManager.markNeedUpdate(mRequest.url, mRequest.category, false);
			} else {
				// Records the new path; addNewFile reads the version back from the numeric suffix
				// of the file name.
				mDiskLruManager.addNewFile(mRequest.url, mRequest.category, file.getAbsolutePath(), newETag);
			}

			try {
				if (DiskLruManager.CATEGORY_IMAGE.equals(mRequest.category)) {
					mRequest.resultBitmap = buildResult(file, mRequest.imageWidth, mRequest.imageHeight);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return LOAD_ERROR;
			}

			return file.getAbsolutePath();
		}

		private static final int BUFFER_SIZE = 8 * 1024;

		private String downloadFile(String url, File file, String category, String etagOrLastModified) throws MalformedURLException, IOException, LoadCancelException, LoadErrorException {
			String newDownloadEtagOrLastModified = etagOrLastModified;
			RandomAccessFile ref = null;
			InputStream is = null;
			File tempFile = null;
			try {
				tempFile = new File(file.getAbsoluteFile() + ".tmp");
				tempFile.getParentFile().mkdirs();
				ref = new RandomAccessFile(tempFile, "rw");
				long start = tempFile.length() / BUFFER_SIZE * BUFFER_SIZE;
				ref.seek(start);

				URL options = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) options.openConnection();
				conn.setConnectTimeout(socketReadTimeOut);
				conn.setReadTimeout(socketReadTimeOut);
				conn.addRequestProperty("Range", "bytes=" + start + "-");
				// A conditional request is made only for tags built from Last-Modified.
				if (!TextUtils.isEmpty(etagOrLastModified) && etagOrLastModified.startsWith("time-")) {
					conn.addRequestProperty("If-Modified-Since", etagOrLastModified.substring("time-".length()));
				}

				int httpCode = conn.getResponseCode();
				// Not modified: the partial temp file is discarded and the caller's tag is
				// returned so that it matches lastETag.
				if (httpCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
					tempFile.delete();
					return etagOrLastModified;
				}
				// Any status other than 206 means the server sent the whole body, so the temp file
				// is truncated and writing restarts at 0.
				if (httpCode != HttpURLConnection.HTTP_PARTIAL && start > 0) {
					start = 0;
					ref.setLength(0);
					ref.seek(0);
				}

				// For a 206 response, the total after "/" in Content-Range replaces the body
				// length. Example: "bytes 16384-99999/100000" gives 100000, so start * 100 /
				// length is the overall percentage.
				long length = conn.getContentLength();
				String contentRange = conn.getHeaderField("Content-Range");
				try {
					if (!TextUtils.isEmpty(contentRange)) {
						int pos = contentRange.indexOf('/');
						if (pos != -1) {
							String lengthStr = contentRange.substring(pos + 1);
							length = Long.valueOf(lengthStr);
						}
					}
				} catch (NumberFormatException e) {
					length = conn.getContentLength();
				}

				String newLastModified = conn.getHeaderField("Last-Modified");
				// Only Last-Modified is kept. Without that header the tag is null, and the next
				// load does a full download with no conditional request.
				newDownloadEtagOrLastModified = newLastModified != null ? "time-" + newLastModified : null;

				if (EarlLog.isLoggable(TAG, Log.DEBUG)) {
					EarlLog.d(TAG, "download length:%d", length);
				}
				long updateProgress = SystemClock.uptimeMillis();
				// Asks for room for the remaining bytes (100000 - 16384 = 83616 in the example
				// above), which may evict old cache files. Only the null check of the result is
				// used; the bytes keep going to the temp file opened above.
				File newFile = mDiskLruManager.genFile(url, category, length - start);
				if (newFile == null) {
					throw new LoadErrorException(new RuntimeException("No enough space"));
				}
				int lastProgress = -1;
				is = conn.getInputStream();
				int readType = 0;
				byte[] cache = new byte[8 * 1024];
				while ((readType = is.read(cache)) != -1) {
					start += readType;
					long nowTime = SystemClock.uptimeMillis();
					// updateProgress is never reset, so once 500 ms have passed this check runs on
					// every chunk, and progress is published only when the whole-percent value
					// changes.
					if (nowTime - updateProgress >= PROGRESS_UPDATE_TIME) {
						if (mRequest.mCancel) {
							// The temp file is closed but kept, so a later request for the same
							// URL resumes from it.
							ref.close();
							throw new LoadCancelException();
						}

						int progress = (int) (start * 100 / length);
						if (progress != lastProgress) {
							lastProgress = progress;
							publishProgress(progress);
						}
					}
					ref.write(cache, 0, readType);
				}

				ref.close();
				// Only renamed files become visible to the directory scan, which skips names
				// ending in "tmp".
				if (!tempFile.renameTo(file)) {
					throw new LoadErrorException(new IOException("rename failed: " + file));
				}
			} finally {
				Util.closeQuitly(is);
				Util.closeQuitly(ref);
			}
			return newDownloadEtagOrLastModified;
		}

		@SuppressWarnings("deprecation")
		public Bitmap buildResult(File file, int width, int height) throws Exception {
			BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
			bmpFactoryOptions.inJustDecodeBounds = true;
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), bmpFactoryOptions);

			int targetWidth = width;
			int targetHeight = height;
			int minSideLength = targetWidth < targetHeight ? targetWidth : targetHeight;
			int maxNumOfPixels = targetWidth * targetHeight;
			bmpFactoryOptions.inSampleSize = computeSampleSize(bmpFactoryOptions, minSideLength, maxNumOfPixels);
			bmpFactoryOptions.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), bmpFactoryOptions);
			return bitmap;
		}

		// rounds the sample size up to a power of two, or to a multiple of 8 above 8
		private int computeSampleSize(BitmapFactory.Options decodeOptions, int minSideLength, int maxNumOfPixels) {
			int sampleSize = 1;
			int roundedSize;
			sampleSize = getSampleSize(decodeOptions, minSideLength, maxNumOfPixels);
			if (sampleSize <= 8) {
				roundedSize = 1;
				while (roundedSize < sampleSize) {
					roundedSize <<= 1;
				}
			} else {
				// Example: 13 gives (13 + 7) / 8 * 8 = 16.
				roundedSize = (sampleSize + 7) / 8 * 8;
			}

			return roundedSize;
		}

		private int getSampleSize(BitmapFactory.Options decodeOptions, int minSideLength, int maxNumOfPixels) {
			// The result image's real size if inSampleSize == 1
			int rawHeight = decodeOptions.outHeight;
			int rawWidth = decodeOptions.outWidth;

			// For the defined max pixel num the result image can be smaller
			// than it, so just calculate samplesize by rawsize directly
			int dSampleSize = maxNumOfPixels <= 0 ? 1 : (int) Math.sqrt(rawWidth * rawHeight / maxNumOfPixels);
			// For limite the length of the max side, the sample size must be
			// big enough
			int cSampleSize = minSideLength <= 0 ? 128 : (int) Math.min(Math.floor(rawHeight / minSideLength), Math.floor(rawWidth / minSideLength));

			// With both limits set, this yields the larger of the two ratios. With only a pixel
			// budget, cSampleSize is 128 and the result is dSampleSize.
			int sampleSize1 = 1;
			if (cSampleSize < dSampleSize) {
				// Return the bigger sample size
				sampleSize1 = dSampleSize;
			} else if (minSideLength <= 0 && maxNumOfPixels <= 0) {
				// Non of the params are setted
				sampleSize1 = 1;
			} else if (minSideLength <= 0) {
				sampleSize1 = dSampleSize;
			} else {
				sampleSize1 = cSampleSize;
			}
			return sampleSize1;
		}

		@Override
		protected void onPostExecute(String result) {
			if (mRequest.mDownloadLinstener != null) {
				if (TextUtils.isEmpty(result) || LOAD_ERROR.equals(result)) {
					mRequest.mDownloadLinstener.onDownloadFailed(mRequest.url);
				} else {
					if (mRequest.mCancel) {
						mRequest.mDownloadLinstener.onDownloadCanceled(mRequest.url);
					} else {
						mRequest.mDownloadLinstener.onDownloadSucceed(result);
					}
				}
				finishRequest(mRequest);
				mRequest.mDownloadLinstener = null;
			} else if (mRequest.mDownloadImageLinstener != null) {
				if (TextUtils.isEmpty(result) || LOAD_ERROR.equals(result)) {
					mRequest.mDownloadImageLinstener.onDownloadFailed(mRequest.url);
				} else {
					if (mRequest.mCancel) {
						mRequest.mDownloadImageLinstener.onDownloadCanceled(mRequest.url);
					} else {
						mRequest.mDownloadImageLinstener.onDownloadSucceed(result, mRequest.resultBitmap);
					}
				}
				finishRequest(mRequest);
				mRequest.mDownloadImageLinstener = null;
			} else {
				finishRequest(mRequest);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			if (mRequest.mDownloadLinstener != null) {
				if (!mRequest.mCancel) {
					mRequest.mDownloadLinstener.onDownloadProgress(values[0]);
				}
			} else if (mRequest.mDownloadImageLinstener != null) {
				if (!mRequest.mCancel) {
					mRequest.mDownloadImageLinstener.onDownloadProgress(values[0]);
				}
			}
		}
	}

	/**
	 * Wraps the cause of a download failure; doInBackground maps it to LOAD_ERROR.
	 */
	private class LoadErrorException extends Exception {

		private static final long serialVersionUID = -1789422809822777499L;

		public LoadErrorException(Exception exception) {
			super(exception);
		}
	}

	/**
	 * Thrown from the download loop when the cancel flag is seen; mapped to LOAD_CANCEL.
	 */
	private class LoadCancelException extends Exception {

		private static final long serialVersionUID = -3431302137030130954L;
	}

	/**
	 * Handle returned to callers. Its fields are set by LoadManager, mCancel is written by
	 * cancelRequest, and the background task fills resultBitmap for onPostExecute.
	 */
	public static class Request {
		private String url;

		private String category;

		private int imageWidth;

		private int imageHeight;

		private boolean mCancel;

		private DownloadLinstener mDownloadLinstener;
		private DownloadImageLinstener mDownloadImageLinstener;

		private Bitmap resultBitmap;
	}

	/**
	 * Cache files are named "<category>-<md5 of url>-<version>" inside the store directories, with
	 * one database row per file. Public methods are synchronized, so directory changes, scans and
	 * evictions do not interleave.
	 */
	private static class DiskLruManager {
		private static final String CATEGORY_VIDEO = "video";
		private static final String CATEGORY_IMAGE = "image";

		/**
		 * Root that findUsbDir lists to find a USB drive.
		 */
		private static final File USB_DIR = new File("/mnt/usb");

		/**
		 * Number of rows in a directory that trimFileBySize will not evict below. It is volatile
		 * because getInstance sets it without taking this object's lock.
		 */
		private volatile int mMaxKeepCount;
		private InnerDBHelper mDb;

		/**
		 * -1 means not yet loaded from the database. Otherwise it is the persisted counter that
		 * gives each access a higher lruIndex.
		 */
		private long mCurrentLru = -1;

		private List<File> mStoreDirs = new ArrayList<File>();
		private File mCacheDir;

		private Context mApplicationContext;
		private String mPkgName;
		/**
		 * Set whenever the store list changes, so the next initDataIfNeed reconciles files on disk
		 * with the database.
		 */
		private boolean mNeedScanDir = false;

		private DataStorage mDataStorage;
		/**
		 * Mount paths from broadcasts, used once by updteStoreDirs and then cleared.
		 */
		private List<String> mScanDirs = new ArrayList<String>();
		/**
		 * Base name of the URL currently being allocated, so that trimming keeps its temp file.
		 */
		private String mKeepTmpName;

		public void setMaxKeepCount(int maxKeepCount) {
			if (maxKeepCount < 1) {
				return;
			}
			mMaxKeepCount = maxKeepCount;
		}

		public DiskLruManager(Context context) {
			mDb = new InnerDBHelper(context);
			mApplicationContext = context;
			mPkgName = context.getPackageName();

			mDataStorage = new DataStorage(context);
		}

		public synchronized void addScanDir(String dir) {
			if (TextUtils.isEmpty(dir)) {
				return;
			}
			mScanDirs.add(dir);
			updteStoreDirs();
		}

		/**
		 * List order is preference order, since genFile takes the first directory that has room:
		 * USB drive, newly mounted media, the app's external Movies directory, then the internal
		 * files directory, which is always added. "/Android/data/<package>/files/Movies/" is
		 * appended under each external root.
		 */
		public synchronized void updteStoreDirs() {
			List<File> newStoreDirs = new ArrayList<File>();

			File usbDir = findUsbDir();
			if (usbDir != null) {
				usbDir = new File(usbDir, "/Android/data/" + mPkgName + "/" + "files/Movies/");
				usbDir.mkdirs();
			}
			if (usbDir != null && usbDir.exists() && usbDir.canWrite()) {
				newStoreDirs.add(usbDir);
			}

			if (mScanDirs != null) {
				File sdcardroot = Environment.getExternalStorageDirectory();
				File targetDir = null;
				for (String filePath : mScanDirs) {
					targetDir = findMountDir(filePath);
					if (targetDir != null) {
						targetDir = new File(targetDir, "/Android/data/" + mPkgName + "/" + "files/Movies/");
						targetDir.mkdirs();
					}
					if (targetDir != null && targetDir.exists() && targetDir.canWrite()) {
						if (!newStoreDirs.contains(targetDir) && !mScanDirs.contains(targetDir)) {
							if (!sdcardroot.getAbsoluteFile().equals(targetDir)) {
								newStoreDirs.add(targetDir);
							}
						}
					}
				}
				// Mount paths are used only once, so a later rebuild triggered by another media
				// event no longer includes them.
				mScanDirs.clear();
			}

			// add default
			File defaultDir = mApplicationContext.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
			if (defaultDir != null && defaultDir.exists() && defaultDir.canWrite()) {
				newStoreDirs.add(defaultDir);
			}

			// add private
			newStoreDirs.add(mApplicationContext.getFilesDir());

			updateStoreDirs(newStoreDirs);
		}

		/**
		 * Returns the path itself if it is writable, otherwise its first readable and writable
		 * child; returns null if neither exists or the path cannot be listed.
		 */
		private File findMountDir(String filePath) {
			if (TextUtils.isEmpty(filePath)) {
				return null;
			}
			File rootPath = new File(filePath);
			if (rootPath.exists() && rootPath.canWrite()) {
				return rootPath;
			}
			File[] files = rootPath.listFiles();
			if (files == null) {
				return null;
			}
			for (File file : files) {
				if (file.canWrite() && file.canRead()) {
					return file;
				}
			}
			return null;
		}

		/**
		 * Replaces the list and flags a rescan; a null list leaves everything unchanged.
		 */
		public synchronized void updateStoreDirs(List<File> dirs) {
			if (dirs == null) {
				if (EarlLog.isLoggable(TAG, Log.DEBUG)) {
					EarlLog.w(TAG, "updateStoreDirs failed by dirs == null");
				}
				return;
			}

			mStoreDirs.clear();
			mStoreDirs.addAll(dirs);
			mNeedScanDir = true;
			if (EarlLog.isLoggable(TAG, Log.DEBUG)) {
				EarlLog.d(TAG, "updteStoreDirs:%s", mStoreDirs.toString());
			}
		}

		public synchronized List<File> getStoreDirs() {
			return mStoreDirs;
		}

		/**
		 * Compares the text before the last '/' exactly with each store directory's absolute path.
		 * Example: ".../files/video-x-2" matches ".../files"; files in subdirectories never match.
		 */
		private synchronized boolean isInStoreDir(String filePath) {
			if (TextUtils.isEmpty(filePath)) {
				return false;
			}
			int pos = filePath.lastIndexOf('/');
			if (pos == -1) {
				return false;
			}
			String dir = filePath.substring(0, pos);
			for (File storeDir : mStoreDirs) {
				if (dir.equals(storeDir.getAbsolutePath())) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Called from synchronized methods before any cache access. It loads the counter, builds
		 * the store list if empty, and after any change adopts cache-named files that have no row
		 * and deletes rows whose files are missing.
		 */
		private void initDataIfNeed() {
			if (mCurrentLru == -1) {
				mCurrentLru = mDb.getLruCount();
			}

			if (mStoreDirs.isEmpty()) {
				updteStoreDirs();
			}

			if (mNeedScanDir) {
				mNeedScanDir = false;
				if (EarlLog.isLoggable(TAG, Log.DEBUG)) {
					EarlLog.d(TAG, "scan store dir...");
				}
				List<FileInfo> oldInfos = mDb.getFileInfosByLruIndex();
				FileInfo oldInfo = null;
				for (File dir : mStoreDirs) {
					File[] files = dir.listFiles();
					if (files == null) {
						continue;
					}
					for (File itemFile : files) {
						String fileName = itemFile.getName();
						// Accepted names are "<video|image>-<hash>" or
						// "<video|image>-<hash>-<version>".
						String[] fileNameSplits = fileName.split("-");
						if (fileNameSplits == null || fileNameSplits.length < 2
								|| !(CATEGORY_VIDEO.equals(fileNameSplits[0]) || CATEGORY_IMAGE.equals(fileNameSplits[0]))) {
							continue;
						}

						if (fileName.endsWith("tmp")) {
							continue;
						}

						// Matched rows are removed from oldInfos, so what remains at the end are
						// rows whose file was not found.
						oldInfo = getFileInfo(oldInfos, itemFile);
						if (oldInfo != null) {
							oldInfos.remove(oldInfo);
							continue;
						}

						// Adopted files get lruIndex 0, making them the first to be evicted. Their
						// empty url is filled in by getLastFileInfo on the next lookup of that
						// URL.
						FileInfo newFileInfo = new FileInfo();
						newFileInfo.etagModifyTime = "";
						newFileInfo.filePath = itemFile.getAbsolutePath();
						newFileInfo.fileSize = itemFile.length();
						newFileInfo.lruIndex = 0;
						newFileInfo.needUpdate = false;
						newFileInfo.url = "";
						// A name without a version is renamed to version 1; example: "video-abc"
						// becomes "video-abc-1".
						if (fileNameSplits.length == 2) {
							newFileInfo.version = 1;
							new File(newFileInfo.filePath).renameTo(new File(newFileInfo.filePath + "-1"));
							newFileInfo.filePath = newFileInfo.filePath + "-1";
						} else if (fileNameSplits.length == 3) {
							try {
								newFileInfo.version = Integer.valueOf(fileNameSplits[2]);
							} catch (NumberFormatException e) {
								e.printStackTrace();
								continue;
							}
						} else {
							continue;
						}

						mDb.addOrUpdateFileInfo(newFileInfo);
					}
				}

				// Only rows inside current store directories are removed; rows for media not in
				// the list, such as an unmounted card, are kept.
				for (FileInfo item : oldInfos) {
					if (isInStoreDir(item.filePath)) {
						// file has been delete
						mDb.deleteFileInfo(item);
					}
				}
			}
		}

		private FileInfo getFileInfo(List<FileInfo> oldInfos, File itemFile) {
			for (FileInfo item : oldInfos) {
				if (item.filePath != null && item.filePath.equals(itemFile.getAbsolutePath())) {
					Log.w(TAG, "getFileInfo:" + item);
					return item;
				}
			}
			return null;
		}

		/**
		 * Returns the first entry under the USB root other than one named "sdcard" or the primary
		 * external storage directory.
		 */
		private File findUsbDir() {
			File[] driveFiles = USB_DIR.listFiles();
			if (driveFiles == null || driveFiles.length == 0) {
				return null;
			}

			File sdcardroot = Environment.getExternalStorageDirectory();
			for (File driveFile : driveFiles) {
				if (driveFile.getName().equals("sdcard")) {
					continue;
				}
				if (sdcardroot != null && driveFile.getAbsoluteFile().equals(sdcardroot.getAbsoluteFile())) {
					continue;
				}
				return driveFile;
			}
			return null;
		}

		/**
		 * Base name shared by all versions of a URL; the MD5 makes it the same for every load of
		 * that URL.
		 */
		private String genFileName(String url, String category) {
			return String.format(Locale.CHINA, "%s-%s", category, Util.getMD5(url));
		}

		private String genFileName(String url, String category, int version) {
			return String.format(Locale.CHINA, "%s-%s-%d", category, Util.getMD5(url), version);
		}

		/**
		 * getAvailableBytes exists from API 18; older releases multiply blocks by block size as
		 * longs to avoid int overflow.
		 */
		private long getAvailaleSize(File path) {
			if (path == null) {
				return 0;
			}
			StatFs statFs = new StatFs(path.getPath());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				return statFs.getAvailableBytes();
			} else {
				return (long) statFs.getBlockSize() * (long) statFs.getAvailableBlocks();
			}
		}

		/**
		 * Sets the keep name first so that trimming does not delete this URL's temp file. Returns
		 * a path in the first directory where trimFileBySize can make room for size bytes, with
		 * version = newest recorded version + 1 (newest 2 gives "-3"); returns null if no
		 * directory can.
		 */
		public synchronized File genFile(String urlFrom, String category, long size) {
			mKeepTmpName = genFileName(urlFrom, category);
			for (File dir : mStoreDirs) {
				if (trimFileBySize(size, dir)) {
					int version = 0;
					FileInfo oldInfo = getLastFileInfo(urlFrom, category);
					if (oldInfo != null) {
						version = oldInfo.version;
					}
					return new File(dir, genFileName(urlFrom, category, ++version));
				}
			}

			return null;
		}

		/**
		 * The loop returns on its first pass, so this always uses the first store directory and
		 * returns null only when the list is empty.
		 */
		public synchronized File genFile(String urlFrom, String category) {
			for (File dir : mStoreDirs) {
				int version = 0;
				FileInfo oldInfo = getLastFileInfo(urlFrom, category);
				if (oldInfo != null) {
					version = oldInfo.version;
				}
				return new File(dir, genFileName(urlFrom, category, ++version));
			}
			return null;
		}

		/**
		 * A successful lookup counts as a use: the entry takes the next counter value, and both
		 * the counter and the row are saved.
		 */
		public synchronized FileInfo getFileInfo(String urlFrom, String category) {
			if (TextUtils.isEmpty(urlFrom) || TextUtils.isEmpty(category)) {
				if (EarlLog.isLoggable(TAG, Log.DEBUG)) {
					EarlLog.d(TAG, "getFile, url:%s, category:%s, result:null", urlFrom, category);
				}
				return null;
			}

			initDataIfNeed();

			FileInfo file = getLastFileInfo(urlFrom, category);
			if (file == null) {
				return null;
			}
			file.lruIndex = ++mCurrentLru;
			mDb.addOrUpdateLruCount(mCurrentLru);
			mDb.addOrUpdateFileInfo(file);

			if (EarlLog.isLoggable(TAG, Log.DEBUG)) {
				EarlLog.d(TAG, "getFileInfo, url:%s, category:%s, result:%s", urlFrom, category, file);
			}
			return file;
		}

		/**
		 * Picks rows whose path contains the base name and lies in a store directory, and returns
		 * the highest version. It also deletes the rows and files of older versions, e.g. versions
		 * 1 and 3 leave only 3. A row with version 0 is never returned, since a version must
		 * exceed 0 to be chosen.
		 */
		private FileInfo getLastFileInfo(String urlFrom, String category) {
			String fileName = genFileName(urlFrom, category);
			List<FileInfo> files = mDb.getFileInfosByFileName(fileName);
			List<FileInfo> filesBySame = new ArrayList<LoadManager.FileInfo>();
			int Version = 0;
			FileInfo fileInfo = null;
			for (FileInfo item : files) {
				if (TextUtils.isEmpty(item.url)) {
					item.url = urlFrom;
					mDb.addOrUpdateFileInfo(item);
				}
				if (!isInStoreDir(item.filePath)) {
					continue;
				} else {
					filesBySame.add(item);
				}

				if (item.version > Version) {
					Version = item.version;
					fileInfo = item;
				}
			}
			for (FileInfo item : filesBySame) {
				if (item.version < Version) {
					mDb.deleteFileInfo(item);
					new File(item.filePath).delete();
				}
			}
			return fileInfo;
		}

		/**
		 * Returns true at once if free space already exceeds size. Otherwise it deletes other
		 * URLs' temp files, rechecking after each, and then evicts rows from the least-recent end.
		 * Example: 10 MB free, 50 MB needed, keep count 1, four rows whose two oldest are 30 MB
		 * and 15 MB: 10 + 30 = 40, then 40 + 15 = 55 ≥ 50, so those two files are deleted.
		 */
		private synchronized boolean trimFileBySize(long size, File dir) {
			long makeFreeSize = getAvailaleSize(dir);
			if (makeFreeSize > size) {
				return true;
			}

			initDataIfNeed();

			File[] files = dir.listFiles();
			if (files != null) {
				for (File file : files) {
					// The temp file of the URL being allocated starts with the keep name plus "-",
					// so it survives.
					if (file.getName().endsWith(".tmp") && !file.getName().startsWith(mKeepTmpName + "-")) {
						file.delete();
					}
					if (getAvailaleSize(dir) > size) {
						return true;
					}
				}
			}

			List<FileInfo> files2 = mDb.getFileInfosByLruIndex(dir);
			List<FileInfo> needDelFiles = new ArrayList<FileInfo>();
			while (makeFreeSize < size) {
				// Eviction stops, and the directory is reported full, once only mMaxKeepCount rows
				// remain.
				if (files2.size() <= mMaxKeepCount) {
					Log.w(TAG, "trimFileBySize, there is no enough space even delete all other files!");
					return false;
				}

				FileInfo lastFile = files2.remove(files2.size() - 1);
				needDelFiles.add(lastFile);
				makeFreeSize += lastFile.fileSize;
				if (EarlLog.isLoggable(TAG, Log.DEBUG)) {
					EarlLog.d(TAG, "trimFileBySize, needSize:%d, after one trim:%d", size, makeFreeSize);
				}
			}

			if (makeFreeSize < size) {
				Log.w(TAG, "trimFileBySize, there is no enough space even delete all other files!");
				return false;
			}

			for (FileInfo fileInfo : needDelFiles) {
				if (!TextUtils.isEmpty(fileInfo.filePath)) {
					new File(fileInfo.filePath).delete();
				}
			}
			// Files are deleted first, then all their rows in one statement.
			mDb.deleteFileInfos(needDelFiles);
			return true;
		}

		/**
		 * The version is the number after the last '-' in the path; example: ".../video-abc-3"
		 * gives 3, and a non-numeric suffix leaves 0. The entry takes the current counter value,
		 * and the counter then advances and is saved.
		 */
		public synchronized void addNewFile(String urlFrom, String category, String filePath, String etagOrLastModified) {
			if (TextUtils.isEmpty(urlFrom) || TextUtils.isEmpty(category) || TextUtils.isEmpty(filePath)) {
				return;
			}
			initDataIfNeed();
			FileInfo fileInfo = new FileInfo();
			fileInfo.filePath = filePath;
			File file = new File(filePath);
			fileInfo.fileSize = file.length();
			fileInfo.lruIndex = mCurrentLru++;
			fileInfo.url = urlFrom;
			fileInfo.etagModifyTime = etagOrLastModified;
			fileInfo.needUpdate = false;

			int pos = filePath.lastIndexOf('-');
			int chai = 0;
			if (pos != -1) {
				try {
					chai = Integer.valueOf(filePath.substring(pos + 1));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			fileInfo.version = chai;

			mDb.addOrUpdateFileInfo(fileInfo);
			mDb.addOrUpdateLruCount(mCurrentLru);
		}

		/**
		 * Changes only the newest cached version; does nothing if the URL has no entry in a store
		 * directory.
		 */
		public synchronized void markNeedUpdate(String urlFrom, String category, boolean need) {
			if (TextUtils.isEmpty(urlFrom) || TextUtils.isEmpty(category)) {
				return;
			}
			initDataIfNeed();
			FileInfo fileInfo = getLastFileInfo(urlFrom, category);
			if (fileInfo != null) {
				fileInfo.needUpdate = need;
				mDb.addOrUpdateFileInfo(fileInfo);
			}
		}

		/**
		 * Database "DiskLruManager" at schema version 2, holding the FileInfo rows and a
		 * single-row LruCount table.
		 */
		private class InnerDBHelper extends SQLiteOpenHelper {

			public InnerDBHelper(Context context) {
				super(context, "DiskLruManager", null, VERSION);
			}

			private static final int VERSION = 2;

			@Override
			public void onCreate(SQLiteDatabase db) {
				// Column order must match FileInfo's INDEX_ constants, because queries request all
				// columns and the Cursor constructor reads them by position.
				String sql = String.format(Locale.CHINA, "CREATE TABLE %s(%s INTEGER PRIMARY KEY, %s INTEGER, %s TEXT, %s INTEGER, %s TEXT, %s INTEGER, %s TEXT, %s INTEGER)",
						FileInfo.TABLE_NAME, 
						FileInfo.COL_ID, 
						FileInfo.COL_LRU_INDEX, 
						FileInfo.COL_FILE_PATH, 
						FileInfo.COL_FILE_SIZE, 
						FileInfo.COL_URL, 
						FileInfo.COL_VERSION, 
						FileInfo.COL_ETAG_OR_MODIFY_TIME,
						FileInfo.COL_NEED_UPDATE);
				String sqlCount = String.format(Locale.CHINA, "CREATE TABLE %s(%s INTEGER)", 
						LruCount.TABLE_NAME, 
						LruCount.COL_COUNT);
				if (EarlLog.isLoggable(TAG, Log.DEBUG)) {
					EarlLog.v(TAG, "onCreate-%s", sql);
					EarlLog.v(TAG, "onCreate-%s", sqlCount);
				}
				db.execSQL(sql);
				db.execSQL(sqlCount);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// Only the step from 1 to 2 is handled. The three columns are added in the same
				// order onCreate uses, and all rows are cleared; the next directory scan adopts
				// the files on disk again.
				if (oldVersion == 1 && newVersion == 2) {
					List<String> updateSqls = new ArrayList<String>();
					updateSqls.add(String.format(Locale.CHINA,"ALTER TABLE %s ADD COLUMN %s INTEGER;", FileInfo.TABLE_NAME, FileInfo.COL_VERSION));
					updateSqls.add(String.format(Locale.CHINA,"ALTER TABLE %s ADD COLUMN %s TEXT;", FileInfo.TABLE_NAME, FileInfo.COL_ETAG_OR_MODIFY_TIME));
					updateSqls.add(String.format(Locale.CHINA,"ALTER TABLE %s ADD COLUMN %s INTEGER;", FileInfo.TABLE_NAME, FileInfo.COL_NEED_UPDATE));
					
					updateSqls.add(String.format(Locale.CHINA, "DELETE FROM %s", FileInfo.TABLE_NAME));
					
					for (String sql : updateSqls) {
						if (EarlLog.isLoggable(TAG, Log.DEBUG)) {
							EarlLog.v(TAG, "onUpgrade-%s", sql);
						}
						db.execSQL(sql);
					}
				}
			}

			public void addOrUpdateFileInfo(FileInfo fileInfo) {
				ContentValues contentValues = fileInfo.buildContentValues();
				SQLiteDatabase db = getWritableDatabase();
				// An id of 0 means the row has never been loaded from the database; the id of a
				// newly inserted row is not written back into fileInfo.
				if (fileInfo.id == 0) {
					db.insert(FileInfo.TABLE_NAME, null, contentValues);
					if (EarlLog.isLoggable(TAG, Log.DEBUG)) {
						EarlLog.v(TAG, "addOrUpdateFileInfo-insert:%s", fileInfo.toString());
					}
				} else {
					String where = FileInfo.COL_ID + "=?";
					db.update(FileInfo.TABLE_NAME, contentValues, where, new String[] { String.valueOf(fileInfo.id) });
					if (EarlLog.isLoggable(TAG, Log.DEBUG)) {
						EarlLog.v(TAG, "addOrUpdateFileInfo-update:%s", fileInfo.toString());
					}
				}
			}

			public List<FileInfo> getFileInfosByLruIndex() {

				List<FileInfo> result = new ArrayList<LoadManager.FileInfo>();
				SQLiteDatabase db = getWritableDatabase();
				// Most recently used first.
				Cursor cursor = db.query(FileInfo.TABLE_NAME, null, null, null, null, null, FileInfo.COL_LRU_INDEX + " DESC");
				while (cursor.moveToNext()) {
					result.add(new FileInfo(cursor));
				}
				cursor.close();
				if (EarlLog.isLoggable(TAG, Log.DEBUG)) {
					EarlLog.v(TAG, "getFileInfosByLruIndex:%s", result.toString());
				}
				return result;
			}

			public List<FileInfo> getFileInfosByLruIndex(File dir) {

				List<FileInfo> result = new ArrayList<LoadManager.FileInfo>();
				SQLiteDatabase db = getWritableDatabase();
				// Rows whose path starts with the directory, most recently used first, so
				// trimFileBySize evicts from the end of the list.
				Cursor cursor = db.query(FileInfo.TABLE_NAME, null, FileInfo.COL_FILE_PATH + " LIKE ?", new String[] { dir.getAbsolutePath() + "%" }, null, null, FileInfo.COL_LRU_INDEX + " DESC");
				while (cursor.moveToNext()) {
					result.add(new FileInfo(cursor));
				}
				cursor.close();

				if (EarlLog.isLoggable(TAG, Log.DEBUG)) {
					EarlLog.v(TAG, "getFileInfosByLruIndex, dir:%s, result:%s", dir, result);
				}
				return result;
			}

			public List<FileInfo> getFileInfosByFileName(String fileName) {
				List<FileInfo> result = new ArrayList<LoadManager.FileInfo>();
				SQLiteDatabase db = getWritableDatabase();
				Cursor cursor = db.query(FileInfo.TABLE_NAME, null, String.format(Locale.CHINA, "%s LIKE '%%%s%%'", FileInfo.COL_FILE_PATH, fileName), null, null, null, null);
				while (cursor.moveToNext()) {
					result.add(new FileInfo(cursor));
				}
				cursor.close();

				if (EarlLog.isLoggable(TAG, Log.DEBUG)) {
					EarlLog.v(TAG, "getFileInfosByFileName, fileName:%s, result:%s", fileName, result);
				}
				return result;
			}

			public void deleteFileInfo(FileInfo item) {
				SQLiteDatabase db = getWritableDatabase();
				db.delete(FileInfo.TABLE_NAME, String.format(Locale.CHINA, "%s=?", FileInfo.COL_ID), new String[] { String.valueOf(item.id) });
				if (EarlLog.isLoggable(TAG, Log.DEBUG)) {
					EarlLog.v(TAG, "deleteFileInfo:%s", item);
				}
			}

			public void deleteFileInfos(List<FileInfo> files) {
				if (files == null || files.isEmpty()) {
					return;
				}

				// Example: ids 3 and 7 give "DELETE FROM FileInfo WHERE id in (3,7)" once the
				// trailing comma is removed.
				StringBuilder builder = new StringBuilder();
				builder.append(String.format(Locale.CHINA, "DELETE FROM %s WHERE %s in ", FileInfo.TABLE_NAME, FileInfo.COL_ID));
				builder.append('(');
				for (FileInfo fileInfo : files) {
					builder.append(fileInfo.id);
					builder.append(',');
				}
				builder.deleteCharAt(builder.length() - 1);
				builder.append(')');

				SQLiteDatabase db = getWritableDatabase();
				db.execSQL(builder.toString());

				if (EarlLog.isLoggable(TAG, Log.DEBUG)) {
					EarlLog.v(TAG, "deleteFileInfos:%s", files);
				}
			}

			/**
			 * Reads the first row; 0 when the table is empty.
			 */
			public long getLruCount() {
				SQLiteDatabase db = getReadableDatabase();
				Cursor cursor = db.query(LruCount.TABLE_NAME, null, null, null, null, null, null);
				LruCount result = null;
				if (cursor.moveToNext()) {
					result = new LruCount(cursor);
				}
				cursor.close();
				if (EarlLog.isLoggable(TAG, Log.DEBUG)) {
					EarlLog.v(TAG, "getLruCount:%s", result);
				}
				return result == null ? 0 : result.count;
			}

			public List<LruCount> getLruCounts() {
				List<LruCount> result = new ArrayList<LruCount>();
				SQLiteDatabase db = getReadableDatabase();
				Cursor cursor = db.query(LruCount.TABLE_NAME, null, null, null, null, null, null);
				while (cursor.moveToNext()) {
					result.add(new LruCount(cursor));
				}
				cursor.close();
				return result;
			}

			/**
			 * Updates every row and inserts only when none exists, so the table keeps a single
			 * row.
			 */
			public void addOrUpdateLruCount(long newLruCount) {
				SQLiteDatabase db = getWritableDatabase();
				ContentValues cValues = new ContentValues();
				cValues.put(LruCount.COL_COUNT, newLruCount);
				int result = db.update(LruCount.TABLE_NAME, cValues, null, null);
				if (result == 0) {
					db.insert(LruCount.TABLE_NAME, null, cValues);
				}
				if (EarlLog.isLoggable(TAG, Log.DEBUG)) {
					EarlLog.v(TAG, "updateLruCount:%d", newLruCount);
				}
			}
		}

	}

	/**
	 * One cache entry, mirroring a row of the FileInfo table.
	 */
	private static final class FileInfo {
		public long id;
		public long lruIndex;
		public String filePath;
		public long fileSize;
		public String url;
		public int version;

		/**
		 * "time-" plus the Last-Modified value, empty for adopted files, or null when the server
		 * sent no such header.
		 */
		public String etagModifyTime;
		public boolean needUpdate;

		static final String TABLE_NAME = "FileInfo";

		static final String COL_ID = "id";
		static final String COL_LRU_INDEX = "lru_index";
		static final String COL_FILE_PATH = "file_path";
		static final String COL_FILE_SIZE = "file_size";
		static final String COL_URL = "url";
		static final String COL_VERSION = "version";
		static final String COL_ETAG_OR_MODIFY_TIME = "etag_modify_time";
		static final String COL_NEED_UPDATE = "need_update";

		static final int INDEX_ID = 0;
		static final int INDEX_LRU_INDEX = 1;
		static final int INDEX_FILE_PATH = 2;
		static final int INDEX_FILE_SIZE = 3;
		static final int INDEX_URL = 4;
		static final int INDEX_VERSION = 5;
		static final int INDEX_ETAG_OR_MODIFY_TIME = 6;
		static final int INDEX_NEED_UPDATE = 7;

		FileInfo() {
		}
		@SuppressWarnings("boxing")
		FileInfo(Cursor cursor) {
			if (cursor == null || cursor.isClosed()) {
				// A null or closed cursor raises IllegalAccessError.
				throw new IllegalAccessError("cursor is null or closed!");
			}
			id = cursor.getLong(INDEX_ID);
			lruIndex = cursor.getLong(INDEX_LRU_INDEX);
			filePath = cursor.getString(INDEX_FILE_PATH);
			fileSize = cursor.getLong(INDEX_FILE_SIZE);
			url = cursor.getString(INDEX_URL);
			version = cursor.getInt(INDEX_VERSION);
			etagModifyTime = cursor.getString(INDEX_ETAG_OR_MODIFY_TIME);
			needUpdate = cursor.getInt(INDEX_NEED_UPDATE) == 1 ? true : false;
		}

		/**
		 * The id is left out, so inserts get a new id and updates keep the existing one.
		 */
		public ContentValues buildContentValues() {
			ContentValues result = new ContentValues();
			result.put(COL_URL, url);
			result.put(COL_LRU_INDEX, lruIndex);
			result.put(COL_FILE_PATH, filePath);
			result.put(COL_FILE_SIZE, fileSize);
			result.put(COL_VERSION, version);
			result.put(COL_ETAG_OR_MODIFY_TIME, etagModifyTime);
			result.put(COL_NEED_UPDATE, needUpdate ? 1 : 0);
			return result;
		}

		@SuppressWarnings({ "boxing" })
		@Override
		public String toString() {
			return String.format(Locale.CHINA, "[id:%d, url:%s, lruIndex:%d, filePath:%s, fileSize:%d, version:%d, etagModifyTime:%s, needUpdate:%b]", id, url, lruIndex, filePath, fileSize, version, etagModifyTime, needUpdate);
		}

	}

	/**
	 * Persisted value of the access counter that supplies lruIndex values.
	 */
	private static final class LruCount {
		public long count;

		public LruCount() {
		}
		static final String TABLE_NAME = "LruCount";

		static final String COL_COUNT = "count";

		static final int INDEX_COUNT = 0;

		public LruCount(Cursor cursor) {
			if (cursor == null || cursor.isClosed()) {
				throw new IllegalAccessError("cursor is null or closed!");
			}
			count = cursor.getLong(INDEX_COUNT);
		}

		public ContentValues buildContentValues() {
			ContentValues result = new ContentValues();
			result.put(COL_COUNT, count);
			return result;
		}

		@Override
		public String toString() {
			return String.format(Locale.CHINA, "[ count:%d]", count);
		}
	}

	/**
	 * Callbacks arrive on the main thread through the AsyncTask, except the immediate failure for
	 * an empty URL, which runs on the caller's thread. onDownloadSucceed receives the local file
	 * path.
	 */
	public static interface DownloadLinstener {
		public void onDownloadSucceed(String result);

		public void onDownloadFailed(String url);

		public void onDownloadProgress(int progress);

		public void onDownloadCanceled(String url);
	}

	/**
	 * Same flow as DownloadLinstener, but success also delivers the bitmap decoded at the
	 * requested size.
	 */
	public static interface DownloadImageLinstener {
		public void onDownloadSucceed(String result, Bitmap resultBitmap);

		public void onDownloadFailed(String url);

		public void onDownloadProgress(int progress);

		public void onDownloadCanceled(String url);
	}

}
