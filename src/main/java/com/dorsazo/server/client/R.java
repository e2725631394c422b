package com.dorsazo.server.client;

public final class R {
  private R() {}
}
