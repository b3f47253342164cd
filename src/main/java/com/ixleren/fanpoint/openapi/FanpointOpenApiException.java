/*
 * Checked throwable type for this API, adding no members of its own.
 */
package com.ixleren.fanpoint.openapi;

public class FanpointOpenApiException extends Throwable {
}
