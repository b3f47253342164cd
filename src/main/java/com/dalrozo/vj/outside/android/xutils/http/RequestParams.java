package com.dalrozo.vj.outside.android.xutils.http;

import com.dalrozo.vj.outside.android.xutils.http.body.StringBody;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The URI of a request and what a POST sends: its parameters (a File among them makes the body
 * multipart) or a body set whole.
 */
public class RequestParams {
    private final String uri;
    private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();
    private StringBody requestBody;

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public void addParameter(String name, Object value) {
        parameters.put(name, value);
    }

    public void setRequestBody(StringBody requestBody) {
        this.requestBody = requestBody;
    }

    public String getUri() {
        return uri;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public StringBody getRequestBody() {
        return requestBody;
    }
}
