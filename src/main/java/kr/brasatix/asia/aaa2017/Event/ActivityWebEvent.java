package kr.brasatix.asia.aaa2017.Event;

import kr.brasatix.asia.aaa2017.Setting.ActivityWeb;

/**
 * The event and mission page screen (extras "URL" and "Title"), which is ActivityWeb.
 */
public class ActivityWebEvent extends ActivityWeb {
}
