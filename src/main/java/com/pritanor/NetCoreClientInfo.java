/*
 * Collects device and app identity values for the client and derives one stable hashed device ID.
 * The first constructor call captures the application context into static state, and every getter
 * reads that static context, so an instance must be built before any getter is called. Each getter
 * computes its value outside the class lock, then stores it under the lock only if no other thread
 * stored one first, so the first stored value wins. getDeviceID loads the per-model table from the
 * environment JSON and picks an identifier source by Build.MODEL. It hashes that identifier with
 * getMD5String and mirrors the hash to a file on external storage, which serves as the fallback
 * when no source yields a value.
 */
package com.pritanor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetCoreClientInfo {
    /**
     * Holds the last hashed device ID; readDid falls back to it, and getDeviceID replaces it
     * whenever a fresh identifier is obtained.
     */
    private static File sDidFile = new File(Environment.getExternalStorageDirectory(), "/Android/data/did");
    /**
     * Staging file that is written first and then renamed onto sDidFile, so sDidFile is not left
     * holding a partly written value.
     */
    private static File sDidTempFile = new File(Environment.getExternalStorageDirectory(), "/Android/data/did.tmp");
    
    /**
     * Set by the first constructor call; later instances leave it and the captured context
     * unchanged.
     */
    private static NetCoreClientInfo sSelf = null;
    private static Context sApplicationContext = null;
    /**
     * The cached values below stay null until first computed; a getter whose lookup returns null
     * leaves its field null and repeats the lookup on the next call.
     */
    private static String sIMEI = null;
    private static String sCpuSerial = null;
    private static String sEth0Mac = null;
    private static String sWifiMac = null;
    private static String sAndroidID = null;
    private static String sDeviceID = null;
    private static String sClientType = null;
    private static String sPhoneNumber = null;
    private static String sPhoneType = null;
    private static String sPackageName = null;
    private static String sAppVersion = null;
    /**
     * -1 marks the version code as not yet read; a failed lookup also yields -1, so the lookup is
     * tried again on the next call.
     */
    private static int sAppVersionCode = -1;
    private static String sLanguage = null;
    private static String sDeviceType = null;
    /**
     * Maps device_model to its entry; it stays null until initSupportDeviceIfNeed runs, and
     * getUsingDeviceInfo depends on it being loaded.
     */
    private static HashMap<String, SupportDevice> sSupportDevices = null;
    
    /**
     * Loads the table once per process; a file named environment in the app's files directory
     * takes precedence over the asset of the same name.
     */
    private static synchronized void initSupportDeviceIfNeed() {
        if (sSupportDevices != null) {
            return;
        }
        sSupportDevices = new HashMap<String, SupportDevice>();
        try {
            File envFile = new File(sApplicationContext.getFilesDir(), "environment");
            String strJson = null;
            if (envFile.exists()) {
                strJson = NetCoreUtil.readStreamToString(new FileInputStream(envFile));
            } else {
                strJson = NetCoreUtil.readStreamToString(sApplicationContext.getAssets().open("environment"));
            }
            
            // Expects an object with a supported_devices array whose entries have device_model,
            // did_obtain_method, support_rotate and hardware_type; a later entry with the same
            // model replaces an earlier one.
            JSONArray JAEnvs = new JSONObject(strJson).getJSONArray("supported_devices");
            for (int i = 0, len = JAEnvs.length(); i < len; i++) {
                JSONObject JOEnv = JAEnvs.getJSONObject(i);
                String deviceModel = JOEnv.getString("device_model");
                // The method string must match a DidObtainMethod constant name exactly, case
                // included, or valueOf throws IllegalArgumentException, which is not caught here.
                SupportDevice.DidObtainMethod didObtainMethod = SupportDevice.DidObtainMethod.valueOf(JOEnv.getString("did_obtain_method"));
                boolean supportRotate = JOEnv.getBoolean("support_rotate");
                String hardwareType = JOEnv.getString("hardware_type");
                SupportDevice device = new SupportDevice(deviceModel, supportRotate, hardwareType, didObtainMethod);
                sSupportDevices.put(deviceModel, device);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Only the first instance stores its context; the second check under the class lock stops two
     * concurrent first constructions from both assigning it.
     */
    public NetCoreClientInfo(Context context) {
    	if (context == null) {
    		throw new NullPointerException("context should not be null!");
    	}
    	if (sSelf == null) {
    		synchronized (NetCoreClientInfo.class) {
    			if (sSelf == null) {
    				// Storing the application context keeps the static field from referencing a
    				// shorter-lived context such as an Activity.
    				sApplicationContext = context.getApplicationContext();
    				sSelf = this;
    			}
    		}
    	}
    }
    
    /**
     * Key of the fallback table entry, used when Build.MODEL has no entry of its own.
     */
    private static final String NORMAL_DEVICE = "normal_device";
    
    /**
     * One row of the environment table: the identifier source to use for a model, plus its
     * rotation support and hardware type.
     */
    public static class SupportDevice {
        /**
         * Constant names are matched against did_obtain_method strings; imei_androidId tries the
         * IMEI first and uses the Android ID when the IMEI is empty.
         */
        public enum DidObtainMethod {
            wlanMac,
            ethMac,
            cpuSerial,
            imei,
            androidId,
            imei_androidId,
        }
        
        public final DidObtainMethod didObtainMethod;
        public final boolean supportRotate;
        public final String hardwareType;
        public final String deviceModel;
        
        public SupportDevice(String deviceModel, boolean supportRotate, 
                String hardwareType, DidObtainMethod didObtainMethod) {
            this.didObtainMethod = didObtainMethod;
            this.supportRotate = supportRotate;
            this.hardwareType = hardwareType;
            this.deviceModel = deviceModel;
        }
    }

    /**
     * Reads the telephony device ID; a value that parses as the number zero becomes an empty
     * string, while non-numeric values are kept unchanged.
     */
    public String getSystemIMEI() { //IMEI 唯一
        if (sIMEI == null) {
            String strIMEI = ((TelephonyManager)sApplicationContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            if (strIMEI != null) {
                try {
                    long lIMEI = Long.valueOf(strIMEI);
                    if (lIMEI == 0L) {
                        strIMEI = "";
                    }
                } catch (NumberFormatException e) {
                    //value is not a long value
                }
            }

            synchronized (NetCoreClientInfo.class) {
                if (sIMEI == null) {
                    sIMEI = strIMEI;
                }
            }
        }
        return sIMEI;
    }
    
    /**
     * Formats each byte as two upper-case hex digits followed by a colon, then drops the final
     * colon, e.g. {0x0A, 0xFF} gives "0A:FF"; an empty array gives an empty string.
     */
    private static String convertMac(byte[] mac) {
        if (mac == null) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < mac.length; i++) {
            buf.append(String.format("%02X:", mac[i]));
        }
        if (buf.length() > 0) {
            buf.deleteCharAt(buf.length() - 1);
        }
        return buf.toString();
    }
    
    /**
     * Scans /proc/cpuinfo for lines containing Serial and keeps the trimmed text after the first
     * colon; a later matching line overwrites an earlier one.
     */
    public String getCpuSerial() {//cpu 序列号
        if (sCpuSerial == null) {
            String strCpuSerial = null;
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader("/proc/cpuinfo"));
                String strLine = null;
                while ((strLine = br.readLine()) != null) {
                    if (strLine.contains("Serial")) {
                        int index = strLine.indexOf(':');
                        if (index < 0 || index >= strLine.length()) {
                            // A matching line with no colon ends the scan and keeps whatever was
                            // found before it.
                            break;
                        }
                        strCpuSerial = strLine.substring(index + 1).trim();
                        try {
                            long value = Long.valueOf(strCpuSerial);
                            // A serial equal to zero is stored as empty, so getDeviceID treats it
                            // as missing.
                            if (value == 0L) {
                                strCpuSerial = "";
                            }
                        } catch (NumberFormatException e) {
                            //value is not a long value
                        }
                    }
                }
            } catch (Exception e) {
                // Read failures are only printed; if nothing was found, the result stays null and
                // the next call reads the file again.
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                    }
                }
            }

            synchronized (NetCoreClientInfo.class) {
                if (sCpuSerial == null) {
                    sCpuSerial = strCpuSerial;
                }
            }
        }
        
        return sCpuSerial;
    }
    
    /**
     * Returns the eth0 address when it is non-empty, otherwise the wlan0 address.
     */
    public String getSystemMAC() {//mac地址
    	if (sEth0Mac == null) {
    		String strMac = getMacByName("eth0");
    		// A missing eth0 is cached as an empty string so it is not looked up again, whereas a
    		// null wlan0 result is looked up again on later calls.
    		if (strMac == null) {
    			strMac = "";
    		}
    		synchronized (NetCoreClientInfo.class) {
    			if (sEth0Mac == null) {
    				sEth0Mac = strMac;
    			}
    		}
    	}
    	if (sWifiMac == null) {
    		synchronized (NetCoreClientInfo.class) {
    			String strMac = getMacByName("wlan0");
    			if (sWifiMac == null) {
    				sWifiMac = strMac;
    			}
    		}
    	}
		if (!TextUtils.isEmpty(sEth0Mac)) {
			return sEth0Mac;
		}
		return sWifiMac;
    }

    /**
     * Matches interfaces by display name and formats the hardware address with convertMac; it
     * returns null when the name is empty, no interface matches, the interface has no hardware
     * address, or enumeration fails.
     */
    public String getMacByName(String name) {
    	if (TextUtils.isEmpty(name)) {
    		return null;
    	}
        try {
            Enumeration<NetworkInterface> NetInter = NetworkInterface.getNetworkInterfaces();
            NetworkInterface nextElement = null;
            String result = null;
            while (NetInter.hasMoreElements()) {
                nextElement = NetInter.nextElement();
                if (name.equals(nextElement.getDisplayName())) {
                    try {
                        result = convertMac(nextElement.getHardwareAddress());
                        if (result == null) {
                            return null;
                        }
                        
                        // wlan0 addresses are lower-cased and eth0 addresses upper-cased; other
                        // names keep the upper-case form that convertMac produces.
                        if ("wlan0".equals(name)) {
                            result = result.toLowerCase(Locale.CHINA);
                        } else if ("eth0".equals(name)) {
                            result = result.toUpperCase(Locale.CHINA);
                        }
                        return result;
                    } catch (SocketException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        } catch (SocketException e1) {
            e1.printStackTrace();
            return null;
        }

        return null;
    }
    
    public String getSystemANDROID_ID() {
        if (sAndroidID == null) {
            String strAndroidID = Settings.Secure.getString(sApplicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            synchronized (NetCoreClientInfo.class) {
                if (sAndroidID == null) {
                    sAndroidID = strAndroidID;
                }
            }
        }
        return sAndroidID;
    }
    
    /**
     * Does nothing when sDidFile already exists, which is why getDeviceID deletes the file before
     * calling; failures such as missing storage permission are only logged.
     */
    private void writeDidIfNeed(String extraDeviceId) {
        if (sDidFile.exists()) {
            return;
        }
        try {
            // Creates the parent directories because the path under external storage may not exist
            // yet.
            sDidTempFile.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(sDidTempFile);
            try {
                fos.write(extraDeviceId.getBytes("UTF-8"));
            } finally {
                fos.close();
            }
            // The rename publishes the complete value in one step.
            sDidTempFile.renameTo(sDidFile);
        } catch (Throwable t) {
            Log.w("NetCore", "write mac failed, do you have permission?", t);
        }
    }

    /**
     * Returns the stored ID only when it is exactly 32 characters long, the length of a
     * getMD5String result; otherwise, or on any read failure, it returns null.
     */
    private String readDid() {
        if (!sDidFile.exists()) {
            return null;
        }
        String extraDeviceId = null;
        try {
            // A single read into a 50-byte buffer covers the 32-character value that
            // writeDidIfNeed writes.
            byte[] buffer = new byte[50];
            FileInputStream fos = new FileInputStream(sDidFile);
            try {
                int length = fos.read(buffer);
                extraDeviceId = new String(buffer, 0, length, "UTF-8");
                if (extraDeviceId.length() != 32) {
                    extraDeviceId = null;
                }
            } finally {
                fos.close();
            }
        } catch (Throwable t) {
            Log.w("NetCore", "read mac failed, do you have permission?", t);
        }
        return extraDeviceId;
    }
    
    /**
     * Looks up the entry for Build.MODEL and falls back to the normal_device entry; it returns
     * null when neither exists, and initSupportDeviceIfNeed must have run first.
     */
    public SupportDevice getUsingDeviceInfo() {
        SupportDevice device = sSupportDevices.get(Build.MODEL);
        if (device == null) {
            device = sSupportDevices.get(NORMAL_DEVICE);
        }
        return device;
    }

    /**
     * Obtains the raw identifier with the model's configured method, then hashes and caches it;
     * throws RuntimeException when the model has no entry or no identifier can be found.
     */
    public String getDeviceID() {
        if (sDeviceID == null) {
            initSupportDeviceIfNeed();
            String strDID = null;
            SupportDevice device = getUsingDeviceInfo();
            if (device == null) {
                throw new RuntimeException("Not support this device, model:" + Build.MODEL);
            }
            Log.d("NetCoreClientInfo", "obtain did use method:" + device.didObtainMethod);
            switch (device.didObtainMethod) {
                case wlanMac:
                {
                    strDID = getMacByName("wlan0");
                    break;
                }
                case ethMac:
                {
                    strDID = getMacByName("eth0");
                    break;
                }
                case androidId:
                {
                    strDID = getSystemANDROID_ID();
                    break;
                }
                case cpuSerial:
                {
                    strDID = getCpuSerial();
                    break;
                }
                case imei:
                {
                    strDID = getSystemIMEI();
                    break;
                }
                // Example: an IMEI reported as zero becomes empty in getSystemIMEI, so the Android
                // ID is used instead.
                case imei_androidId: {
                    strDID = getSystemIMEI();
                    if (TextUtils.isEmpty(strDID)) {
                        strDID = getSystemANDROID_ID();
                    }
                    break;
                }
                default:
                    throw new RuntimeException("Unknow did obtain method!");
            }
            
            // With no fresh identifier, the stored hash is used; with one, the stored file is
            // deleted and rewritten, so the file holds the latest hash.
            if (TextUtils.isEmpty(strDID)) {
                strDID = readDid();
            } else {
                strDID = getMD5String(strDID);
                sDidFile.delete();
                writeDidIfNeed(strDID);
            }
            // Fails when neither the source nor the stored file gave a value, e.g. a model set to
            // wlanMac with no wlan0 interface and no did file.
            if (TextUtils.isEmpty(strDID)) {
                throw new RuntimeException("Did obtain failed, obtain method:" + device.didObtainMethod);
            }
            synchronized (NetCoreClientInfo.class) {
                if (sDeviceID == null) {
                    sDeviceID = strDID;
                }
            }
        }
        return sDeviceID;
    }
    
    /**
     * Alias of getDeviceID.
     */
    public String getSystemUUID() {
        return getDeviceID();
    }
    
    /**
     * Returns the first non-loopback address in interface enumeration order, which may be IPv6 or
     * link-local; returns null when none is found or enumeration fails.
     */
    public String getSystemIP() {//ip
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Returns "12" for devices whose smallest width is at least 600dp and "2" otherwise; the value
     * is fixed after the first call.
     */
    public String getDeviceType() {
    	if (sDeviceType == null) {
    		synchronized (NetCoreClientInfo.class) {
    			if (sDeviceType == null) {
					sDeviceType = isLandscapeDevice() ? "12" : "2";
    			}
    		}
    	}
    	return sDeviceType;
    }
    
    /**
     * Uses the same tablet test as getDeviceType and yields AndroidPad or Android.
     */
    public String getClientType() {
    	if (sClientType == null) {
    		synchronized (NetCoreClientInfo.class) {
    			if (sClientType == null) {
					sClientType = isLandscapeDevice() ? "AndroidPad" : "Android";
    			}
    		}
    	}
    	return sClientType;
    }
    
    public String getPhoneNumber() {
    	if (sPhoneNumber == null) {
    		String phoneNumber = ((TelephonyManager)sApplicationContext.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
    		synchronized (NetCoreClientInfo.class) {
    			if (sPhoneNumber == null) {
    				sPhoneNumber = phoneNumber;
    			}
    		}
    	}
    	return sPhoneNumber;
    }
    
    /**
     * Manufacturer and device name, joined by a comma.
     */
    public String getUtype() {
        if (sPhoneType == null) {
            synchronized (NetCoreClientInfo.class) {
                if (sPhoneType == null) {
                    sPhoneType = Build.MANUFACTURER + "," + Build.DEVICE;
                }
            }
        }
        return sPhoneType;
    }
    
    public String getDos() {
        return "Android OS";
    }
    
    public String getDosv() {
        return Build.VERSION.RELEASE;
    }
    
    public String getBoundleid() {
    	if (sPackageName == null) {
    		synchronized (NetCoreClientInfo.class) {
    			if (sPackageName == null) {
    				sPackageName = sApplicationContext.getPackageName();
    			}
    		}
    	}
    	return sPackageName;
    }
    
    /**
     * Falls back to the string Unknow when the package lookup fails, and that fallback is cached,
     * unlike a failed version code.
     */
    public String getVersion() {
    	if (sAppVersion == null) {
    		PackageManager packageManager = sApplicationContext.getPackageManager();
    		String version;
    		try {
    			version = packageManager.getPackageInfo(sApplicationContext.getPackageName(), 0).versionName;
    		} catch (PackageManager.NameNotFoundException e) {
    			e.printStackTrace();
    			version = "Unknow";
    		}
    		synchronized (NetCoreClientInfo.class) {
    			if (sAppVersion == null) {
    				sAppVersion = version;
    			}
    		}
    	}
    	return sAppVersion;
    }
    
    public int getVersionCode() {
        if (sAppVersionCode == -1) {
            PackageManager pm = sApplicationContext.getPackageManager();
            int appVersionCode;
            try {
                appVersionCode = pm.getPackageInfo(sApplicationContext.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                appVersionCode = -1;
            }
            synchronized (NetCoreClientInfo.class) {
                if (sAppVersionCode == -1) {
                    sAppVersionCode = appVersionCode;
                }
            }
        }
        return sAppVersionCode;
    }
    
    /**
     * Maps the default locale to a language tag: zh-CN gives zh-Hans, zh-TW gives zh-Hant, and
     * anything else gives en. The result is cached on the first call, so later locale changes are
     * not picked up.
     */
    public String getLanguage() {
    	if (sLanguage == null) {
    		String localLanguage = Locale.getDefault().getLanguage() + "-"
    				+ Locale.getDefault().getCountry();
    		String language;
    		if (localLanguage.equals("zh-CN")) {
    			language = "zh-Hans";
    		} else if (localLanguage.equals("zh-TW")) {
    			language = "zh-Hant";
    		} else if (localLanguage.equals("zh-HK")) {
    			language = "en";
    		} else if (localLanguage.equals("ko-KR")) {
    			language = "en";
    		} else if (localLanguage.equals("en-US")) {
    				language = "en";
    		} else if (localLanguage.equals("en-GB")) {
    			language = "en";
    		} else {
    			language = "en";
    		}
    		synchronized (NetCoreClientInfo.class) {
    			if (sLanguage == null) {
    				sLanguage = language;
    			}
    		}
    	}
    	return sLanguage;
    }
    
    public String getTimezone() {
        return TimeZone.getDefault().getID();
    }
    
    public String getMac_addr() {
        return getSystemMAC();
    }

    public String getModel() {
        return Build.MODEL;
    }
    
    /**
     * Reports height before width, e.g. a display 1080 wide and 1920 high gives 1920x1080; the
     * value is not cached, so it follows the current orientation.
     */
    public String getScreen() {
        Display display = ((WindowManager)sApplicationContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        return String.format(Locale.CHINA, "%dx%d", display.getHeight(), display.getWidth());
    }
    
    public void setApi_level(int api_level) {
    }
    
    public int getApi_level() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Returns a JSONObject despite the name; the package name appears under both boundleid and
     * bundle_id, and version_code is stored as a number.
     */
    public JSONObject getClientInfoToJSONString() throws JSONException {
        JSONObject clientInfo = new JSONObject();
        clientInfo.put("utype", getUtype());
        clientInfo.put("dos", getDos());
        clientInfo.put("dosv", getDosv());
        clientInfo.put("model", getModel());
        clientInfo.put("boundleid", getBoundleid());
        clientInfo.put("bundle_id", getBoundleid());
        clientInfo.put("version", getVersion());
        clientInfo.put("version_code", getVersionCode());
        clientInfo.put("language", getLanguage());
        clientInfo.put("tmzone", getTimezone());
        clientInfo.put("screen", getScreen());
        return clientInfo;
    }
    
    /**
     * True when the smallest screen width is 600dp or more, e.g. 600 gives true and 599 gives
     * false; getDeviceType and getClientType both depend on it.
     */
    public boolean isLandscapeDevice() {
        Configuration config = sApplicationContext.getResources().getConfiguration();
        return config.smallestScreenWidthDp >= 600;
    }

    /**
     * Returns the 32-character lower-case hex MD5 of the input, or an empty string for null or
     * empty input or a digest failure.
     */
    public static String getMD5String(String plainText) {
        String string = "";
        if (plainText == null || plainText.equals("")) {
            return string;
        }
        try {
            MessageDigest MD5 = MessageDigest.getInstance("MD5");
            // Each char is narrowed to its low 8 bits, so non-Latin-1 characters do not hash as
            // their UTF-8 bytes would.
            byte[] buf = new byte[plainText.toCharArray().length];

            for (int i = 0; i < plainText.toCharArray().length; i++)
                buf[i] = (byte) plainText.toCharArray()[i];

            byte[] cipherData = MD5.digest(buf);
            StringBuffer strBuf = new StringBuffer();
            for (int i = 0; i < cipherData.length; i++) {
                // Masking gives 0 to 255, and values below 16 get a leading zero, e.g. 0x0f
                // becomes "0f", which keeps two digits per byte.
                int len = cipherData[i] & 0xff;
                if (len < 16) {
                    strBuf.append("0");
                }
                strBuf.append(Integer.toHexString(len));
            }
            string = strBuf.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return string;
    }
}
