/*
 * Trims the cache folder by age each time a caller asks where to write a download, then returns
 * that path without creating the file. The limit is checked only before a write, so the new file
 * can push the folder past it. get and remove find files by the same generated name and never
 * trim.
 */
package ashy.earl.async.diskcache;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Keeps cached files in one folder; before a new file is written, the oldest (by last change) are
 * deleted until the cached files take at most sizeLimit bytes. Only names the generator gives are
 * counted or deleted.
 */
public class FileSizeLimitedDiskCache implements DiskCache<String> {
    private final int mSizeLimit;
    private final File mDir;
    private final HashCodeNameGenerator mGenerator;
    private final FileFilter mOwnFiles = new FileFilter() {
        @Override
        public boolean accept(File file) {
            // Matches 1 to 8 lowercase hex digits, the form Integer.toHexString gives, so any
            // other file in the folder is never counted or deleted.
            return file.isFile() && file.getName().matches("[0-9a-f]{1,8}");
        }
    };

    public FileSizeLimitedDiskCache(int sizeLimit, File dir, HashCodeNameGenerator generator) {
        mSizeLimit = sizeLimit;
        mDir = dir;
        mGenerator = generator;
    }

    @Override
    public File get(String url) {
        File file = new File(mDir, mGenerator.generate(url));
        return file.exists() ? file : null;
    }

    @Override
    public synchronized String generatePath(String url) {
        // Creates the folder first, since listFiles returns null for a folder that does not exist.
        mDir.mkdirs();
        File[] files = mDir.listFiles(mOwnFiles);
        if (files != null) {
            long total = 0;
            for (File file : files) total += file.length();
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(a.lastModified(), b.lastModified());
                }
            });
            // Deletes the oldest files first until the total fits. With a limit of 100 and files
            // of 40, 50 and 30 bytes (oldest first), the total is 120; deleting the 40 leaves 80
            // and the loop stops.
            for (int i = 0; i < files.length && total > mSizeLimit; i++) {
                total -= files[i].length();
                files[i].delete();
            }
        }
        return new File(mDir, mGenerator.generate(url)).getAbsolutePath();
    }

    @Override
    public void remove(String url) {
        new File(mDir, mGenerator.generate(url)).delete();
    }

    @Override
    public synchronized void clear() {
        File[] files = mDir.listFiles(mOwnFiles);
        if (files == null) return;
        for (File file : files) file.delete();
    }
}
