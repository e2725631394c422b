package com.dorsazo.server.ipc;

public final class R {
    private R() {}
}
