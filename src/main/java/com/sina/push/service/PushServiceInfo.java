/*
 * Holds one push service's identity (app id, package, bind action) with its state and creation
 * time, and carries it between processes as a Parcelable. writeToParcel and CREATOR must read and
 * write the fields in the same order: state, app id, package, action, create time.
 */
package com.sina.push.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a SinaPushService tells the others about itself. Two infos are equal when app id and
 * package are; state and create time are not compared.
 */
public class PushServiceInfo implements Parcelable {
	private SinaPushService.ServiceState mState;
	private String mAppId;
	private String mAppPackageName;
	private String mAction;
	private long mCreateTime;

	public PushServiceInfo() {
	}

	public SinaPushService.ServiceState getState() {
		return mState;
	}

	public void setState(SinaPushService.ServiceState state) {
		mState = state;
	}

	public String getAppId() {
		return mAppId;
	}

	public void setAppId(String appId) {
		mAppId = appId;
	}

	public String getAppPackageName() {
		return mAppPackageName;
	}

	public void setAppPackageName(String appPackageName) {
		mAppPackageName = appPackageName;
	}

	public String getAction() {
		return mAction;
	}

	public void setAction(String action) {
		mAction = action;
	}

	public long getCreateTime() {
		return mCreateTime;
	}

	public void setCreateTime(long createTime) {
		mCreateTime = createTime;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PushServiceInfo))
			return false;
		PushServiceInfo other = (PushServiceInfo) o;
		// String.valueOf turns null into "null", so two infos with null app ids match, and a null
		// id also matches the literal id "null".
		return String.valueOf(mAppId).equals(String.valueOf(other.mAppId))
				&& String.valueOf(mAppPackageName).equals(String.valueOf(other.mAppPackageName));
	}

	@Override
	public int hashCode() {
		// Uses the same String.valueOf forms as equals so equal infos hash alike; both fields null
		// give "null".hashCode() * 31 + "null".hashCode().
		return String.valueOf(mAppId).hashCode() * 31 + String.valueOf(mAppPackageName).hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The state goes as its enum name, and null stays null, so the reader can tell "no state"
		// apart.
		dest.writeString(mState == null ? null : mState.name());
		dest.writeString(mAppId);
		dest.writeString(mAppPackageName);
		dest.writeString(mAction);
		dest.writeLong(mCreateTime);
	}

	public static final Parcelable.Creator<PushServiceInfo> CREATOR = new Parcelable.Creator<PushServiceInfo>() {
		@Override
		public PushServiceInfo createFromParcel(Parcel in) {
			PushServiceInfo info = new PushServiceInfo();
			String state = in.readString();
			// valueOf throws IllegalArgumentException when the name is not a constant of the
			// receiving process's ServiceState.
			info.mState = state == null ? null : SinaPushService.ServiceState.valueOf(state);
			info.mAppId = in.readString();
			info.mAppPackageName = in.readString();
			info.mAction = in.readString();
			info.mCreateTime = in.readLong();
			return info;
		}

		@Override
		public PushServiceInfo[] newArray(int size) {
			return new PushServiceInfo[size];
		}
	};
}
