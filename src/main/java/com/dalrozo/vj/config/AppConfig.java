package com.dalrozo.vj.config;

/**
 * The Weibo sign-in values: IVJAPI's init sets them when all three were given, and ApiClient's
 * Weibo calls send them.
 */
public class AppConfig {
    public static String weiboAppKey;
    public static String weiboAppSecret;
    public static String weiboRedirectUrl;
}
