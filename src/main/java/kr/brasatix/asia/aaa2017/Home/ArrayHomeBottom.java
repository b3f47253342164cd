/*
 * Plain holder for one item in the home screen's bottom list: five public strings, set once by the
 * constructor, any of which may be null.
 */
package kr.brasatix.asia.aaa2017.Home;

/*
* 홈 화면 하단 항목 배열객체
* */
public class ArrayHomeBottom {

    public String STR_Title                      = null; // 제목
    public String STR_Author                     = null; // 저자
    public String STR_Thumbnail                  = null; // 썸네일 이미지 URL
    public String STR_VideoUrl                   = null; // 비디오 URL
    public String STR_PlayTime                   = null; // 플레이 타임


    /**
     * Package-private, so only classes in the Home package can create items.
     */
    ArrayHomeBottom(String strTitle, String strAuthor, String strThumbnail, String strVideoUrl, String strPlayTime){
        this.STR_Title                  = strTitle;
        this.STR_Author                 = strAuthor;
        this.STR_Thumbnail              = strThumbnail;
        this.STR_VideoUrl               = strVideoUrl;
        this.STR_PlayTime               = strPlayTime;

    }
}
