/*
 * Copies an input stream to an output stream in 8 KiB chunks until read returns -1, then flushes;
 * neither stream is closed here.
 */
package ashy.earl.async.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers of the loader.
 */
public class StreamUtil {
    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[8 * 1024];
        int read;
        while ((read = is.read(buffer)) != -1) {
            os.write(buffer, 0, read);
        }
        os.flush();
    }
}
