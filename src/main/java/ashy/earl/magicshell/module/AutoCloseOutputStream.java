/*
 * FileOutputStream over a ParcelFileDescriptor's descriptor that, on close, also passes the
 * ParcelFileDescriptor to Util.closeQuitly, so closing the stream releases both.
 */
package ashy.earl.magicshell.module;

import android.os.ParcelFileDescriptor;

import ahsy.earl.player.utils.Util;

import java.io.FileOutputStream;
import java.io.IOException;

public class AutoCloseOutputStream extends FileOutputStream {

    private final ParcelFileDescriptor mFd;

    public AutoCloseOutputStream(ParcelFileDescriptor fd) {
        super(fd.getFileDescriptor());
        mFd = fd;
    }

    @Override
    public void close() throws IOException {
        super.close();
        Util.closeQuitly(mFd);
    }
}
