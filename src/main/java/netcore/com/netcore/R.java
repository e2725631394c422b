package netcore.com.netcore;

public final class R {
  private R() {
  }
}
