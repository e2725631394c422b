/*
 * Holds a user's id, name, icon URL and sid so they can be passed between Android components as a
 * Parcelable. writeToParcel writes the four fields in a fixed order, and CREATOR rebuilds an
 * instance by reading them back in that same order.
 */
package com.dorsazo.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DrawUserInfoBean implements Parcelable {
	//用户名，用户的头像的URL
	private Long user_id ;
	private String user_name;
	private String userIconUrl;
	private String sid;
	public DrawUserInfoBean(){}
	
	public Long getUser_id() {
		return user_id;
	}


	public void setUser_id(Long user_id) {
		this.user_id = user_id;
	}


	public String getUser_name() {
		return user_name;
	}


	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}


	public String getUserIconUrl() {
		return userIconUrl;
	}


	public void setUserIconUrl(String userIconUrl) {
		this.userIconUrl = userIconUrl;
	}


	public String getSid() {
		return sid;
	}


	public void setSid(String sid) {
		this.sid = sid;
	}

	@Override
	public String toString() {
		return "DrawUserInfoBean [user_id=" + user_id + ", user_name="
				+ user_name + ", userIconUrl=" + userIconUrl + ", sid=" + sid
				+ "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Unboxes user_id, so it must be set before writing or a NullPointerException follows; a
		// read-back instance therefore never holds a null id.
		dest.writeLong(user_id);
		dest.writeString(user_name);
		dest.writeString(userIconUrl);
		dest.writeString(sid);
	}

	//用于实现数据的自动封装到DrawUserInfoBean对象中
	public static final Creator<DrawUserInfoBean> CREATOR = new Creator<DrawUserInfoBean>() {

		@Override
		public DrawUserInfoBean createFromParcel(Parcel source) {
			return new DrawUserInfoBean(source);
		}

		@Override
		public DrawUserInfoBean[] newArray(int size) {
			return new DrawUserInfoBean[size];
		}
	};
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one side alone shifts
	 * every later value into the wrong field.
	 */
	private DrawUserInfoBean(Parcel src){
		user_id = src.readLong();
		user_name = src.readString();
		userIconUrl = src.readString();
		sid = src.readString();
	}
}
