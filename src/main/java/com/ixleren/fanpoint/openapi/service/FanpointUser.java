/*
 * User record with email, user code, point balance and a phone-auth flag string, made Parcelable
 * so it can travel inside GetFanpointUserInfoResponse. writeToParcel and the Parcel constructor
 * handle the four fields in one fixed order: email, userCode, point, phoneAuthYn.
 */
package com.ixleren.fanpoint.openapi.service;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

@Data
public class FanpointUser implements Parcelable {
	private String email = "";
	private String userCode = "";
	private long point = 0;
	private String phoneAuthYn = "";

    public FanpointUser() {}

    /**
     * Field order must match writeToParcel; a mismatch silently shifts values between fields.
     */
    public FanpointUser(Parcel in) {
        email = in.readString();
        userCode = in.readString();
        point = in.readLong();
        phoneAuthYn = in.readString();
    }

    public static final Creator<FanpointUser> CREATOR = new Creator<FanpointUser>() {
        @Override
        public FanpointUser createFromParcel(Parcel in) {
            return new FanpointUser(in);
        }

        @Override
        public FanpointUser[] newArray(int size) {
            return new FanpointUser[size];
        }
    };

    /**
     * Checks only the three strings for null; point is a primitive, and empty strings still pass.
     */
    public boolean isValid() {
    	if(email == null) {
    		return false;
    	}
    	if(userCode == null) {
    		return false;
    	}
    	if(phoneAuthYn == null) {
    		return false;
    	}
    	return true;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(userCode);
        dest.writeLong(point);
        dest.writeString(phoneAuthYn);
    }
}
