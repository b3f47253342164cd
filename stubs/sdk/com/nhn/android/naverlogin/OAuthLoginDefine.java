// Stand-in for the Naver login SDK's OAuthLoginDefine: its settings switches.
package com.nhn.android.naverlogin;

public class OAuthLoginDefine {

    public static boolean DEVELOPER_VERSION = false;
}
