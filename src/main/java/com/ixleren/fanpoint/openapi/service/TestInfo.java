/*
 * A small value of text, an int and a double that can pass through a Parcel. writeToParcel writes
 * the fields in the order the Parcel constructor reads them back, and CREATOR builds each instance
 * from that constructor.
 */
package com.ixleren.fanpoint.openapi.service;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

@Data
public class TestInfo implements Parcelable {
	String text = "";
	int intValue = 0;
	double doubleValue = 0.0;

    /**
     * Leaves the defaults: empty text and zeros.
     */
    public TestInfo() {}

    /**
     * Read order must match writeToParcel: text, intValue, doubleValue.
     */
    public TestInfo(Parcel in) {
        text = in.readString();
        intValue = in.readInt();
        doubleValue = in.readDouble();
    }

    public static final Creator<TestInfo> CREATOR = new Creator<TestInfo>() {
        @Override
        public TestInfo createFromParcel(Parcel in) {
            return new TestInfo(in);
        }

        @Override
        public TestInfo[] newArray(int size) {
            return new TestInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(intValue);
        dest.writeDouble(doubleValue);
    }
}
