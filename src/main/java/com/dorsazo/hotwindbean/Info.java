/*
 * Holds the parameters of one game as plain fields: identifier and command strings, timing values,
 * a prize list, the user's details and many maps keyed by String whose values are String, Integer
 * or Float. Nothing is computed: every getter returns exactly what the matching setter stored, and
 * every field starts as null or 0 until it is set. The two inner classes PrizeInfo and UserInfo
 * are non-static, so each instance is tied to an enclosing Info and is created through one, as in
 * info.new PrizeInfo().
 */
package com.dorsazo.hotwindbean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 此类用来表示游戏参数相关信息，是一个java bean类
 */
public class Info {
	private String cmd = null;
	private String gid = null;
	/**
	 * g_t, dura and prize_result are primitives that default to 0, so an unset value reads the
	 * same as an explicit 0.
	 */
	private int g_t = 0;
	private String gameImage = null;
	private int dura = 0;
	/**
	 * mMaxWait and mReminderTime are kept as Strings, so any caller that needs a number has to
	 * parse them and handle text that is not numeric.
	 */
	private String mMaxWait = null;
	private String mReminderTime = null;
	private String loop = null;
	private String sid = null;
	private String screen_id = null;
	private String ga_act = null;
	/**
	 * 奖品信息列表类，它是Info类的成员
	 * 
	 */
	public class PrizeInfo {
		private String rewardName = null;
		/**
		 * minDegree and maxDegree default to 0, and the setters do not check that the minimum
		 * stays at or below the maximum.
		 */
		private int minDegree;
		private int maxDegree;
		private String rewardDescription = null;

		public String getRewardName() {
			return rewardName;
		}

		public void setRewardName(String rewardName) {
			this.rewardName = rewardName;
		}

		public int getMinDegree() {
			return minDegree;
		}

		public void setMinDegree(int minDegree) {
			this.minDegree = minDegree;
		}

		public int getMaxDegree() {
			return maxDegree;
		}

		public void setMaxDegree(int maxDegree) {
			this.maxDegree = maxDegree;
		}

		public String getRewardDescription() {
			return rewardDescription;
		}

		public void setRewardDescription(String rewardDescription) {
			this.rewardDescription = rewardDescription;
		}

	}

	/**
	 * Stays null until setPrizelist is called, so getPrizelist returns null rather than an empty
	 * list and callers must check for it.
	 */
	private ArrayList<PrizeInfo> prizelist = null;

	/**
	 * 用户信息类，它是Info的成员
	 * 
	 */
	public class UserInfo {
		private String ID = null;
		private String userImage = null;
		private String userName = null;

		public String getID() {
			return ID;
		}

		/**
		 * The parameter iD differs from the field ID only by case, so the plain assignment writes
		 * the field without needing this.
		 */
		public void setID(String iD) {
			ID = iD;
		}

		public String getUserImage() {
			return userImage;
		}

		public void setUserImage(String userImage) {
			this.userImage = userImage;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

	}

	private UserInfo userInfo = null;
	private String prize_level = null;
	private int prize_result = 0;
	private String prize_accepting_url = null;
	/**
	 * All map fields start null, and their value types differ: the String-valued maps, the
	 * Integer-valued maps and the Float-valued circle_p are separate types, so each value must go
	 * into a map of the matching type.
	 */
	private HashMap<String, String> g_img = null;
	private HashMap<String, String> bg_img = null;
	private HashMap<String, String> pointer = null;
	private HashMap<String, String> prompt = null;
	private HashMap<String, String> mask_bg = null;
	private HashMap<String, String> mDisk = null;
	private HashMap<String, String> light = null;
	private HashMap<String, Integer> user_icon_p = null;
	private HashMap<String, Integer> user_name_p = null;
	private HashMap<String, Integer> time_p = null;
	private HashMap<String, Float> circle_p = null;
	private HashMap<String, Integer> fontColorAndSize = null;
	private HashMap<String, Integer> lightRadius = null;


	/**
	 * Returns the stored map itself, so changes a caller makes to it also change this Info.
	 */
	public HashMap<String, Integer> getFontColorAndSize() {
		return fontColorAndSize;
	}

	/**
	 * Keeps the caller's map reference as it is, so later edits to that map show through this
	 * bean.
	 */
	public void setFontColorAndSize(HashMap<String, Integer> fontColorAndSize) {
		this.fontColorAndSize = fontColorAndSize;
	}

	public HashMap<String, Integer> getLightRadius() {
		return lightRadius;
	}

	public void setLightRadius(HashMap<String, Integer> lightRadius) {
		this.lightRadius = lightRadius;
	}


	public HashMap<String, Float> getCircle_p() {
		return circle_p;
	}

	public void setCircle_p(HashMap<String, Float> circle_p) {
		this.circle_p = circle_p;
	}


	public HashMap<String, String> getLight() {
		return light;
	}

	public void setLight(HashMap<String, String> light) {
		this.light = light;
	}

	public HashMap<String, Integer> getUser_icon_p() {
		return user_icon_p;
	}

	public void setUser_icon_p(HashMap<String, Integer> user_icon_p) {
		this.user_icon_p = user_icon_p;
	}

	public HashMap<String, Integer> getUser_name_p() {
		return user_name_p;
	}

	public void setUser_name_p(HashMap<String, Integer> user_name_p) {
		this.user_name_p = user_name_p;
	}

	public HashMap<String, Integer> getTime_p() {
		return time_p;
	}

	public void setTime_p(HashMap<String, Integer> time_p) {
		this.time_p = time_p;
	}

	public HashMap<String, String> getG_img() {
		return g_img;
	}

	public void setG_img(HashMap<String, String> g_img) {
		this.g_img = g_img;
	}

	public HashMap<String, String> getBg_img() {
		return bg_img;
	}

	public void setBg_img(HashMap<String, String> bg_img) {
		this.bg_img = bg_img;
	}

	public HashMap<String, String> getPointer() {
		return pointer;
	}

	public void setPointer(HashMap<String, String> pointer) {
		this.pointer = pointer;
	}

	public HashMap<String, String> getPrompt() {
		return prompt;
	}

	public void setPrompt(HashMap<String, String> prompt) {
		this.prompt = prompt;
	}

	public HashMap<String, String> getMask_bg() {
		return mask_bg;
	}

	public void setMask_bg(HashMap<String, String> mask_bg) {
		this.mask_bg = mask_bg;
	}

	/**
	 * Returns null until setUserInfo is called; the UserInfo must have been built from an Info
	 * instance, though not necessarily this one.
	 */
	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public String getScreen_id() {
		return screen_id;
	}

	public void setScreen_id(String screen_id) {
		this.screen_id = screen_id;
	}

	public String getGa_act() {
		return ga_act;
	}

	public void setGa_act(String ga_act) {
		this.ga_act = ga_act;
	}

	public ArrayList<PrizeInfo> getPrizelist() {
		return prizelist;
	}

	public void setPrizelist(ArrayList<PrizeInfo> prizelist) {
		this.prizelist = prizelist;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getGameImage() {
		return gameImage;
	}

	public void setGameImage(String gameImage) {
		this.gameImage = gameImage;
	}

	public int getDura() {
		return dura;
	}

	public void setDura(int dura) {
		this.dura = dura;
	}

	public String getmMaxWait() {
		return mMaxWait;
	}

	public void setmMaxWait(String mMaxWait) {
		this.mMaxWait = mMaxWait;
	}

	public String getmReminderTime() {
		return mReminderTime;
	}

	public void setmReminderTime(String mReminderTime) {
		this.mReminderTime = mReminderTime;
	}

	public String getLoop() {
		return loop;
	}

	public void setLoop(String loop) {
		this.loop = loop;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	/**
	 * Declared among the accessors rather than with the other fields, but like them it is null
	 * until setBallresourceUrls is called.
	 */
	private ArrayList<String> ballresourceUrls = null;

	public ArrayList<String> getBallresourceUrls() {
		return ballresourceUrls;
	}

	public void setBallresourceUrls(ArrayList<String> ballresourceUrls) {
		this.ballresourceUrls = ballresourceUrls;
	}

	public int getPrize_result() {
		return prize_result;
	}

	public void setPrize_result(int prize_result) {
		this.prize_result = prize_result;
	}

	public String getPrize_accepting_url() {
		return prize_accepting_url;
	}

	public void setPrize_accepting_url(String prize_accepting_url) {
		this.prize_accepting_url = prize_accepting_url;
	}

	public int getG_t() {
		return g_t;
	}

	public void setG_t(int g_t) {
		this.g_t = g_t;
	}

	public String getPrize_level() {
		return prize_level;
	}

	public void setPrize_level(String prize_level) {
		this.prize_level = prize_level;
	}

	/**
	 * Like the other map getters, this hands out the live mDisk map, or null if setmDisk was never
	 * called.
	 */
	public HashMap<String, String> getmDisk() {
		return mDisk;
	}

	public void setmDisk(HashMap<String, String> mDisk) {
		this.mDisk = mDisk;
	}

}
