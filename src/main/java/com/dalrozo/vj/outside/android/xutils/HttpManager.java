/*
 * Declares HTTP requests in two styles. The sync methods return a result of the requested type or
 * throw. The async ones report through a CommonCallback and return a Cancelable.
 */
package com.dalrozo.vj.outside.android.xutils;

import com.dalrozo.vj.outside.android.xutils.common.Callback;
import com.dalrozo.vj.outside.android.xutils.http.HttpMethod;
import com.dalrozo.vj.outside.android.xutils.http.RequestParams;

public interface HttpManager {
    <T> T getSync(RequestParams params, Class<T> resultType) throws Throwable;

    <T> T postSync(RequestParams params, Class<T> resultType) throws Throwable;

    <T> T requestSync(HttpMethod method, RequestParams params, Class<T> resultType) throws Throwable;

    <T> T requestSync(HttpMethod method, RequestParams params, Callback.TypedCallback<T> callback) throws Throwable;

    <T> Callback.Cancelable get(RequestParams params, Callback.CommonCallback<T> callback);

    <T> Callback.Cancelable post(RequestParams params, Callback.CommonCallback<T> callback);

    <T> Callback.Cancelable request(HttpMethod method, RequestParams params, Callback.CommonCallback<T> callback);
}
