/*
 * Forwards an address to LinkAddress.scopeForUnicastAddress and returns the scope it computes
 * unchanged.
 */
package android.net;

import java.net.InetAddress;

public class LinkAddressInner {
	
	public static int scopeForUnicastAddress(InetAddress address) {
        return LinkAddress.scopeForUnicastAddress(address);
    }

}
