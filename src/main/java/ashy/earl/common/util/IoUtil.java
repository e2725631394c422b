package ashy.earl.common.util;

import java.io.Closeable;

public class IoUtil {

    /**
     * Closes closeable, ignoring null and any error from close.
     */
    public static void closeQuitly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception e) {
        }
    }
}
