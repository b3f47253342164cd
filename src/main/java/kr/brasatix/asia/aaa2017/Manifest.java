/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package kr.brasatix.asia.aaa2017;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "kr.brasatix.asia.aaa2017.GCM.permission.C2D_MESSAGE";
    }
}
