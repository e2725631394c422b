/*
 * Carries one user's id, name, icon URL and sid between Android components by flattening them into
 * a Parcel. writeToParcel writes the four fields in a fixed order, and the private Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package com.dorsazo.hotwindbean;

import android.os.Parcel;
import android.os.Parcelable;

public class DrawUserInfoBean implements Parcelable {
	private Long user_id;
	private String user_name;
	private String userIconUrl;
	private String sid;

	public DrawUserInfoBean() {
		
	}
	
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
		// writeLong takes a primitive, so user_id is unboxed here and must be non-null before the
		// bean is parceled.
		dest.writeLong(user_id);
		dest.writeString(user_name);
		dest.writeString(userIconUrl);
		dest.writeString(sid);
	}
	
	public static final Parcelable.Creator<DrawUserInfoBean> CREATOR = new Parcelable.Creator<DrawUserInfoBean>() {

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
	 * Reads must stay in the same order as writeToParcel (a long, then three Strings), because
	 * changing the order on either side shifts every later field.
	 */
	private DrawUserInfoBean(Parcel source) {
		this.user_id = source.readLong();
		this.user_name = source.readString();
		this.userIconUrl = source.readString();
		this.sid = source.readString();
		
	}

	
}
