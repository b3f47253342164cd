/*
 * Logout answer that adds nothing to Response. writeToParcel and the Parcel constructor hand off
 * to Response, and CREATOR rebuilds an instance from a Parcel written that way, giving back code,
 * message and requestKey.
 */
package com.ixleren.fanpoint.openapi.service;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

@Data
public class LogoutResponse extends Response implements Parcelable {

    protected LogoutResponse(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Creator<LogoutResponse> CREATOR = new Creator<LogoutResponse>() {
        @Override
        public LogoutResponse createFromParcel(Parcel in) {
            return new LogoutResponse(in);
        }

        @Override
        public LogoutResponse[] newArray(int size) {
            return new LogoutResponse[size];
        }
    };
}
