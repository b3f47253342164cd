/*
 * Holds one public title string, set once by the package-private constructor.
 */
package kr.brasatix.asia.aaa2017.VoteList;

public class ListYesterDayToTitle {
	public String STR_YesterDayTopTitle = null;

	ListYesterDayToTitle(String YesterDayTopTitle){
		STR_YesterDayTopTitle = YesterDayTopTitle;
	}
}
