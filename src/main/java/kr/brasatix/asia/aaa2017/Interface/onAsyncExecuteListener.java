/*
 * Callback with no arguments; ActivityIntro passes implementations to AsyncThread and reads
 * results there.
 */
package kr.brasatix.asia.aaa2017.Interface;

public interface onAsyncExecuteListener {
	void setOnAsyncExecuteListener();
}
