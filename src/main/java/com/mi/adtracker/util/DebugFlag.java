package com.mi.adtracker.util;

/**
 * The debug flag: when set, MiAdTracker logs each payload it sends.
 */
public class DebugFlag {
    public static boolean enabled = false;
}
