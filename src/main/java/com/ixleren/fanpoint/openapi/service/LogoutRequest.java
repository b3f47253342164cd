/*
 * Holds one email value; Lombok's @Data generates its accessors, equals and toString.
 */
package com.ixleren.fanpoint.openapi.service;

import lombok.Data;

@Data
public class LogoutRequest {
	/**
	 * Starts as an empty string, not null, until set.
	 */
	String email = "";
}
