package ashy.earl.async.diskcache;

/**
 * Names a cached file after the url's hash code, in hex (no '-' or '.', so the names stay apart
 * from other files in a shared folder).
 */
public class HashCodeNameGenerator {
    public String generate(String url) {
        return Integer.toHexString(url.hashCode());
    }
}
