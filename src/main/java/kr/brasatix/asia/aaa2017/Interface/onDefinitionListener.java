/*
 * Declares one no-argument callback, setReconnectListener, for implementers to supply.
 */
package kr.brasatix.asia.aaa2017.Interface;

public interface onDefinitionListener {
	void setReconnectListener();
}
