/*
 * Sets the audio mode through the shell service's "audio" module, which get() looks up once and
 * caches. setMode forwards the mode together with the calling app's package name and returns false
 * when the module is absent or the remote call fails.
 */
package ashy.earl.magicshell.clientapi;

import android.os.IBinder;
import android.os.RemoteException;

import ashy.earl.common.app.App;
import ashy.earl.magicshell.module.IAudioManagerModule;

/**
 * @see IAudioManagerModule
 */
public class AudioManagerModule extends ClientModule<IAudioManagerModule> {

    private static volatile AudioManagerModule sSelf;

    /* package */ AudioManagerModule() {
        super("audio");
    }

    /**
     * Double-checked lazy lookup of the "audio" module by name from MagicShellClient, with the
     * result held in a volatile field.
     */
    public static AudioManagerModule get() {
        AudioManagerModule self = sSelf;
        if (self != null) {
            return self;
        }

        synchronized (AudioManagerModule.class) {
            if (sSelf == null) {
                sSelf = (AudioManagerModule) MagicShellClient.get().getModule(
                        "audio");
            }
            return sSelf;
        }
    }

    @Override
    protected IAudioManagerModule asInterfaceLocked(IBinder module) {
        return IAudioManagerModule.Stub.asInterface(module);
    }

    /**
     * {@code AudioManager#setMode(int)} but allowed all caller.
     */
    public boolean setMode(int mode) {
        final IAudioManagerModule module = mModule;
        if (module == null) {
            logError("setMode", SERVICE_NOT_AVAILABLE, null);
            return false;
        }

        try {
            // App.getPkg() supplies the package name that the remote call receives along with the
            // mode; the mode value itself is not checked here.
            return module.setMode(mode, App.getPkg());
        } catch (RemoteException e) {
            logError("setMode", null, e);
            return false;
        }
    }

}
