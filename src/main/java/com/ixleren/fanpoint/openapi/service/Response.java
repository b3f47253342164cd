package com.ixleren.fanpoint.openapi.service;

import android.os.Parcel;

import lombok.Data;

/**
 * Fields every answer carries: the result code (0 is success), its message and the key to send with
 * the next request.
 */
@Data
public class Response {
	int code = 0;
	String message = "";
	String requestKey = "";

	/**
	 * Read order must match writeToParcel: code, message, requestKey.
	 */
	protected Response(Parcel in) {
		code = in.readInt();
		message = in.readString();
		requestKey = in.readString();
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(code);
		dest.writeString(message);
		dest.writeString(requestKey);
	}

	/**
	 * A readable text for a result code.
	 */
	public static String getMessage(int code) {
		switch (code) {
			case 0:
				return "Success.";
			case 10100:
				return "Unknown product key.";
			case 10101:
				return "The request's signature does not match.";
			case 10102:
				return "The request key is not valid.";
			case 10200:
				return "Not a Fanpoint member.";
			case 10201:
				return "Not logged in to Fanpoint.";
			case 10300:
				return "Not enough Fanpoint points.";
			default:
				return "Fanpoint error (" + code + ").";
		}
	}
}
