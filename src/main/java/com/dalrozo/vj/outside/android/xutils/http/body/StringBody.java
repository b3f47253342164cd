package com.dalrozo.vj.outside.android.xutils.http.body;

import java.io.UnsupportedEncodingException;

/**
 * A request body of text, sent as its bytes in the given charset.
 */
public class StringBody {
    private final byte[] content;
    private final String charset;

    public StringBody(String str, String charset) throws UnsupportedEncodingException {
        this.charset = charset;
        this.content = str.getBytes(charset);
    }

    public byte[] getContent() {
        return content;
    }

    public String getContentType() {
        return "text/plain;charset=" + charset;
    }
}
