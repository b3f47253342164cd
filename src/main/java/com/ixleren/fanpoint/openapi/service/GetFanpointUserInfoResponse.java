/*
 * Wraps one FanpointUser and is Parcelable so it can pass between Android components. The nested
 * user is written after the superclass fields and read back in that order.
 */
package com.ixleren.fanpoint.openapi.service;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

@Data
public class GetFanpointUserInfoResponse extends Response implements Parcelable {
	FanpointUser user = null;

    protected GetFanpointUserInfoResponse(Parcel in) {
        super(in);
        // Passing FanpointUser's class loader lets the parcel find that class's CREATOR; a user
        // written as null reads back as null.
        user = in.readParcelable(FanpointUser.class.getClassLoader());
    }

	/**
	 * Valid only when a user object is present.
	 */
	public boolean isValid() {
		return user != null;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(user, flags);
    }

    public static final Creator<GetFanpointUserInfoResponse> CREATOR = new Creator<GetFanpointUserInfoResponse>() {
        @Override
        public GetFanpointUserInfoResponse createFromParcel(Parcel in) {
            return new GetFanpointUserInfoResponse(in);
        }

        @Override
        public GetFanpointUserInfoResponse[] newArray(int size) {
            return new GetFanpointUserInfoResponse[size];
        }
    };
}
