/*
 * Holds a shop's details in public fields and converts them to and from a flat JSON object that
 * uses the same seven keys.
 */
package com.pritanor.screen;

import android.text.TextUtils;

import com.pritanor.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopInfo {

    public long shopId;
    public String shopName;
    public String contactEmail;
    public String contactUsername;
    public String shopPhonenumber;
    public String logo;
    public String address;

    /**
     * shopInfo must be non-null. JSONObject.put with a null value leaves the key out, so null
     * string fields are missing from the output.
     */
    public static String toJsonStr(ShopInfo shopInfo) {
        JSONObject shopObj = new JSONObject();
        try {
            shopObj.put("shopId", shopInfo.shopId);
            shopObj.put("contactEmail", shopInfo.contactEmail);
            shopObj.put("shopPhonenumber", shopInfo.shopPhonenumber);
            shopObj.put("contactUsername", shopInfo.contactUsername);
            shopObj.put("logo", shopInfo.logo);
            shopObj.put("address", shopInfo.address);
            shopObj.put("shopName", shopInfo.shopName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return shopObj.toString();
    }

    /**
     * Returns null for empty or unparseable text. Missing keys become 0 or "", so after a round
     * trip a null field reads back as "". For example, a null logo is omitted by toJsonStr and
     * returns as "".
     */
    public static ShopInfo jsonStrToObject(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JSONObject jsonObj = JsonUtil.convertStrJsonObj(json);
        if (jsonObj == null) {
            return null;
        }
        long shopId = JsonUtil.getLong(jsonObj, "shopId", 0L);
        String shopName = JsonUtil.getString(jsonObj, "shopName", "");
        String contactEmail = JsonUtil.getString(jsonObj, "contactEmail", "");
        String shopPhonenumber = JsonUtil.getString(jsonObj, "shopPhonenumber", "");
        String contactUsername = JsonUtil.getString(jsonObj, "contactUsername", "");
        String logo = JsonUtil.getString(jsonObj, "logo", "");
        String address = JsonUtil.getString(jsonObj, "address", "");
        ShopInfo shopInfo = new ShopInfo();
        shopInfo.shopId = shopId;
        shopInfo.shopName = shopName;
        shopInfo.contactEmail = contactEmail;
        shopInfo.shopPhonenumber = shopPhonenumber;
        shopInfo.contactUsername = contactUsername;
        shopInfo.logo = logo;
        shopInfo.address = address;
        return shopInfo;
    }
}
