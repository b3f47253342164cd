package kr.brasatix.asia.aaa2017.Interface;

/**
 * Scroll callback passing the horizontal and vertical scroll deltas.
 */
public interface onScrollingListener {
	void setOnScrollingListener(int dx, int dy);
}
