/*
 * Carries the point balance before and after a change, plus the amount changed, and is Parcelable
 * so it can pass between Android components. The parcel constructor and writeToParcel both handle
 * the superclass fields first, then the three longs in the same order.
 */
package com.ixleren.fanpoint.openapi.service;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

@Data
public class ChangePointResponse extends Response implements Parcelable {
    long beforePoint = 0;
	long afterPoint = 0;
	long changePoint = 0;

    /**
     * The read order must mirror writeToParcel exactly, or values land in the wrong fields.
     */
    protected ChangePointResponse(Parcel in) {
        super(in);
        beforePoint = in.readLong();
        afterPoint = in.readLong();
        changePoint = in.readLong();
    }

	/**
	 * Accepts every instance; no field is checked.
	 */
	public boolean isValid() {
		return true;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(beforePoint);
        dest.writeLong(afterPoint);
        dest.writeLong(changePoint);
    }

    public static final Creator<ChangePointResponse> CREATOR = new Creator<ChangePointResponse>() {
        @Override
        public ChangePointResponse createFromParcel(Parcel in) {
            return new ChangePointResponse(in);
        }

        @Override
        public ChangePointResponse[] newArray(int size) {
            return new ChangePointResponse[size];
        }
    };
}
