/*
 * Static helpers: screen metrics and dp conversion, MD5 naming, time formatting, copying assets to
 * storage, choosing storage directories, a shared image loader, and CPU, memory and free-space
 * figures read from the system. initialize must run first, because it fills the screen fields that
 * the screen and dp methods check and stores the application context that both copyFile methods
 * use to open assets. Directory choice flows from findUsbDir into findVideoDir into findCacheDir,
 * and getImageLoader puts its disk cache in that last result.
 */
package ahsy.earl.player.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import ashy.earl.async.core.AsyncImageLoader;
import ashy.earl.async.core.AsyncLoaderConfig;
import ashy.earl.async.diskcache.FileSizeLimitedDiskCache;
import ashy.earl.async.diskcache.HashCodeNameGenerator;
import ashy.earl.async.memcache.EarlAutoClearCache;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * 工具类
 * 
 */
public class Util {

    private static final int RADIX = 36;

    /**
     * The time part uses hyphens rather than colons, so the output contains no ':' characters.
     */
    private static final SimpleDateFormat sTimeFormat =
            new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.ENGLISH);

    /**
     * Density stays 0 until initialize runs, and the screen and dp methods use that to detect that
     * it has not been called.
     */
    private static float sPixelDensity;
    private static int sWidth, sHeight;

    public static void initialize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(metrics);

        sPixelDensity = metrics.density;
        sWidth = metrics.widthPixels;
        sHeight = metrics.heightPixels;
        sApplicationContext = context.getApplicationContext();
    }

    /**
     * Hashes the string's bytes in the platform default charset. The 16-byte digest is read as a
     * signed BigInteger, made non-negative and written in base 36, so leading zeros vanish and the
     * result has no fixed length.
     */
    public static String getMD5(String input) {
        byte[] b = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input.getBytes());
            b = digest.digest();
        } catch (NoSuchAlgorithmException e) {
        }
        return new BigInteger(b).abs().toString(RADIX);
    }

    /**
     * Returns its argument unchanged so the check can sit inside an assignment; null raises
     * IllegalArgumentException naming the value.
     */
    public static <V> V checkNull(V v, String name) {
        if (v == null) {
            throw new IllegalArgumentException(name + " should not be null!!!");
        }

        return v;
    }

    /**
     * Takes seconds, possibly fractional, and formats them as epoch milliseconds in the default
     * time zone; for example 1.5 becomes 1500.0 ms.
     */
    public static String formatTime(double time) {
        return sTimeFormat.format(time * 1000.0);
    }

    /**
     * Ignores null and swallows any exception from close, so it can run in finally blocks without
     * masking an earlier error.
     */
    public static void closeQuitly(Closeable closeable) {
        if (closeable == null)
            return;

        try {
            closeable.close();
        } catch (Exception e) {
        }
    }

    public static int getScreenWidth() {
        if (sPixelDensity == 0) {
            throw new IllegalStateException(
                    "You should initialize Util in your Application onCreate method!");
        }
        return sWidth;
    }

    public static int getScreenHeight() {
        if (sPixelDensity == 0) {
            throw new IllegalStateException(
                    "You should initialize Util in your Application onCreate method!");
        }
        return sHeight;
    }

    public static float dpToPixel(float dp) {
        if (sPixelDensity == 0) {
            throw new IllegalStateException(
                    "You should initialize Util in your Application onCreate method!");
        }
        return dp * sPixelDensity;
    }

    public static int dpToPixel(int dp) {
        if (sPixelDensity == 0) {
            throw new IllegalStateException(
                    "You should initialize Util in your Application onCreate method!");
        }
        // Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5, which rounds to 5.
        return Math.round(dpToPixel(((float) dp)));
    }

    /**
     * If this file exists on external storage, the device counts as having no configured network;
     * deleting it records the opposite.
     */
    private final static File NETWORK_FLAG_FILE = new File(
            Environment.getExternalStorageDirectory(), "/Android/data/flagNoNetwork");

    public static boolean hasConfigedNetWork(Context context) {
        return !NETWORK_FLAG_FILE.exists();
    }

    public static void markHasNetwork() {
        NETWORK_FLAG_FILE.delete();
    }

    /**
     * Copies to a temporary file beside the target and renames it only after a full write, so a
     * failed copy leaves no partial file under the asset's name; on failure the temporary file is
     * deleted.
     */
    public static void copyFile(String assetName, File targetDir) {
        File temp = new File(targetDir, (assetName + "_tmp"));
        InputStream is = null;

        FileOutputStream out = null;
        boolean copied = false;
        try {
            is = sApplicationContext.getAssets().open(assetName);
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8 * 1024];
            int read = -1;
            while ((read = is.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            copied = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuitly(out);
            closeQuitly(is);
        }

        if (copied) {
            temp.renameTo(new File(targetDir, assetName));
        } else {
            temp.delete();
        }
    }

    /**
     * Writes the asset into a stream the caller opened and closes that stream in every case, so
     * the caller must not use it afterwards. IO errors are printed, not thrown.
     */
    public static void copyFile(String assetName, FileOutputStream out) {
        InputStream is = null;

        try {
            is = sApplicationContext.getAssets().open(assetName);
            byte[] buffer = new byte[8 * 1024];
            int read = -1;
            while ((read = is.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            if (e.getMessage() != null && e.getMessage().contains("EROFS")) {
                return;
            }
        } finally {
            closeQuitly(out);
            closeQuitly(is);
        }
    }

    public static boolean equals(Object a, Object b) {
        return (a == b) || (a != null && a.equals(b));
    }

    /**
     * When findVideoDir gives nothing writable, falls back to the app's internal cache directory.
     */
    public static File findCacheDir(Context context) {
        File videoDir = findVideoDir(context);
        if (videoDir != null && videoDir.exists() && videoDir.canWrite()) {
            return videoDir;
        }
        return context.getCacheDir();
    }

    /**
     * Prefers the app's external Movies directory, creating it if needed, and otherwise tries a
     * USB device. When neither works it still returns the Movies directory, which may be
     * unwritable or null, so callers must check again.
     */
    public static File findVideoDir(Context context) {
        File internalDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (internalDir != null) {
            internalDir.mkdirs();
        }

        File dir = null;
        if (internalDir != null && internalDir.exists() && internalDir.canWrite()) {
            dir = internalDir;
        } else {
            dir = findUsbDir();
        }

        return dir != null ? dir : internalDir;
    }

    private static final File USB_DIR = new File("/mnt/usb");

    private static File findUsbDir() {
        // listFiles returns null when /mnt/usb is missing or unreadable. Otherwise the first
        // entry, in listing order, that is not named sdcard is taken as the device.
        File[] usbDevices = USB_DIR.listFiles();
        if (usbDevices == null || usbDevices.length == 0) {
            return null;
        }

        for (File device : usbDevices) {
            if (!device.getName().equals("sdcard")) {
                return device;
            }
        }
        return null;
    }

    public static final int MEM_CACHE_SIZE = 10 * 1024 * 1024;
    public static final int DISK_CACHE_SIZE = 40 * 1024 * 1024;
    private static AsyncImageLoader sAsyncImageLoader;
    private static Context sApplicationContext;

    public static final int DEF_THREAD_COUNT = 5;

    /**
     * Built once, on the first call. The context matters only then, to choose the disk cache
     * directory, and later calls return the same loader: 10 MB in memory, 40 MB on disk, 5 loading
     * threads.
     */
    public static AsyncImageLoader getImageLoader(Context context) {
        if (sAsyncImageLoader == null) {
            FileSizeLimitedDiskCache diskCache = new FileSizeLimitedDiskCache(
                    DISK_CACHE_SIZE, findCacheDir(context), new HashCodeNameGenerator());
            AsyncLoaderConfig config = new AsyncLoaderConfig.Builder()
                    .memCache(new EarlAutoClearCache(MEM_CACHE_SIZE))
                    .diskCache(diskCache)
                    .threadPool(Executors.newFixedThreadPool(DEF_THREAD_COUNT)).build();

            sAsyncImageLoader = AsyncImageLoader.getInstance(config);
        }

        return sAsyncImageLoader;
    }

    public static int getCPUMulticore() {
        // Private Class to display only CPU devices in the directory listing
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                // Only "cpu" followed by one or more digits matches.
                if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                    return true;
                }
                return false;
            }

        }

        // Counts entries such as cpu0 and cpu3 but not cpufreq or cpuidle. If the directory cannot
        // be listed, files is null and the resulting exception falls into the catch.
        try {
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            // Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            // Return the number of cores (virtual CPU devices)
            return files.length;
        } catch (Exception e) {
            // Print exception
            e.printStackTrace();
            // Default to return 1 core
            return 1;
        }
    }

    public static int getMemSize() {
        int size = 0;
        FileReader fr = null;
        BufferedReader localBufferedReader = null;
        try {
            fr = new FileReader("/proc/meminfo");
            localBufferedReader = new BufferedReader(fr, 8192);
            // 读取第一行 MemTotal 的数值
            String memoryLine = localBufferedReader.readLine();
            // The first line of /proc/meminfo looks like "MemTotal:   2048000 kB". Splitting on
            // whitespace puts the number at index 1, so the result is in kilobytes; any failure
            // yields 0.
            String subMemoryLine = memoryLine.split("\\s+")[1];
            size = Integer.valueOf(subMemoryLine).intValue();
        } catch (Exception localIOException) {
            localIOException.printStackTrace();
            size = 0;
        } finally {
            if (localBufferedReader != null) {
                try {
                    localBufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return size;

    }

    /**
     * Returns free external-storage space in whole megabytes, or 0 when storage is not mounted or
     * reading it fails.
     */
    public static int getAvailableSpace() {
        int iTotalSize = 0;

        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

        if (sdCardExist) {
            try {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                int blockSize = stat.getBlockSize();
                int availableBlocks = stat.getAvailableBlocks();
                // Widening to long before multiplying avoids int overflow: 1,000,000 blocks of
                // 4096 bytes is 4,096,000,000 bytes, beyond int range, and divides down to 3906
                // MB.
                iTotalSize = (int) ((long) availableBlocks * blockSize / 1024 / 1024);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return iTotalSize;
    }

    /**
     * Ignores device state and returns false in every case.
     */
    public static boolean getExternalStore() {
        return false;
    }
}
