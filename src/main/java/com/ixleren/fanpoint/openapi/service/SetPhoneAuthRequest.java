package com.ixleren.fanpoint.openapi.service;

import lombok.Data;

/**
 * Fields start as empty strings rather than null.
 */
@Data
public class SetPhoneAuthRequest {
	String userCode = "";
	String email = "";
	String phone = "";
	String authYn = "";
}
