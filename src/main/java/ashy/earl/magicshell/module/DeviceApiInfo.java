/*
 * Checks whether the running device's brand and model appear in a list of supported brand/model
 * entries, throws RemoteException when they do not, and memoizes the answer per list. The cache is
 * keyed by the array object itself, because Java arrays hash and compare by identity, so only
 * callers passing the same array instance reuse a result.
 */
package ashy.earl.magicshell.module;

import android.os.Build;
import android.os.RemoteException;

import java.util.Arrays;
import java.util.HashMap;

public class DeviceApiInfo {
    private static final HashMap<DeviceApiInfo[], Boolean> sCheckMap = new HashMap<>();

    public final String brand;
    public final String[] models;
    private String mToString;

    public DeviceApiInfo(String brand, String... models) {
        this.brand = brand;
        this.models = models;
    }

    public static void ensureDeviceApi(String api, DeviceApiInfo... deviceApiInfo)
            throws RemoteException {
        if (deviceApiInfo == null || deviceApiInfo.length == 0) {
            throw newError(api, deviceApiInfo);
        }
        synchronized (sCheckMap) {
            Boolean supported = sCheckMap.get(deviceApiInfo);
            if (supported != null) {
                if (supported) {
                    return;
                }
                throw newError(api, deviceApiInfo);
            }
        }
        // A device passes when an entry's brand equals Build.BRAND and one of its models is
        // MODEL_ALL or equals Build.MODEL; a matching brand with no models stops the search and
        // counts as unsupported.
        for (DeviceApiInfo info : deviceApiInfo) {
            if (!info.brand.equals(Build.BRAND)) {
                continue;
            }
            if (info.models == null || info.models.length == 0) {
                break;
            }
            for (String model : info.models) {
                if (DeviceApi.MODEL_ALL.equals(model) || Build.MODEL.equals(model)) {
                    synchronized (sCheckMap) {
                        sCheckMap.put(deviceApiInfo, true);
                    }
                    return;
                }
            }
        }
        synchronized (sCheckMap) {
            sCheckMap.put(deviceApiInfo, false);
        }
        throw newError(api, deviceApiInfo);
    }

    private static RemoteException newError(String api, DeviceApiInfo... deviceApiInfo) {
        return new RemoteException("api [" + api + "] is not support in current device["
                + Build.BRAND + "-" + Build.MODEL + "], only support in "
                + Arrays.toString(deviceApiInfo));
    }

    @Override
    public String toString() {
        if (mToString != null) {
            return mToString;
        }
        StringBuilder sb = new StringBuilder();
        // Produces "brand-model1,model2," with a trailing comma, built once and then returned from
        // mToString.
        sb.append(brand).append('-');
        for (String model : models) {
            sb.append(model).append(',');
        }
        mToString = sb.toString();
        return mToString;
    }
}
