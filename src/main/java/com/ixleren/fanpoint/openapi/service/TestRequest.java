/*
 * Plain data holder with an int, a double and text that default to zero and empty.
 */
package com.ixleren.fanpoint.openapi.service;

import lombok.Data;

@Data
public class TestRequest {
	int intValue = 0;
	double doubleValue = 0.0;
	String text = "";
}
