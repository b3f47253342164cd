/*
 * Carries a single user code string and is Parcelable; superclass fields are written and read
 * first, then userCode.
 */
package com.ixleren.fanpoint.openapi.service;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

@Data
public class GetUserCodeResponse extends Response implements Parcelable {
	String userCode = "";

    /**
     * Must read in the same order that writeToParcel writes.
     */
    protected GetUserCodeResponse(Parcel in) {
        super(in);
        userCode = in.readString();
    }

	/**
	 * False only when userCode is null; an empty string still counts as valid.
	 */
	public boolean isValid() {
		return userCode != null;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(userCode);
    }

    public static final Creator<GetUserCodeResponse> CREATOR = new Creator<GetUserCodeResponse>() {
        @Override
        public GetUserCodeResponse createFromParcel(Parcel in) {
            return new GetUserCodeResponse(in);
        }

        @Override
        public GetUserCodeResponse[] newArray(int size) {
            return new GetUserCodeResponse[size];
        }
    };
}
