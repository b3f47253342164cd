// Stand-in for the Naver login SDK's OAuthLoginState: where the login stands.
package com.nhn.android.naverlogin.data;

public enum OAuthLoginState {
    NEED_LOGIN,
    OK
}
