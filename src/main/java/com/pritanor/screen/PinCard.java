/*
 * Holds one pin card's number, expiry value, type and function string, and converts it to and from
 * a flat JSON object keyed by the field names. toJsonStr and jsonStrToObject use the same four
 * keys, so a new field has to be added to both.
 */
package com.pritanor.screen;

import android.text.TextUtils;

import com.pritanor.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *         类说明：pin卡信息
 */

public class PinCard {
	public String pin_no;// pin卡号
	public long pin_expire_tm; // pin 卡过期时间
	/**
	 * A new instance starts at 1, but jsonStrToObject passes 0 as its read default for this key.
	 */
	public int pin_type = 1;// pin卡类型 默认为1
	public String pin_service_func;// pin卡功能

	/**
	 * 将PinCard 类对象转换成JsonStr类型字符串
	 */
	public static String toJsonStr(PinCard pinCard) {
		// pinCard must not be null; a null pin_no or pin_service_func makes put remove that key,
		// so it is absent from the output.
		JSONObject json = new JSONObject();
		try {
			json.put("pin_no", pinCard.pin_no);
			json.put("pin_expire_tm", pinCard.pin_expire_tm);
			json.put("pin_type", pinCard.pin_type);
			json.put("pin_service_func", pinCard.pin_service_func);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();
	}

	/**
	 * 将JsonStr类型字符串转换成PinCard 类对象
	 */
	public static PinCard jsonStrToObject(String jsonStr) {
		// Null or empty text returns null, and so does text that convertStrJsonObj turns into
		// null; otherwise each key is read with a default of an empty string, 0L or 0.
		if (TextUtils.isEmpty(jsonStr))
			return null;
		JSONObject json = JsonUtil.convertStrJsonObj(jsonStr);
		if (json==null)
			return null;
		String pin_no = JsonUtil.getString(json, "pin_no", "");
		long pin_expire_tm = JsonUtil.getLong(json, "pin_expire_tm", 0L);
		int pin_type = JsonUtil.getInt(json, "pin_type", 0);
		String pin_service_func = JsonUtil.getString(json, "pin_service_func",
				"");

		PinCard pinCard = new PinCard();
		pinCard.pin_no = pin_no;
		pinCard.pin_expire_tm = pin_expire_tm;
		pinCard.pin_type = pin_type;
		pinCard.pin_service_func = pin_service_func;

		return pinCard;
	}

}
