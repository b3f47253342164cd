package com.ixleren.fanpoint.openapi.service;

import lombok.Data;

/**
 * The envelope every call posts: the product, the request encrypted with the access key (json), the
 * md5 of the plain request (signature), the key the previous answer gave (requestKey) and the device.
 */
@Data
public class Request {
	int version = 0;
	String productKey = "";
	String json = "";
	String signature = "";
	String requestKey = "";
	int deviceType = 0;
	String deviceId = "";
	String osVersion = "";
}
