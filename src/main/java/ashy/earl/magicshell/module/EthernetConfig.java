/*
 * Integer codes for the Ethernet link state and for the adapter's enable state, with functions
 * that turn each code into a log label.
 */
package ashy.earl.magicshell.module;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class EthernetConfig {

    /**
     * Link states 0-2 and enable states 0-4 are separate ranges that overlap numerically, so a
     * code must be formatted with the matching function.
     */
    public static final int ETHER_STATE_DISCONNECTED = 0;
    public static final int ETHER_STATE_CONNECTING = 1;
    public static final int ETHER_STATE_CONNECTED = 2;

    public static final int ETHER_ENABLE_STATE_DISABLE = 0;
    public static final int ETHER_ENABLE_STATE_ENABLING = 1;
    public static final int ETHER_ENABLE_STATE_ENABLED = 2;
    public static final int ETHER_ENABLE_STATE_DISABLING = 3;
    public static final int ETHER_ENABLE_STATE_UNKNOW = 4;

    /**
     * Source-retention marker annotations with no members.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EthernetState {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface EthernetEnableState {
    }

    public static String ethernetStateToString(int ethState) {
        switch (ethState) {
            case ETHER_STATE_DISCONNECTED:
                return "disconnected";
            case ETHER_STATE_CONNECTING:
                return "connecting";
            case ETHER_STATE_CONNECTED:
                return "connected";
            // An unlisted code keeps its number, e.g. 5 gives "unknow-5".
            default:
                return "unknow-" + ethState;
        }
    }

    /**
     * The named UNKNOW state (4) prints as "unknow", while an unlisted code such as 7 prints as
     * "unknow-7".
     */
    public static String ethernetEnableStateToString(int ethState) {
        switch (ethState) {
            case ETHER_ENABLE_STATE_DISABLE:
                return "disable";
            case ETHER_ENABLE_STATE_ENABLING:
                return "enabling";
            case ETHER_ENABLE_STATE_ENABLED:
                return "enabled";
            case ETHER_ENABLE_STATE_DISABLING:
                return "disabling";
            case ETHER_ENABLE_STATE_UNKNOW:
                return "unknow";
            default:
                return "unknow-" + ethState;
        }
    }
}
