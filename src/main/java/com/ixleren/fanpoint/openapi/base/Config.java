/*
 * Base URL for the API; set it before HttpService.init reads it.
 */
package com.ixleren.fanpoint.openapi.base;

public class Config {
	public static String HTTP_SERVER;
}
