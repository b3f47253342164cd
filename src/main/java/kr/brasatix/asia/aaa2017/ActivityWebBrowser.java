package kr.brasatix.asia.aaa2017;

import kr.brasatix.asia.aaa2017.Setting.ActivityWeb;

/**
 * The web page screen (extras "URL" and "Title"), which is ActivityWeb.
 */
public class ActivityWebBrowser extends ActivityWeb {
}
