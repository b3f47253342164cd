/*
 * Holds a user code, email and point delta, defaulting empty or zero.
 */
package com.ixleren.fanpoint.openapi.service;

import lombok.Data;

@Data
public class ChangePointRequest {
	String userCode = "";
	String email = "";
	long changePoint = 0;
}
