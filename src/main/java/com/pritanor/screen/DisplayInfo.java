/*
 * Holds a display's pixel size, aspect ratio and three two-valued state flags, and converts them
 * to and from a JSON object. The flag setters collapse any input to one of two values.
 * parseResolution fills width and height from a "W*H" string. Only width, height, ratio and the
 * three flags go through JSON; resolution is not written or read.
 */
package com.pritanor.screen;

import android.text.TextUtils;

import com.pritanor.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：设备的显示信息
 */
public class DisplayInfo {
	public int width=0;	//显示宽度像素
	public int height=0;	//显示高度像素
	public String resolution;   //分辨率 格式[宽*高]，例1024*768
	public String screenratio="16:9";	//显示比例 (默认值16:9) 如32:9、32:3、32:10等
	private int status=0;    // 设备显示状态 0正常1异常(平台固有属性)
	private int physical_rotate=1; // 设备屏幕固有方向 0横屏 1竖屏(平台固有属性,不可修改)
    private int reverse_rotate=0;  //设备的方向 0默认方向 1反向旋转180度
	
	public DisplayInfo(){}

	public void setStatus(int status) {
		// Only 1 is kept; any other value, e.g. 2 or -1, is stored as 0.
		if (status == 1) {
			this.status = 1;
		} else {
			this.status = 0;
		}
	}

	public int getStatus() {
		return status;
	}

	public void setPhysical_rotate(int physical_rotate) {
		// Only 0 is kept; any other value, e.g. 2, is stored as 1, the field's initial value.
		if (physical_rotate == 0)
			this.physical_rotate = physical_rotate;
		else {
			this.physical_rotate = 1;
		}
	}

	public int getPhysical_rotate() {
		return physical_rotate;
	}

	public void setReverse_rotate(int reverse_rotate) {
		// Only 1 is kept; anything else is stored as 0.
		if (reverse_rotate == 1)
			this.reverse_rotate = reverse_rotate;
		else {
			this.reverse_rotate = 0;
		}
	}

	public int getReverse_rotate() {
		return reverse_rotate;
	}


		/**
		 * 将DisplayInfo 类对象转换成JsonStr类型字符串
		 */
		public static String toJsonStr(DisplayInfo info) {
			// info must not be null, since its fields are read with no null check.
			JSONObject json = new JSONObject();
			try {
				json.put("width", info.width);
				json.put("height", info.height);
				json.put("screenratio", info.screenratio);
				json.put("status",info.status);
				json.put("physical_rotate", info.physical_rotate);
				json.put("reverse_rotate", info.reverse_rotate);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return json.toString();
		}

		/**
		 * 将JsonStr类型字符串转换成DisplayInfo 类对象
		 */
		public static DisplayInfo jsonStrToObject(String jsonStr) {
			if (TextUtils.isEmpty(jsonStr))
				return null;
			JSONObject json =JsonUtil.convertStrJsonObj(jsonStr) ;
			if (json==null)
				return null;
			int width = JsonUtil.getInt(json, "width", 0);
			int height= JsonUtil.getInt(json, "height", 0);
			String screenratio=JsonUtil.getString(json, "screenratio", "");
			int status=JsonUtil.getInt(json, "status", 0);
			int physical_rotate=JsonUtil.getInt(json, "physical_rotate", 0);
			int reverse_rotate=JsonUtil.getInt(json, "reverse_rotate", 0);

			DisplayInfo info = new DisplayInfo();
			info.width = width;
			info.height = height;
			info.screenratio = screenratio;
			// status goes through setStatus, so a parsed 5 is stored as 0; the two rotate fields
			// are assigned the values as read.
			info.setStatus(status);
			info.physical_rotate=physical_rotate;
			info.reverse_rotate=reverse_rotate;

			return info;
		}

		/**
		 * 转换一个DisplayInfo.resolution 分辨的字符串 转成int类型的宽高
		 * @param resolutionStr 设备分辨的字符串
		 *resolution "1024*768"
		 */
		public void parseResolution(String resolutionStr){
			// Null, empty or input without a * leaves width and height unchanged.
			if (TextUtils.isEmpty(resolutionStr))
				return;			
			if (!resolutionStr.contains("*"))
				return;
			// The * is escaped because split takes a regex. "1024*768" gives ["1024","768"].
			// "1024*768*2" gives three parts, and "1024*" gives one part because trailing empty
			// strings are dropped; both of these return early.
			String[] str=resolutionStr.split("\\*");
			if (str==null||str.length!=2)
				return;
			try{
				// If either part fails, width and height both keep their old values.
				int w=Integer.parseInt(str[0]);
				int h=Integer.parseInt(str[1]);
				width=w;
				height=h;
			}
			catch(Exception e){				
			};
						
		}
	}
