package kr.brasatix.asia.aaa2017.Interface;

import android.view.View;

/**
 * Click callback that passes the item position together with the view.
 */
public interface onGeneriClickListener {
	void setGenericClickListener(int Position, View v);
}
