/*
 * Holds an email and a phone number, both empty by default.
 */
package com.ixleren.fanpoint.openapi.service;

import lombok.Data;

@Data
public class GetFanpointUserInfoRequest {
	String email = "";
	String phone = "";
}
