/*
 * No-argument callback; ActivityIntro registers implementations with NetworkError that show a
 * reconnect dialog.
 */
package kr.brasatix.asia.aaa2017.Interface;

public interface onNextDefinitionListener {
	void setReconnectNextListener();
}
