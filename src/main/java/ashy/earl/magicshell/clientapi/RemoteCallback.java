package ashy.earl.magicshell.clientapi;

/**
 * A local callback handed to the magic shell service as a binder: destroy stops delivery to it,
 * setupAgain starts it again (the same binder stays registered).
 */
public interface RemoteCallback {
    void destroy();

    void setupAgain();
}
