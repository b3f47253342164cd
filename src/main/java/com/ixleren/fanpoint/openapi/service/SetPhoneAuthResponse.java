/*
 * Answer type that holds only Response's code, message and requestKey. Parcelling goes through
 * Response's writer and reading constructor, and CREATOR makes the instances and arrays that the
 * Parcelable contract needs.
 */
package com.ixleren.fanpoint.openapi.service;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

@Data
public class SetPhoneAuthResponse extends Response implements Parcelable {

    protected SetPhoneAuthResponse(Parcel in) {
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

    public static final Creator<SetPhoneAuthResponse> CREATOR = new Creator<SetPhoneAuthResponse>() {
        @Override
        public SetPhoneAuthResponse createFromParcel(Parcel in) {
            return new SetPhoneAuthResponse(in);
        }

        @Override
        public SetPhoneAuthResponse[] newArray(int size) {
            return new SetPhoneAuthResponse[size];
        }
    };
}
