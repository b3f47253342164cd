package kr.brasatix.asia.aaa2017.Interface;

/**
 * Scroll callback passing two int values supplied by the caller.
 */
public interface onScrollingListener {
	void setOnScrollingListener(int fpv, int tic);
}
