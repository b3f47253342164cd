// Stand-in for the Naver login SDK's OAuthErrorCode: the last error; the stand-in's calls never fail.
package com.nhn.android.naverlogin.data;

public enum OAuthErrorCode {
    NONE("none");

    private final String code;

    OAuthErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
