/*
 * Holds three strings that are fixed at construction and have no setters; AdapterHistoryList reads
 * them to fill each history row.
 */
package kr.brasatix.asia.aaa2017.Setting;

public class ArrayHistoryList {

    private String STR_Colum01 = null, STR_Colum02 = null, STR_Colum03 = null;

    ArrayHistoryList(String Colum01, String Colum02, String Colum03) {
        STR_Colum01 = Colum01; STR_Colum02 = Colum02; STR_Colum03 = Colum03;
    }

    public String getColum01() { return STR_Colum01; }
    public String getColum02() { return STR_Colum02; }
    public String getColum03() { return STR_Colum03; }
}
