/*
 * Keeps a single process-wide, in-memory copy of screen records (identity, config, display,
 * status, shop and pin card) and mirrors each to a private SharedPreferences file as a JSON string
 * under its own key. getInstance creates the instance lazily, and the constructor queues a
 * ParseCacheTask on the update-cache thread; parceCache is the method that reads the stored
 * strings back into the fields. Each save method merges the usable fields of an incoming object
 * into the cached one and commits the merged JSON only when something changed. It then notifies
 * the Handler with a per-record message code or, if no Handler is set, the IScreenCallback. Every
 * mutable field is read and written under the shared lock object.
 */
package com.pritanor.screen;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.pritanor.thread.ParseCacheTask;
import com.pritanor.thread.ThreadManager;
import com.pritanor.thread.UpdateCacheThread;

public class ScreenCache {
    private static final String KEY_CONFIG_INFO = "config_info";
    private static final String KEY_DISPLAY_INFO = "display_info";
    private static final String KEY_PINCARD_INFO = "pincard_info";
    private static final String KEY_SCREEN_ID = "screen_ID";
    private static final String KEY_SCREEN_INFO = "screen_info";
    private static final String KEY_SCREEN_KEY = "screen_key";
    private static final String KEY_SHOP_INFO = "shop_info";
    private static final String KEY_STATUS_INFO = "status_info";
    /**
     * Volatile so that a thread taking the unlocked fast path in getInstance sees a fully
     * constructed instance once the reference is non-null.
     */
    private static volatile ScreenCache SELF = null;

    /**
     * The class only stores and returns these parse-state values through setParseCacheStatus and
     * getParseCacheStatus; it never changes them on its own after the initial STATUS_PARSE_IDLE
     * value of 0.
     */
    public static final int STATUS_PARSED = 2;
    public static final int STATUS_PARSE_IDLE = 0;

    public static final int STATUS_PARSING = 1;

    private ConfigInfo configInfo;
    private DisplayInfo displayInfo;
    private IScreenCallback iScreenCallback;
    private Handler mHandler;
    private PinCard pinCard;
    private String screenId;
    private ScreenInfo screenInfo;
    private String screenKey;
    private ShopInfo shopInfo;
    private StateInfo stateInfo;
    private Context mContext;
    private SharedPreferences mPreferences;
    private int parse_cache_status = 0;
    /**
     * A zero-length array used purely as the monitor for every field below. Java monitors are
     * reentrant, so a method that already holds it (saveScreenInfo) can still call getters that
     * lock it again.
     */
    private byte[] lock = new byte[0];

    private ScreenCache(Context context) {
        this.mContext = context;
        // Mode 0 is Context.MODE_PRIVATE. All record keys above live in this one preferences file.
        this.mPreferences = this.mContext.getSharedPreferences("jim_screen_info", 0);

        // Parsing is queued rather than done inline, so until it runs the records stay null and
        // the key and id stay null. A caller that reads right after getInstance can see empty
        // data.
        this.doParceCache();
    }

    /**
     * The context is used only on first creation; later calls return the existing instance and
     * ignore the argument. A null context still throws, even when an instance already exists.
     */
    public static ScreenCache getInstance(Context context){
        {
            if (context == null) {
                throw new NullPointerException("context is null");
            }

            if (SELF != null) {
                return SELF;
            }

            synchronized (ScreenCache.class) {
                // The second check inside the class lock ensures that two threads which both
                // passed the unlocked check still create only one instance.
                if (SELF == null) {
                    SELF = new ScreenCache(context);
                }
            }

            return SELF;
        }
    }

    /**
     * When a Handler is set, every save method posts an empty message to it instead of calling the
     * callback: 3 screen info, 4 display, 5 config, 6 shop, 7 status, 8 pin card.
     */
    public void setHandler(Handler handler) {
        synchronized (this.lock) {
            this.mHandler = handler;
        }
    }

    private Handler getHandler() {
        synchronized (lock) {
            return this.mHandler;
        }
    }

    /**
     * The callback is used only as a fallback, when getHandler returns null at the moment a change
     * is saved.
     */
    public void setiScreenCallback(IScreenCallback callback) {
        Log.d("ScreenManager", "[ScreenCache][setiScreenCallback] callback: " + callback);
        synchronized (lock) {
            this.iScreenCallback = callback;
        }
    }

    private IScreenCallback getiScreenCallback() {
        synchronized (lock) {
            return iScreenCallback;
        }
    }

    /**
     * A null or empty key is ignored, so the stored key cannot be cleared through this method.
     * commit writes to disk synchronously before the field is updated, and nothing is written when
     * the key is unchanged.
     */
    protected void setScreenKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (!key.equals(this.getScreenKey())) {
            synchronized (lock) {
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString(KEY_SCREEN_KEY, key);
                editor.commit();

                this.screenKey = key;
            }
        }
    }

    /**
     * Same rules as setScreenKey: empty values are ignored and an unchanged id causes no write.
     */
    protected void setScreenId(String screenId) {
        if (TextUtils.isEmpty(screenId)) {
            return;
        }

        if (!screenId.equals(this.getScreenId())) {
            synchronized (lock) {
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString(KEY_SCREEN_ID, screenId);
                editor.commit();

                this.screenId = screenId;
            }
        }
    }

    public String getScreenKey() {
        synchronized (lock) {
            return this.screenKey;
        }
    }

    public String getScreenId() {
        synchronized (lock) {
            return this.screenId;
        }
    }

    public ScreenInfo getScreenInfo() {
        synchronized (lock) {
            return this.screenInfo;
        }
    }

    /**
     * Merges newer into the cached record field by field. Strings are taken only when non-empty
     * and numbers only when positive, so a field can be set or changed here but never cleared. The
     * cached object is edited in place, so a reference returned earlier by getScreenInfo sees the
     * new values. Unlike the other save methods, the whole merge runs while holding the lock.
     */
    public void saveScreenInfo(ScreenInfo newer) {
        if (newer == null) {
            return;
        }

        boolean isChanged = false;
        synchronized (this.lock) {
        ScreenInfo screenInfo = this.getScreenInfo();

        // A fresh ScreenInfo starts with type WELPOSTER, use pattern player and level 1. isChanged
        // is forced, so even an entirely empty newer object produces one persisted record.
        if (screenInfo == null) {
            isChanged = true;
            screenInfo = new ScreenInfo();
        }

        if (!TextUtils.isEmpty(newer.name) && !newer.name.equals(screenInfo.name)) {
            screenInfo.name = newer.name;
            isChanged = true;
        }

        // Zero or negative ids count as absent. For example, newer.id 42 against a cached 0 sets
        // screenInfo.id to 42 and screenId to "42". Only the in-memory screenId changes here; the
        // screen_ID preference is not rewritten, but parceCache rederives screenId from the stored
        // screen info id.
        if (newer.id > 0 && newer.id != screenInfo.id) {
            screenInfo.id = newer.id;

            // update screen id
            this.screenId = (newer.id) + "";
            isChanged = true;
        }

        if (!TextUtils.isEmpty(newer.label) && !newer.label.equals(screenInfo.label)) {
            screenInfo.label = newer.label;
            isChanged = true;
        }

        // As with the id, only the in-memory screenKey follows the new key; parceCache later
        // rederives it from the stored screen info.
        if (!TextUtils.isEmpty(newer.key) && !newer.key.equals(screenInfo.key)) {
            screenInfo.key = newer.key;
            // update screen key
            this.screenKey = newer.key;
            isChanged = true;
        }

        if (!TextUtils.isEmpty(newer.type) && !newer.type.equals(screenInfo.type)) {
            screenInfo.type = newer.type;
            isChanged = true;
        }

        if (newer.device_uid > 0 && newer.device_uid != screenInfo.device_uid) {
            screenInfo.device_uid = newer.device_uid;
            isChanged = true;
        }

        if (newer.bind_user_id > 0 && newer.bind_user_id != screenInfo.bind_user_id) {
            screenInfo.bind_user_id = newer.bind_user_id;
            isChanged = true;
        }

        // setUse_pattern normalises the value. For example, newer "touch" against cached "player"
        // stores "touch", and any other non-empty string is stored as "player".
        if (!TextUtils.isEmpty(newer.getUse_pattern()) && !newer.getUse_pattern().equals(screenInfo.getUse_pattern())) {
            screenInfo.setUse_pattern(newer.getUse_pattern());
            isChanged = true;
        }

        // A level of 0, which jsonStrToObject yields when the key is missing, is ignored, so the
        // cached level stays as it is.
        if (newer.level > 0 && newer.level != screenInfo.level) {
            screenInfo.level = newer.level;
            isChanged = true;
        }

        if (isChanged) {
            // Reentrant: the lock is already held by the enclosing block.
            synchronized (this.lock) {
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString(KEY_SCREEN_INFO, ScreenInfo.toJsonStr(screenInfo));
                editor.commit();

                this.screenInfo = screenInfo;
            }
        }
        }

        // Notification happens after the lock is released, so Handler or callback code never runs
        // while holding the cache lock.
        if (isChanged) {
            Handler handler = getHandler();
            if (handler != null) {
                handler.sendEmptyMessage(3);
            } else {
                IScreenCallback iCallback = getiScreenCallback();
                if (iCallback != null) {
                    iCallback.onBaseScreenInfoChange();
                }
            }
        }
    }

    public ConfigInfo getConfigInfo() {
        synchronized (lock) {
            return this.configInfo;
        }
    }

    /**
     * Unlike saveScreenInfo, the merge runs outside the lock, and only the final write and field
     * assignment are locked. The fields compared with a plain != are copied whenever they differ,
     * even to zero.
     */
    public void saveConfigInfo(ConfigInfo newer) {
        if (newer == null) {
            return;
        }

        ConfigInfo config = this.getConfigInfo();
        boolean isChanged = false;

        if (config == null) {
            config = new ConfigInfo();
            isChanged = true;
        }

        if (newer.autoStart != config.autoStart) {
            config.autoStart = newer.autoStart;
            isChanged = true;
        }

        if (newer.runLevel != config.runLevel) {
            config.runLevel = newer.runLevel;
            isChanged = true;
        }

        if (newer.powerOff != config.powerOff) {
            config.powerOff = newer.powerOff;
            isChanged = true;
        }

        if (newer.screenAattribute != config.screenAattribute) {
            config.screenAattribute = newer.screenAattribute;
            isChanged = true;
        }

        if (newer.statusReport != config.statusReport) {
            config.statusReport = newer.statusReport;
            isChanged = true;
        }

        if (newer.screenSnap != config.screenSnap) {
            config.screenSnap = newer.screenSnap;
            isChanged = true;
        }

        if (newer.reverse != config.reverse) {
            config.reverse = newer.reverse;
            isChanged = true;
        }

        // There is no emptiness guard here. Whatever value newer holds replaces the cached one
        // whenever jsonArrayEquals reports the two as unequal.
        if (!ConfigInfo.jsonArrayEquals(newer.reverseDegrees, config.reverseDegrees)) {
            config.reverseDegrees = newer.reverseDegrees;
            isChanged = true;
        }

        // The volume, brightness, saturation and contrast values are taken only when positive. For
        // example, newer.minVolume 0 leaves a cached 30 unchanged.
        if (newer.minVolume > 0 && newer.minVolume != config.minVolume) {
            config.minVolume = newer.minVolume;
            isChanged = true;
        }

        if (newer.maxVolume > 0 && newer.maxVolume != config.maxVolume) {
            config.maxVolume = newer.maxVolume;
            isChanged = true;
        }

        if (newer.brightness > 0 && newer.brightness != config.brightness) {
            config.brightness = newer.brightness;
            isChanged = true;
        }

        if (newer.saturation > 0 && newer.saturation != config.saturation) {
            config.saturation = newer.saturation;
            isChanged = true;
        }

        if (newer.contrast > 0 && newer.contrast != config.contrast) {
            config.contrast = newer.contrast;
            isChanged = true;
        }

        // The time and policy strings are taken only when non-empty, so they cannot be cleared
        // through this method.
        if (!TextUtils.isEmpty(newer.power_on_tm) && !newer.power_on_tm.equals(config.power_on_tm)) {
            config.power_on_tm = newer.power_on_tm;
            isChanged = true;
        }

        if (!TextUtils.isEmpty(newer.power_off_tm) && !newer.power_off_tm.equals(config.power_off_tm)) {
            config.power_off_tm = newer.power_off_tm;
            isChanged = true;
        }

        if (!TextUtils.isEmpty(newer.holidays_control) && !newer.holidays_control.equals(config.holidays_control)) {
            config.holidays_control = newer.holidays_control;
            isChanged = true;
        }

        if (!TextUtils.isEmpty(newer.on_off_policy) && !newer.on_off_policy.equals(config.on_off_policy)) {
            config.on_off_policy = newer.on_off_policy;
            isChanged = true;
        }

        if (!TextUtils.isEmpty(newer.cs_update_policy) && !newer.cs_update_policy.equals(config.cs_update_policy)) {
            config.cs_update_policy = newer.cs_update_policy;
            isChanged = true;
        }

        // Posts message 5 or calls onConfigInfoChange.
        if (isChanged) {
            synchronized (this.lock) {
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString(KEY_CONFIG_INFO, ConfigInfo.toJsonStr(config));
                editor.commit();

                this.configInfo = config;
            }

            Handler handler = getHandler();
            if (handler != null) {
                handler.sendEmptyMessage(5);
            } else {
                IScreenCallback iCallback = getiScreenCallback();
                if (iCallback != null) {
                    iCallback.onConfigInfoChange();
                }
            }

        }
    }

    public DisplayInfo getDisplayInfo() {
        synchronized (this.lock) {
            return this.displayInfo;
        }
    }

    /**
     * Width and height are taken only when positive. The screen ratio is taken only when
     * non-empty. Status and both rotations are copied on any difference, including to zero. Posts
     * message 4 or calls onDisplayInfoChange.
     */
    public void saveDisplayInfo(DisplayInfo newer) {
        if (newer == null) {
            return;
        }

        DisplayInfo display = this.getDisplayInfo();
        boolean isChanged = false;

        if (display == null) {
            display = new DisplayInfo();
            isChanged = true;
        }

        if (newer.width > 0 && newer.width != display.width) {
            display.width = newer.width;
            isChanged = true;
        }

        if (newer.height > 0 && newer.height != display.height) {
            display.height = newer.height;
            isChanged = true;
        }

        if (!TextUtils.isEmpty(newer.screenratio) && !newer.screenratio.equals(display.screenratio)) {
            display.screenratio = newer.screenratio;
            isChanged = true;
        }

        // Unguarded, so a status of 0 in newer overwrites a non-zero cached status.
        if (newer.getStatus() != display.getStatus()) {
            display.setStatus(newer.getStatus());
            isChanged = true;
        }

        if (newer.getPhysical_rotate() != display.getPhysical_rotate()) {
            display.setPhysical_rotate(newer.getPhysical_rotate());
            isChanged = true;
        }

        if (newer.getReverse_rotate() != display.getReverse_rotate()) {
            display.setReverse_rotate(newer.getReverse_rotate());
            isChanged = true;
        }

        if (isChanged) {
            synchronized (this.lock) {
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString(KEY_DISPLAY_INFO, DisplayInfo.toJsonStr(display));
                editor.commit();

                this.displayInfo = display;
            }

            Handler handler = getHandler();
            if (handler != null) {
                handler.sendEmptyMessage(4);
            } else {
                IScreenCallback iCallback = getiScreenCallback();
                if (iCallback != null) {
                    iCallback.onDisplayInfoChange();
                }
            }

        }
    }

    /**
     * Returns the same record that saveStateInfo stores under the status_info key.
     */
    public StateInfo getStatusInfo() {
        synchronized (this.lock) {
            return this.stateInfo;
        }
    }

    /**
     * The string states are taken only when non-empty, while pub_cs_status is copied on any
     * difference. Posts message 7 or calls onStatusInfoChange.
     */
    public void saveStateInfo(StateInfo newer) {
        if (newer == null) {
            return;
        }

        StateInfo stateInfo = this.getStatusInfo();
        boolean isChanged = false;

        if (stateInfo == null) {
            stateInfo = new StateInfo();
            isChanged = true;
        }

        String bindState = newer.getBindState();
        if (!TextUtils.isEmpty(bindState) && !bindState.equals(stateInfo.getBindState())) {
            stateInfo.setBindState(bindState);
            isChanged = true;
        }

        String playState = newer.getPlayState();
        if (!TextUtils.isEmpty(playState) && !playState.equals(stateInfo.getPlayState())) {
            stateInfo.setPlayState(playState);
            isChanged = true;
        }

        String screenState = newer.getSgState();
        if (!TextUtils.isEmpty(screenState) && !screenState.equals(stateInfo.getSgState())) {
            stateInfo.setSgState(screenState);
            isChanged = true;
        }

        String moveState = newer.getLinkmoveState();
        if (!TextUtils.isEmpty(moveState) && !moveState.equals(stateInfo.getLinkmoveState())) {
            stateInfo.setLinkmoveState(moveState);
            isChanged = true;
        }

        String runLevel = newer.getRunLevel();
        if (!TextUtils.isEmpty(runLevel) && !runLevel.equals(stateInfo.getRunLevel())) {
            stateInfo.setRunLevel(runLevel);
            isChanged = true;
        }

        String contentVersion = newer.contentVersion;
        if (!TextUtils.isEmpty(contentVersion) && !contentVersion.equals(stateInfo.contentVersion)) {
            stateInfo.contentVersion = contentVersion;
            isChanged = true;
        }

        // An int with no positive-only guard, so 0 in newer replaces a cached non-zero value.
        int pub_cs_status = newer.pub_cs_status;
        if (pub_cs_status != stateInfo.pub_cs_status) {
            stateInfo.pub_cs_status = pub_cs_status;
            isChanged = true;
        }

        String rpt_status = newer.rpt_status;
        if (!TextUtils.isEmpty(rpt_status) && !rpt_status.equals(stateInfo.rpt_status)) {
            stateInfo.rpt_status = rpt_status;
            isChanged = true;
        }

        Log.d("ScreenManager", "[ScreenCache][saveStateInfo] isChanged : " + isChanged);
        if (isChanged) {
            synchronized (this.lock) {
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString(KEY_STATUS_INFO, StateInfo.toJsonStr(stateInfo));
                editor.commit();

                this.stateInfo = stateInfo;
            }

            Handler handler = getHandler();
            if (handler != null) {
                handler.sendEmptyMessage(7);
            } else {
                IScreenCallback iCallback = getiScreenCallback();
                Log.d("ScreenManager", "[ScreenCache][saveStateInfo] cb : " + iCallback);
                if (iCallback != null) {
                    Log.d("ScreenManager", "[ScreenCache][saveStateInfo] ready call  onStatusInfoChange: ");
                    iCallback.onStatusInfoChange();
                }
            }
        }
    }

    public ShopInfo getShopInfo() {
        synchronized (this.lock) {
            return this.shopInfo;
        }
    }

    /**
     * shopId is taken only when positive, and each text field only when non-empty, so none of them
     * can be cleared here. Posts message 6 or calls onShopInfoChange.
     */
    public void saveShopInfo(ShopInfo newer) {
        if (newer == null) {
            return;
        }

        ShopInfo shopInfo = this.getShopInfo();
        boolean isChanged = false;

        if (shopInfo == null) {
            shopInfo = new ShopInfo();
            isChanged = true;
        }

        if (newer.shopId > 0 && newer.shopId != shopInfo.shopId) {
            shopInfo.shopId = newer.shopId;
            isChanged = true;
        }

        String contactEmail = newer.contactEmail;
        if (!TextUtils.isEmpty(contactEmail) && !contactEmail.equals(shopInfo.contactEmail)) {
            shopInfo.contactEmail = contactEmail;
            isChanged = true;
        }

        String shopPhonenumber = newer.shopPhonenumber;
        if (!TextUtils.isEmpty(shopPhonenumber) && !shopPhonenumber.equals(shopInfo.shopPhonenumber)) {
            shopInfo.shopPhonenumber = shopPhonenumber;
            isChanged = true;
        }

        String contactUsername = newer.contactUsername;
        if (!TextUtils.isEmpty(contactUsername) && !contactUsername.equals(shopInfo.contactUsername)) {
            shopInfo.contactUsername = contactUsername;
            isChanged = true;
        }

        String logo = newer.logo;
        if (!TextUtils.isEmpty(logo) && !logo.equals(shopInfo.logo)) {
            shopInfo.logo = logo;
            isChanged = true;
        }

        String address = newer.address;
        if (!TextUtils.isEmpty(address) && !address.equals(shopInfo.address)) {
            shopInfo.address = address;
            isChanged = true;
        }

        String shopName = newer.shopName;
        if (!TextUtils.isEmpty(shopName) && !shopName.equals(shopInfo.shopName)) {
            shopInfo.shopName = shopName;
            isChanged = true;
        }

        Log.d("ScreenManager", "[ScreenCache][saveShopInfo] isChanged : " + isChanged);
        if (isChanged) {
            synchronized (this.lock) {
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString(KEY_SHOP_INFO, ShopInfo.toJsonStr(shopInfo));
                editor.commit();

                this.shopInfo = shopInfo;
            }

            Handler handler = getHandler();
            if (handler != null) {
                handler.sendEmptyMessage(6);
            } else {
                IScreenCallback iCallback = getiScreenCallback();
                Log.d("ScreenManager", "[ScreenCache][saveShopInfo] cb : " + iCallback);
                if (iCallback != null) {
                    Log.d("ScreenManager", "[ScreenCache][saveShopInfo] call  onShopInfoChange ");
                    iCallback.onShopInfoChange();
                }
            }

        }
    }

    public PinCard getPinCard() {
        synchronized (this.lock) {
            return this.pinCard;
        }
    }

    /**
     * pin_type is copied on any difference, pin_expire_tm only when it is positive, and the two
     * strings only when non-empty. Posts message 8 or calls onPincardInfoChange.
     */
    public void savePinCard(PinCard newer) {
        if (newer == null) {
            return;
        }

        PinCard pinCard = this.getPinCard();
        boolean isChanged = false;

        if (pinCard == null) {
            pinCard = new PinCard();
            isChanged = true;
        }

        String pinNo = newer.pin_no;
        if (!TextUtils.isEmpty(pinNo) && !pinNo.equals(pinCard.pin_no)) {
            pinCard.pin_no = pinNo;
            isChanged = true;
        }

        if (newer.pin_type != pinCard.pin_type) {
            pinCard.pin_type = newer.pin_type;
            isChanged = true;
        }

        String pinFunc = newer.pin_service_func;
        if (!TextUtils.isEmpty(pinFunc) && !pinFunc.equals(pinCard.pin_service_func)) {
            pinCard.pin_service_func = pinFunc;
            isChanged = true;
        }

        if (newer.pin_expire_tm > 0L && newer.pin_expire_tm != pinCard.pin_expire_tm) {
            pinCard.pin_expire_tm = newer.pin_expire_tm;
            isChanged = true;
        }

        if (isChanged) {
            synchronized (this.lock) {
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString(KEY_PINCARD_INFO, PinCard.toJsonStr(pinCard));
                editor.commit();

                this.pinCard = pinCard;
            }

            Handler handler = getHandler();
            if (handler != null) {
                handler.sendEmptyMessage(8);
            } else {
                IScreenCallback iCallback = getiScreenCallback();
                if (iCallback != null) {
                    iCallback.onPincardInfoChange();
                }
            }

        }
    }

    /**
     * Returns whatever value was last passed to setParseCacheStatus, or 0 (STATUS_PARSE_IDLE) if
     * it was never set.
     */
    public int getParseCacheStatus() {
        synchronized (this.lock) {
            return this.parse_cache_status;
        }
    }

    public void setParseCacheStatus(int status) {
        synchronized (this.lock) {
            this.parse_cache_status = status;
        }
    }

    /**
     * Runs from the constructor. If ThreadManager or its update-cache thread is null, it quietly
     * posts nothing, and the fields stay empty until parceCache is called some other way.
     */
    private void doParceCache() {

        ThreadManager tManager = ThreadManager.getInstance();
        if (tManager == null) {
            return;
        }

        UpdateCacheThread threadUpdate = tManager.getUpdateCacheThread();
        if (threadUpdate != null) {
            threadUpdate.postTask(new ParseCacheTask(this));
        }
    }

    /**
     * Clears only the listed in-memory fields. The SharedPreferences entries are untouched, so a
     * later parceCache restores them. Listeners are not notified.
     */
    public void reset() {
        synchronized (this.lock) {
            this.screenKey = "";
            this.screenId = "";
            this.screenInfo = null;
            this.configInfo = null;
            this.displayInfo = null;
            this.stateInfo = null;
            this.shopInfo = null;
        }
    }

    /**
     * Loads every record from preferences in one locked pass. A missing key reads as "", which
     * ScreenInfo.jsonStrToObject turns into null. The id and key inside the stored screen info
     * override the separately stored values. For example, screen_ID "7" with a screen info id of 9
     * leaves screenId as "9". No Handler message or callback is sent.
     */
    public void parceCache() {
        synchronized (lock) {
            this.screenKey = mPreferences.getString(KEY_SCREEN_KEY, "");
            this.screenId = mPreferences.getString(KEY_SCREEN_ID, "");

            String screenInfoStr = mPreferences.getString(KEY_SCREEN_INFO, "");
            this.screenInfo = ScreenInfo.jsonStrToObject(screenInfoStr);
            if (screenInfo != null) {
                if (screenInfo.id > 0) {
                    this.screenId = (screenInfo.id) + "";
                }

                if (!TextUtils.isEmpty(screenInfo.key)) {
                    this.screenKey = screenInfo.key;
                }
            }

            String configStr = mPreferences.getString(KEY_CONFIG_INFO, "");
            this.configInfo = ConfigInfo.jsonStrToObject(configStr);

            String displayInfoStr = mPreferences.getString(KEY_DISPLAY_INFO, "");
            this.displayInfo = DisplayInfo.jsonStrToObject(displayInfoStr);

            String statusInfoStr = mPreferences.getString(KEY_STATUS_INFO, "");
            this.stateInfo = StateInfo.jsonStrToObject(statusInfoStr);

            String pinCardStr = mPreferences.getString(KEY_PINCARD_INFO, "");
            this.pinCard = PinCard.jsonStrToObject(pinCardStr);

            String shopInfoStr = mPreferences.getString(KEY_SHOP_INFO, "");
            this.shopInfo = ShopInfo.jsonStrToObject(shopInfoStr);
        }
    }
}
