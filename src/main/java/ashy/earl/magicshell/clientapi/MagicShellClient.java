/*
 * Keeps one connection to the magic shell service, reached through the shared instance that get
 * returns, and spreads its state. installMagicShell must run first: it creates the named module
 * wrappers, initialises each one, then binds. The ServiceConnection callbacks then push the
 * service (or null) and its version into every module while holding the client's lock and each
 * module's lock. State changes reach ServiceListeners through posts to the main thread, so
 * listeners run there in the order the states were reported, each time on a copy of the list taken
 * at delivery.
 */
package ashy.earl.magicshell.clientapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import ashy.earl.magicshell.IMagicShellService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Connection to the magic shell service. installMagicShell binds it once; on connect each module
 * wrapper gets the service, on disconnect null. Listeners hear the state on the main thread.
 */
public class MagicShellClient {
    /** The magic shell service is bound with this action in this package. */
    public static final String SERVICE_PACKAGE = "ashy.earl.magicshell";
    public static final String SERVICE_ACTION = "ashy.earl.magicshell.IMagicShellService";

    /**
     * State codes passed to onStateChanged: CONNECTING is posted before binding; NO_SERVICE is
     * sent when binding is refused or the binder yields no usable service; the other three come
     * from the ServiceConnection callbacks.
     */
    public static final int STATE_DISCONNECTED = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_NO_SERVICE = 4;
    public static final int STATE_BINDING_DIED = 5;

    private static final MagicShellClient sSelf = new MagicShellClient();

    public interface ServiceListener {
        void onStateChanged(int state);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<ServiceListener> mListeners = new ArrayList<>();
    /**
     * LinkedHashMap keeps insertion order, so modules are initialised and get service changes in
     * the order installMagicShell added them.
     */
    private final Map<String, ClientModule<?>> mModules = new LinkedHashMap<>();
    /**
     * Null until installMagicShell runs. It doubles as that method's has-run flag, and appContext
     * returns null before then.
     */
    private Context mContext;
    private int mVersion;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            IMagicShellService service = IMagicShellService.Stub.asInterface(binder);
            // A failed version query counts as no service: the modules get null, the version stays
            // 0 and the state is NO_SERVICE, not CONNECTED.
            int version = 0;
            try {
                if (service != null) version = service.getVersion();
            } catch (RemoteException e) {
                service = null;
            }
            setService(service, version, service == null ? STATE_NO_SERVICE : STATE_CONNECTED);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            setService(null, 0, STATE_DISCONNECTED);
        }

        @Override
        public void onBindingDied(ComponentName name) {
            setService(null, 0, STATE_BINDING_DIED);
        }
    };

    public static MagicShellClient get() {
        return sSelf;
    }

    public static Context appContext() {
        return sSelf.mContext;
    }

    /** Binds the service; later calls change nothing. A missing service only reports STATE_NO_SERVICE. */
    public synchronized void installMagicShell(Context context) {
        if (mContext != null) return;
        // The application context is kept instead of the caller's, so the long-lived singleton
        // holds no Activity or Service.
        mContext = context.getApplicationContext();
        mModules.put("package", new PackageManagerModule());
        mModules.put("activity", new ActivityManagerModule());
        mModules.put("power", new PowerManagerModule());
        mModules.put("alarm", new AlarmManagerModule());
        mModules.put("audio", new AudioManagerModule());
        mModules.put("app-widget", new AppWidgetManagerModule());
        // Modules are set up under the client lock before binding. setService takes the same lock,
        // so a connection callback waits until every module is initialised.
        for (ClientModule<?> module : mModules.values()) module.initLocked(mContext);
        notifyState(STATE_CONNECTING);
        Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        boolean bound;
        try {
            // bindService can throw SecurityException when binding is not permitted. That case and
            // a false return both end in NO_SERVICE, posted after CONNECTING.
            bound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) notifyState(STATE_NO_SERVICE);
    }

    /** The module wrapper under this name, or null before installMagicShell. */
    public synchronized ClientModule<?> getModule(String name) {
        ClientModule<?> module = mModules.get(name);
        // Marks the module as looked up; an unknown name returns null and marks nothing.
        if (module != null) module.used = true;
        return module;
    }

    /** The connected service's version; 0 while there is no service. */
    public synchronized int getVersion() {
        return mVersion;
    }

    public void addServiceListener(ServiceListener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    /**
     * Locks are taken client first, then module; other code that holds both must keep this order
     * or risk deadlock. Listeners are notified only after both locks are released.
     */
    private void setService(IMagicShellService service, int version, int state) {
        synchronized (this) {
            mVersion = version;
            for (ClientModule<?> module : mModules.values()) {
                synchronized (module) {
                    module.setServiceLocked(service);
                }
            }
        }
        notifyState(state);
    }

    private void notifyState(final int state) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<ServiceListener> listeners;
                synchronized (mListeners) {
                    // Copying under the lock lets listeners be added, even from inside
                    // onStateChanged, without a ConcurrentModificationException. A listener added
                    // after the copy is taken misses this state.
                    listeners = new ArrayList<>(mListeners);
                }
                for (ServiceListener listener : listeners) listener.onStateChanged(state);
            }
        });
    }
}
