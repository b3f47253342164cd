package kr.brasatix.asia.aaa2017.Interface;

import android.view.View;

/**
 * Click callback that passes the clicked view's id together with the view.
 */
public interface onGeneriClickListener {
	void setGenericClickListener(int viewId, View v);
}
