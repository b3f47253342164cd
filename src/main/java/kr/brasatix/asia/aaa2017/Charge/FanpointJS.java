/*
 * Declares a callback that receives a location and a point value, both as strings.
 */
package kr.brasatix.asia.aaa2017.Charge;

public interface FanpointJS {
    public void showMypoint(String location, String myPoint);
}
