/*
 * Holds one vote row: candidate ID, rank and page type as ints, and season type, award type, vote
 * percent, name and title as strings. The package-private constructor sets them once and the
 * getters only read them. The adapter copies every field into the detail screen's extras and
 * parses the percent text into a number.
 */
package kr.brasatix.asia.aaa2017.VoteList;

public class ArrayVoteList {

    private int INT_CandidateID = 0;
    private int INT_Rank = 0;
    private int INT_PageType = 0;
    private String STR_AwardType = null;
    /**
     * Kept as text such as "45.7"; the adapter parses it for the bar and shows it with a "%"
     * suffix.
     */
    private String STR_VotePercent = null;
    private String STR_Name = null;
    private String STR_Title = null;
    private String STR_SeasonType = null;

    /**
     * The string arguments run season, award, percent, name, title, so swapping two of them still
     * compiles but stores values in the wrong fields.
     */
    ArrayVoteList(int candidateID, int rank, int pageType, String seasonType, String awardType, String votePercent, String name, String title) {
        this.INT_CandidateID = candidateID;
        this.INT_Rank = rank;
        this.INT_PageType = pageType;
        this.STR_SeasonType = seasonType;
        this.STR_AwardType = awardType;
        this.STR_VotePercent = votePercent;
        this.STR_Name = name;
        this.STR_Title = title;
    }

    public int getCandidateID() {
        return this.INT_CandidateID;
    }

    public int getRank() {
        return this.INT_Rank;
    }

    public int getPageType() {
        return this.INT_PageType;
    }

    public String getSeasonType() {
        return this.STR_SeasonType;
    }

    public String getAwardType() {
        return this.STR_AwardType;
    }

    public String getVotePercent() {
        return this.STR_VotePercent;
    }

    public String getName() {
        return this.STR_Name;
    }

    public String getTitle() {
        return this.STR_Title;
    }

}
