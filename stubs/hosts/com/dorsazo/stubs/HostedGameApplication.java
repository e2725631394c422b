/*
 * Stand-in for the device at the app's start: the app's own GameApplication, started after the
 * host services it binds have been registered (Robolectric runs onCreate before any test code).
 */
package com.dorsazo.stubs;

import com.dorsazo.roulette.GameApplication;

public class HostedGameApplication extends GameApplication {
    @Override
    public void onCreate() {
        Hosts.register(this);
        super.onCreate();
    }
}
