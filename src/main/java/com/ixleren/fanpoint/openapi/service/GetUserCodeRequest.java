/*
 * Holds only an email, defaulting to an empty string.
 */
package com.ixleren.fanpoint.openapi.service;

import lombok.Data;

@Data
public class GetUserCodeRequest {
	String email = "";
}
