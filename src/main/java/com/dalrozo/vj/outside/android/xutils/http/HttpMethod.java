/*
 * The request methods HttpManagerImpl supports; name() is sent as the HTTP verb.
 */
package com.dalrozo.vj.outside.android.xutils.http;

public enum HttpMethod {
    GET,
    POST
}
