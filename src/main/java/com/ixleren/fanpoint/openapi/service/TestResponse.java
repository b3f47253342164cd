/*
 * Response payload that can pass between Android components as a Parcel, carrying text, two
 * numbers, and a single TestInfo entry or a list of them. writeToParcel and the protected Parcel
 * constructor must handle the fields in exactly the same order, after the superclass's own fields.
 * The platform rebuilds instances through CREATOR.
 */
package com.ixleren.fanpoint.openapi.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import lombok.Data;

@Data
public class TestResponse extends Response implements Parcelable {
	String text = "";
	int intValue = 0;
	double doubleValue = 0.0;
	TestInfo testInfo = null;
	ArrayList<TestInfo> testInfoList = null;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(text);
		dest.writeInt(intValue);
		dest.writeDouble(doubleValue);
		dest.writeParcelable(testInfo, flags);
		dest.writeTypedList(testInfoList);
	}

	protected TestResponse(Parcel in) {
		super(in);
		text = in.readString();
		intValue = in.readInt();
		doubleValue = in.readDouble();
		testInfo = in.readParcelable(TestInfo.class.getClassLoader());
		testInfoList = in.createTypedArrayList(TestInfo.CREATOR);
	}

	/**
	 * Only null checks are made here: intValue and doubleValue are not inspected, and an empty
	 * list still counts as valid.
	 */
	public boolean isValid() {
		// 멤버변수 SanityCheck
		if (text == null) return false;
		if (testInfo == null) return false;
		if (testInfoList == null) return false;

		return true;
	}

	public static final Creator<TestResponse> CREATOR = new Creator<TestResponse>() {
		@Override
		public TestResponse createFromParcel(Parcel in) {
			return new TestResponse(in);
		}

		@Override
		public TestResponse[] newArray(int size) {
			return new TestResponse[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
