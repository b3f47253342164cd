/*
 * Reads the device's Android ID through the content resolver of the context held by
 * FanpointOpenApi.
 */
package com.ixleren.fanpoint.openapi.util;

import android.provider.Settings;

import com.ixleren.fanpoint.openapi.FanpointOpenApi;

public class DeviceUtils {
	public static String getDeviceIdentifier() {
		return Settings.Secure.getString(FanpointOpenApi.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
