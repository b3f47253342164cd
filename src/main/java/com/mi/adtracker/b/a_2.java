package com.mi.adtracker.b;

/**
 * The debug flag: when set, MiAdTracker logs each payload it sends.
 */
public class a_2 {
    public static boolean a = false;
}
