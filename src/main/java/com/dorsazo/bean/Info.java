/*
 * Carries the settings of one game as plain fields: a command, game id and type, timing strings, a
 * prize list, the current user, and many small maps of image sources, positions, colours and
 * sizes. No method does more than read or assign a field. Collection setters keep the caller's
 * object and getters hand back that same object, so edits on either side are shared. UserInfo and
 * PrizeInfo are inner (non-static) classes, so each needs an enclosing Info to be created.
 */
package com.dorsazo.bean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every object field starts null, so readers must check each map, list and string before use; int
 * fields start at 0 except show_description.
 */
public class Info {

	private String cmd = null;//命令
	private String gid = null;//游戏的id
	private int g_t = 0;//游戏类型
	private String gameImage = null;
	private int dura = 0;
	/**
	 * mMaxWait, mReminderTime and loop are kept as raw strings; nothing here parses or validates
	 * them, so any conversion to numbers falls to the reader.
	 */
	private String mMaxWait = null;
	private String mReminderTime = null;
	private String loop = null;
	private String sid = null;
	private String screen_id = null;
	private String ga_act = null;
	private ArrayList<PrizeInfo> prizelist = null;
	private UserInfo userInfo =null;
	private String prize_level = null;
	private int prize_result = 0;//标示用户的抽奖结果
	private String prize_accepting_url = null;
	private String g_mod = null;
	/**
	 * Starts at 1, the only int field here with a non-zero default, so code that never calls
	 * setShow_description sees 1.
	 */
	private int show_description = 1;//是否显示奖品的名字信息

	/**
	 * String-valued maps; their keys are whatever the filling code puts in, and get returns null
	 * for any key never put.
	 */
	private HashMap<String, String> g_img = null;
	private HashMap<String, String> bg_img = null;
	private HashMap<String, String> pointer = null;
	private HashMap<String, String> prompt = null;
	private HashMap<String, String> mask_bg = null;
	private HashMap<String, String> mDisk = null;
	private HashMap<String, String> divide_line = null;
	//发光特效
	private HashMap<String, String> light = null;
	/**
	 * Values are boxed Integers; assigning get(key) to an int for an absent key throws
	 * NullPointerException, so check for null or containsKey first.
	 */
	private HashMap<String, Integer> user_icon_p = null;
	private HashMap<String, Integer> user_name_p = null;
	private HashMap<String, Integer> prize_font_style = null;
	private HashMap<String, Integer> time_p = null;
	/**
	 * Holds boxed Float values, with the same null-on-absent-key rule when unboxing to float.
	 */
	private HashMap<String, Float> circle_p = null;
	//奖品奖项名称字体大小及颜色
	private HashMap<String, Integer> fontColorAndSize = null;
	private HashMap<String, Integer> lightRadius = null;
	

	public HashMap<String, Integer> getFontColorAndSize() {
		return fontColorAndSize;
	}

	/**
	 * Stores the given map itself, not a copy; every collection setter in this class does the
	 * same.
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

	/**
	 * Declared among the accessors but used like the other fields: null until setBallresourceUrls
	 * stores a list.
	 */
	private ArrayList<String> ballresourceUrls = null;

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

	/**
	 * Returns the stored list itself, so adding or removing prizes through it changes this Info.
	 */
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

	public ArrayList<String> getBallresourceUrls() {
		return ballresourceUrls;
	}

	public void setBallresourceUrls(ArrayList<String> ballresourceUrls) {
		this.ballresourceUrls = ballresourceUrls;
	}

	/**
	 * Stays 0 until setPrize_result is called; no range is checked.
	 */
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

	public String getG_mod() {
		return g_mod;
	}

	public void setG_mod(String g_mod) {
		this.g_mod = g_mod;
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

	public HashMap<String, String> getmDisk() {
		return mDisk;
	}

	public void setmDisk(HashMap<String, String> mDisk) {
		this.mDisk = mDisk;
	}

	public HashMap<String, String> getDivide_line() {
		return divide_line;
	}

	public void setDivide_line(HashMap<String, String> divide_line) {
		this.divide_line = divide_line;
	}

	public HashMap<String, Integer> getPrize_font_style() {
		return prize_font_style;
	}

	public void setPrize_font_style(HashMap<String, Integer> prize_font_style) {
		this.prize_font_style = prize_font_style;
	}

	public int getShow_description() {
		return show_description;
	}

	public void setShow_description(int show_description) {
		this.show_description = show_description;
	}

	/**
	 * As an inner class, each UserInfo keeps a hidden reference to the Info it came from and must
	 * be made as info.new UserInfo(); all three fields start null.
	 */
	public class UserInfo{
		private String ID = null;
		private String userImage = null;
		private String userName = null;
		
		public String getID() {
			return ID;
		}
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
	
	/**
	 * Also an inner class, built as info.new PrizeInfo(); minDegree and maxDegree start at 0, the
	 * two strings at null.
	 */
	public class PrizeInfo{
		private String rewardName = null;
		private int minDegree ;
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
		/**
		 * Neither degree setter checks its value or compares it with the other bound, so any range
		 * or order between minDegree and maxDegree must be kept by the caller.
		 */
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
}
