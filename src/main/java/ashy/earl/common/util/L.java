/*
 * Routes every log call through one process-wide Loggable sink set by setupLogger; while no sink
 * is set, every d/i/e/w/v call returns before any formatting. Each level has four overloads that
 * all end in the varargs form. That form runs String.format only when an argument array is passed,
 * then hands tag, throwable and message to the sink. The sinks here send to android.util.Log, fan
 * out to several sinks (AndLog), keep a short main-thread list for a UI (UiLog), or write a
 * size-capped wraparound file on the App file loop (FileLog). loggable() lets callers check the
 * sink and the disabled tags before building a message; the level methods themselves never consult
 * the disabled tags.
 */
package ashy.earl.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import ashy.earl.common.app.App;
import ashy.earl.common.closure.Earl;
import ashy.earl.common.closure.Method1_0;
import ashy.earl.common.closure.Params1;
import ashy.earl.common.task.MessageLoop;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class L {
	/**
	 * Tags for which loggable returns false; null means no tag is filtered.
	 */
	private static String[] sDisableTags;
	private static Loggable sLoggable;
	public static final int VERBOSE = android.util.Log.VERBOSE;
	public static final int DEBUG = android.util.Log.DEBUG;
	public static final int INFO = android.util.Log.INFO;
	public static final int WARN = android.util.Log.WARN;
	public static final int ERROR = android.util.Log.ERROR;

	/**
	 * 设置不需要输出log的tag, disableTags(null)表示允许所有tag输出
	 */
	public static void disableTags(String... tags) {
		// Null and empty varargs both become null, so loggable takes its early return at the null
		// check.
		sDisableTags = (tags == null || tags.length == 0) ? null : tags;
	}
	
	/**
	 * Replaces the sink for all later calls; passing null turns logging off, because every level
	 * method returns early on a null sink.
	 */
	public static void setupLogger(Loggable loggable) {
		sLoggable = loggable;
	}
	
	/**
	 * Returns false with no sink; otherwise true unless tag equals a disabled tag. The level is
	 * not consulted. Example: after disableTags("Net"), loggable("Net", DEBUG) is false and
	 * loggable("Ui", DEBUG) is true.
	 */
	public static boolean loggable(String tag, int level) {
		if (sLoggable == null) return false;
		if (sDisableTags == null) return true;
		for (String disableTag : sDisableTags) {
			if (tag.equals(disableTag)) {
				return false;
			}
		}
		return true;
	}
	
	public interface Loggable {
		abstract void d(String tag, Throwable throwable, String msg);
		abstract void i(String tag, Throwable throwable, String msg);
		abstract void e(String tag, Throwable throwable, String msg);
		abstract void w(String tag, Throwable throwable, String msg);
		abstract void v(String tag, Throwable throwable, String msg);
	}
	
	public static void d(String tag, String msg) {
		// The (Object[]) null cast picks the varargs overload with a null array rather than an
		// array holding one null, so msg is passed on unformatted and any literal % in it is kept.
		d(tag, null, msg, (Object[])null);
	}
	
	public static void d(String tag, Throwable throwable, String msg) {
		d(tag, throwable, msg, (Object[])null);
	}
	
	public static void d(String tag, String msg, Object... arg) {
		d(tag, null, msg, arg);
	}
	
	public static void d(String tag, Throwable throwable, String msg, Object... arg) {
		if (sLoggable == null) return;
		// Formatting happens only when an argument array exists, in the caller's thread, with a
		// fixed locale. Example: d("T", "%d items", 3) passes "3 items" to the sink.
		if (arg != null) msg = String.format(Locale.CHINA, msg, arg);
		sLoggable.d(tag, throwable, msg);
	}
	
	public static void v(String tag, String msg) {
		v(tag, null, msg, (Object[])null);
	}
	
	public static void v(String tag, Throwable throwable, String msg) {
		v(tag, throwable, msg, (Object[])null);
	}
	
	public static void v(String tag, String msg, Object... arg) {
		v(tag, null, msg, arg);
	}
	
	public static void v(String tag, Throwable throwable, String msg, Object... arg) {
		if (sLoggable == null) return;
		if (arg != null) msg = String.format(Locale.CHINA, msg, arg);
		sLoggable.v(tag, throwable, msg);
	}
	
	public static void i(String tag, String msg) {
		i(tag, null, msg, (Object[])null);
	}
	
	public static void i(String tag, Throwable throwable, String msg) {
		i(tag, throwable, msg, (Object[])null);
	}
	
	public static void i(String tag, String msg, Object... arg) {
		i(tag, null, msg, arg);
	}
	
	public static void i(String tag, Throwable throwable, String msg, Object... arg) {
		if (sLoggable == null) return;
		if (arg != null) msg = String.format(Locale.CHINA, msg, arg);
		sLoggable.i(tag, throwable, msg);
	}
	
	public static void e(String tag, String msg) {
		e(tag, null, msg, (Object[])null);
	}
	
	public static void e(String tag, Throwable throwable, String msg) {
		e(tag, throwable, msg, (Object[])null);
	}
	
	public static void e(String tag, String msg, Object... arg) {
		e(tag, null, msg, arg);
	}
	
	public static void e(String tag, Throwable throwable, String msg, Object... arg) {
		if (sLoggable == null) return;
		if (arg != null) msg = String.format(Locale.CHINA, msg, arg);
		sLoggable.e(tag, throwable, msg);
	}
	
	public static void w(String tag, String msg) {
		w(tag, null, msg, (Object[])null);
	}
	
	public static void w(String tag, Throwable throwable, String msg) {
		w(tag, throwable, msg, (Object[])null);
	}
	
	public static void w(String tag, String msg, Object... arg) {
		w(tag, null, msg, arg);
	}
	
	public static void w(String tag, Throwable throwable, String msg, Object... arg) {
		if (sLoggable == null) return;
		if (arg != null) msg = String.format(Locale.CHINA, msg, arg);
		sLoggable.w(tag, throwable, msg);
	}
	
	/**
	 * 将日志同时分发给多个Loggable
	 */
	public static class AndLog implements Loggable {
		/**
		 * Sinks are called in array order; the array is stored as given, and an exception from one
		 * sink stops delivery to the sinks after it.
		 */
		private Loggable[] mLoggables;
		
		public AndLog(Loggable... loggables) {
			mLoggables = loggables;
		}
		
		@Override
		public void d(String tag, Throwable throwable, String msg) {
			for (Loggable loggable : mLoggables) {
				loggable.d(tag, throwable, msg);
			}
		}
		
		@Override
		public void i(String tag, Throwable throwable, String msg) {
			for (Loggable loggable : mLoggables) {
				loggable.i(tag, throwable, msg);
			}
		}
		
		@Override
		public void e(String tag, Throwable throwable, String msg) {
			for (Loggable loggable : mLoggables) {
				loggable.e(tag, throwable, msg);
			}
		}
		
		@Override
		public void w(String tag, Throwable throwable, String msg) {
			for (Loggable loggable : mLoggables) {
				loggable.w(tag, throwable, msg);
			}
		}
		
		@Override
		public void v(String tag, Throwable throwable, String msg) {
			for (Loggable loggable : mLoggables) {
				loggable.v(tag, throwable, msg);
			}
		}
	}
	
	/**
	 * Forwards each call to the android.util.Log method of the same level, with the possibly null
	 * throwable as the third argument.
	 */
	public static class AndroidLog implements Loggable {
		@Override
		public void d(String tag, Throwable throwable, String msg) {
			android.util.Log.d(tag, msg, throwable);
		}
		
		@Override
		public void i(String tag, Throwable throwable, String msg) {
			android.util.Log.i(tag, msg, throwable);
		}
		
		@Override
		public void e(String tag, Throwable throwable, String msg) {
			android.util.Log.e(tag, msg, throwable);
		}
		
		@Override
		public void w(String tag, Throwable throwable, String msg) {
			android.util.Log.w(tag, msg, throwable);
		}
		
		@Override
		public void v(String tag, Throwable throwable, String msg) {
			android.util.Log.v(tag, msg, throwable);
		}
	}
	
	// ~ UiLog begin -------------------------------------

	public static class UiLog implements Loggable, Handler.Callback {

		private static final int MSG_POST_LOG = 1;
		/**
		 * When the list reaches this size, ADAJUST_LOG_SIZE of the oldest entries are dropped
		 * together, so after the first trim the list holds between 15 and 19 entries.
		 */
		private static final int MAX_LOG_SIZE = 20;
		private static final int ADAJUST_LOG_SIZE = 5;
		/**
		 * Volatile so the unlocked first read in getInstance sees a fully built instance.
		 */
		private static volatile UiLog sSelf;
		/**
		 * Only logs with this tag are kept; null keeps every tag.
		 */
		private final String mIntoTag;
		private Handler mMainHandler;
		private Thread mMainThread;
		/**
		 * Changed only on the main thread: postLog appends directly when already there and
		 * otherwise hands the entry over through mMainHandler.
		 */
		private LinkedList<UiLog.Log> mLogs;
		private LogUi mLogUi;

		/**
		 * Double-checked lazy singleton: intoTag takes effect only on the first call, and later
		 * calls get the existing instance whatever tag they pass.
		 */
		public static UiLog getInstance(String intoTag) {
			UiLog self;
			if ((self = sSelf) != null) return self;
			synchronized (UiLog.class) {
				if (sSelf == null) {
					sSelf = new UiLog(intoTag);
				}
			}
			self = sSelf;
			return self;
		}

		private UiLog(String intoTag) {
			mLogs = new LinkedList<>();
			mIntoTag = intoTag;
			// This object is the Handler callback, so queued entries reach handleMessage on the
			// main thread.
			mMainHandler = new Handler(Looper.getMainLooper(), this);
			mMainThread = Looper.getMainLooper().getThread();
		}

		@Override
		public void d(String tag, Throwable throwable, String msg) {
			if (mIntoTag == null || mIntoTag.equals(tag)) postLog(DEBUG, tag, throwable, msg);
		}

		@Override
		public void i(String tag, Throwable throwable, String msg) {
			if (mIntoTag == null || mIntoTag.equals(tag)) postLog(INFO, tag, throwable, msg);
		}

		@Override
		public void e(String tag, Throwable throwable, String msg) {
			if (mIntoTag == null || mIntoTag.equals(tag)) postLog(ERROR, tag, throwable, msg);
		}

		@Override
		public void w(String tag, Throwable throwable, String msg) {
			if (mIntoTag == null || mIntoTag.equals(tag)) postLog(WARN, tag, throwable, msg);
		}

		@Override
		public void v(String tag, Throwable throwable, String msg) {
			if (mIntoTag == null || mIntoTag.equals(tag)) postLog(VERBOSE, tag, throwable, msg);
		}

		private void postLog(int level, String tag, Throwable throwable, String msg) {
			UiLog.Log log = new UiLog.Log();
			log.level = level;
			log.e = throwable;
			log.tag = tag;
			log.msg = msg;
			log.time = System.currentTimeMillis();
			// Main-thread entries are appended at once, while entries from other threads wait in
			// the main queue, so the list order follows delivery order, not call order.
			if (Thread.currentThread() == mMainThread) {
				appendLog(log);
			} else {
				mMainHandler.obtainMessage(MSG_POST_LOG, log).sendToTarget();
			}
		}

		private void appendLog(UiLog.Log log) {
			mLogs.addLast(log);
			// The UI hears about the new entry before trimming. Example: 19 entries plus one makes
			// 20; the UI gets the 20th, then the first five are removed and headerLogsRemoved(5)
			// follows, leaving 15.
			if (mLogUi != null) mLogUi.appendLog(log);
			if (mLogs.size() >= MAX_LOG_SIZE) {
				for (int i = ADAJUST_LOG_SIZE - 1; i >= 0; i--) {
					mLogs.removeFirst();
				}
				if (mLogUi != null) mLogUi.headerLogsRemoved(ADAJUST_LOG_SIZE);
			}
		}

		@Override
		public boolean handleMessage(Message msg) {
			// Only MSG_POST_LOG messages carrying a UiLog.Log are ever sent to this handler.
			appendLog((UiLog.Log) msg.obj);
			return true;
		}

		/**
		 * Must run on the main thread, the same thread that changes mLogs. The UI receives the
		 * live list, not a copy, so later appends and trims change what it holds.
		 */
		public void setLogUi(LogUi logUi) {
			Util.throwIfNotMainThread();
			mLogUi = logUi;
			if (mLogUi != null) mLogUi.setLogs(mLogs);
		}

		/**
		 * All callbacks arrive on the main thread: the whole list once from setLogUi, then each
		 * new entry, then counts of entries dropped from the front.
		 */
		public interface LogUi {
			abstract void setLogs(List<Log> logs);

			abstract void appendLog(Log log);

			abstract void headerLogsRemoved(int count);
		}

		public static class Log {
			public int level;
			public String tag;
			public String msg;
			public Throwable e;
			public long time;
		}
	}

	// ~ UiLog end -------------------------------------

	// ~ FileLog begin ---------------------------------
	public static class FileLog implements Loggable {

		/**
		 * The file starts with the write offset as six zero-padded digits plus a newline, so log
		 * text begins at byte 7.
		 */
		private static final int HEADER_SIZE = 7; // 6digi + \n
		private static final int MAX_LOG_SIZE = 500 * 1024; // 500K
		/**
		 * Written after the newest entry on every write so a reader can find the current end of
		 * the ring; the next entry overwrites it.
		 */
		private static final byte[] END_OF_LOG = "End of log\n\n\n\n\n\n".getBytes();
		/**
		 * Byte position at which writing wraps back to HEADER_SIZE.
		 */
		private final int mMaxLogSize;
		/**
		 * Static, but each constructor sets it to the same process id.
		 */
		private static int sMyPid;
		private File mLogFile;
		private RandomAccessFile mLogAccess;
		private Calendar mCalendar;
		/**
		 * Next byte position to write; writeOffset keeps it equal to the header value.
		 */
		private long mOffset;
		private MessageLoop mFileLoop;
		/**
		 * Closure binding that postLog uses so didWriteLog runs on mFileLoop.
		 */
		private static final Method1_0<FileLog, Void, Log> didWriteLog
			= new Method1_0<FileLog, Void, Log>(FileLog.class, "didWriteLog") {
			
			@Override
			public Void run(FileLog self, Params1<Log> p1) {
				self.didWriteLog(p1.p1);
				return null;
			}
		};

		public FileLog(int maxLogSize) {
			this(maxLogSize, processLogFile(null));
		}
		
		public FileLog(int maxLogSize, File logFile) {
			mMaxLogSize = maxLogSize;
			mLogFile = logFile;
			// All file access runs in tasks posted to this loop, so mLogAccess, mOffset and
			// mCalendar are touched from that loop only.
			mFileLoop = App.getFileLoop();
			mCalendar = Calendar.getInstance();
			sMyPid = android.os.Process.myPid();
		}
		
		public FileLog() {
			this(MAX_LOG_SIZE);
		}

		public static File processLogFile(String tag) {
			String pn = Util.currentProcessName();
			pn = pn.replaceAll(":", "@");
			Context con = App.getAppContext();
			if (TextUtils.isEmpty(tag)) {
				return new File(con.getFilesDir(), "/log_" + pn + ".txt");
			} else {
				return new File(con.getFilesDir(), "/log_" + tag +"_" + pn + ".txt");
			}
		}
		
		@Override
		public void d(String tag, Throwable throwable, String msg) {
			postLog(tag, throwable, msg, DEBUG);
		}

		@Override
		public void i(String tag, Throwable throwable, String msg) {
			postLog(tag, throwable, msg, INFO);
		}

		@Override
		public void e(String tag, Throwable throwable, String msg) {
			postLog(tag, throwable, msg, ERROR);
		}

		@Override
		public void w(String tag, Throwable throwable, String msg) {
			postLog(tag, throwable, msg, WARN);
		}

		@Override
		public void v(String tag, Throwable throwable, String msg) {
			postLog(tag, throwable, msg, VERBOSE);
		}
		
		private void postLog(String tag, Throwable throwable, String msg, int level) {
			// Entries come from the shared pool and go back through recycle in didWriteLog, after
			// writing or when the file cannot be opened.
			Log log = Log.obtain();
			log.e = throwable;
			log.level = level;
			log.msg = msg;
			log.tag = tag;
			// Thread id and time are taken here, on the caller's thread, because the write runs
			// later on the file loop.
			log.tid = Thread.currentThread().getId();
			log.time = System.currentTimeMillis();
			mFileLoop.postTask(Earl.bind(didWriteLog, this, log).task());
		}

		private void didWriteLog(Log log) {
			// The file is opened on the first write; if opening fails the entry is dropped, and
			// the next write tries again.
			if (mLogAccess == null) {
				try {
					mLogAccess = new RandomAccessFile(mLogFile, "rw");
				} catch (IOException e) {
					log.recycle();
					return;
				}
				mOffset = readOffset();
				// A missing, unparsable, zero or too-large header resets the ring: the header is
				// rewritten as 7 and writing starts right after it.
				if (mOffset <= 0 || mOffset > mMaxLogSize) {
					writeOffset(HEADER_SIZE);
					try {
						mLogAccess.writeChar('\n');
						mOffset = HEADER_SIZE;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			byte[] logBytes = formatLog(log).getBytes();
			// An offset sitting exactly at the limit wraps to just after the header before this
			// entry is written.
			if (mOffset >= mMaxLogSize) {
				mOffset = HEADER_SIZE;
				try {
					mLogAccess.seek(HEADER_SIZE);
				} catch (IOException e) {}
			}
			// An entry that would cross the limit is split: the first part fills up to mMaxLogSize
			// and the rest continues from HEADER_SIZE.
			if ((logBytes.length + mOffset) > mMaxLogSize) {
				int written = (int) (mMaxLogSize - mOffset);
				try {
					mLogAccess.seek(mOffset);
					mLogAccess.write(logBytes, 0, written);
					mLogAccess.seek(HEADER_SIZE);
					mLogAccess.write(logBytes, written, (logBytes.length - written));
					mLogAccess.write(END_OF_LOG);
					// Example: limit 1000, offset 990, 30-byte entry. Here written is 10, so bytes
					// 990..999 and then 7..26 are filled, and the header becomes 30 - 10 + 7 = 27.
					writeOffset(logBytes.length - written + HEADER_SIZE);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				try {
					mLogAccess.seek(mOffset);
					mLogAccess.write(logBytes);
					mLogAccess.write(END_OF_LOG);
					// The offset excludes END_OF_LOG, so the next entry starts on top of the
					// marker.
					writeOffset(mOffset + logBytes.length);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Recycled only after formatLog and the writes, which read the entry's fields.
			log.recycle();
		}

		/**
		 * Reads the first line as a number; any I/O or parse failure gives 0, which didWriteLog
		 * treats as a fresh file.
		 */
		private long readOffset() {
			long offset = 0;
			try {
				mLogAccess.seek(0);
				String line = mLogAccess.readLine();
				offset = Long.valueOf(line);
			} catch (IOException e) {} catch (NumberFormatException e) {}
			return offset;
		}

		private void writeOffset(final long offset) {
			mOffset = offset;
			try {
				mLogAccess.seek(0);
				// Six-digit zero padding keeps the header exactly HEADER_SIZE bytes for offsets up
				// to 999999; the default 500K limit stays below that.
				String line = String.format(Locale.CHINA, "%06d\n", offset);
				mLogAccess.write(line.getBytes());
			} catch (IOException e) {}
		}

		/**
		 * Each line holds the date and time to the millisecond, a level letter, pid and thread id
		 * left-aligned in four-wide columns, tag and message, and the stack trace on the following
		 * lines when a throwable is present.
		 */
		private String formatLog(Log log) {
			mCalendar.setTimeInMillis(log.time);
			// Calendar months count from zero, hence the + 1 below; mCalendar is reused for every
			// entry.
			return String.format(Locale.CHINA, "- %04d/%02d/%02d-%02d:%02d:%02d.%03d %s %-4d/%-4d %s: %s%s\n",
					mCalendar.get(Calendar.YEAR),
					mCalendar.get(Calendar.MONTH) + 1,
					mCalendar.get(Calendar.DAY_OF_MONTH),
					mCalendar.get(Calendar.HOUR_OF_DAY),
					mCalendar.get(Calendar.MINUTE),
					mCalendar.get(Calendar.SECOND),
					mCalendar.get(Calendar.MILLISECOND),
					Log.levelToString(log.level),
					sMyPid,
					log.tid,
					log.tag,
					log.msg,
					log.e == null ? "" : "\n" + android.util.Log.getStackTraceString(log.e));
		}
		
		/**
		 * Pooled entry: free entries form a singly linked list through mNext, guarded by
		 * POOL_LOCK.
		 */
		public static class Log {
			public int level;
			public String tag;
			public String msg;
			public Throwable e;
			public long time;
			public long tid;
			private Log mNext;
			private static final Object POOL_LOCK = new Object();
			private static Log sPool = null;
			private static int sPoolSize = 0;
			private static final int MAX_POOL_SIZE = 50;
			
			/**
			 * Takes the head of the free list, or allocates a new entry when the list is empty.
			 */
			public static Log obtain() {
				synchronized (POOL_LOCK) {
					Log m;
					if (sPool != null) {
						m = sPool;
						sPool = m.mNext;
						m.mNext = null;
						sPoolSize--;
					} else {
						m = new Log();
					}
					return m;
				}
			}
			
			/**
			 * Fields are cleared first so pooled entries hold no references; once 50 are pooled,
			 * further entries are left to the garbage collector.
			 */
			public void recycle() {
				clearForReuse();
				synchronized (POOL_LOCK) {
					if (sPoolSize < MAX_POOL_SIZE) {
						mNext = sPool;
						sPool = this;
						sPoolSize++;
					}
				}
			}
			
			private void clearForReuse() {
				level = 0;
				tag = null;
				msg = null;
				e = null;
				time = 0;
				tid = 0;
			}
			
			/**
			 * Unknown levels map to "?".
			 */
			public static String levelToString(int level) {
				switch (level) {
				case VERBOSE:
					return "V";
				case DEBUG:
					return "D";
				case INFO:
					return "I";
				case WARN:
					return "W";
				case ERROR:
					return "E";
				default:
					return "?";
				}
			}
		}
	}
	// ~ FileLog end -----------------------------------
}
