/*
 * Shows one candidate's name, title and award area, plus a thumbnail picked by candidate ID. The
 * data arrives through the four-argument constructor and is kept only in fields, not in fragment
 * arguments. A fragment the system recreates through the empty constructor therefore shows ID 0
 * and null texts. Views are looked up in onActivityCreated, after onCreateView has inflated the
 * layout.
 */
package kr.brasatix.asia.aaa2017.Home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import kr.brasatix.asia.aaa2017.R;

/**
 * 후보자 정보 표시 프래그먼트
 */
@SuppressLint("ValidFragment")
public class FragmentDisplayTopRank extends Fragment {

    /**
     * Selects the drawable named thum_<ID>; 0 is the value after the empty constructor.
     */
    private int         INT_CandidateID         = 0;                // 해당 후보자 ID
    private String      STR_Title               = null;             // 해당 후보자 제목
    private String      STR_Name                = null;             // 해당 후보자 작성자 이름
    private String      STR_AwardType           = null;             // 해당 후보자 수상 영역

    private TextView    txtDisplayName          = null;             // 뷰 객체 - 작성자 이름
    private TextView    txtDisplayTitle         = null;             // 뷰 객체 - 영상 제목
    private TextView    txtDisplayType          = null;             // 뷰 객체 - 수상 영역
    private ImageView   imgThumbnailTopRank     = null;             // 썸네일 이미지



    /**
     * The framework needs this no-argument constructor to re-create the fragment; it leaves every
     * field at its default.
     */
    public FragmentDisplayTopRank() {}

    public FragmentDisplayTopRank(int IntCandidateID, String strTitle, String strName, String strAwardType) {

        this.INT_CandidateID    = IntCandidateID;
        this.STR_Title          = strTitle;
        this.STR_Name           = strName;
        this.STR_AwardType      = strAwardType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null root means the root element's layout parameters are not applied
        // against a parent.
        return inflater.inflate(R.layout.fragment_display_top_rank, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        txtDisplayTitle         = (TextView) getView().findViewById(R.id.txtDisplayTitle);
        txtDisplayName          = (TextView) getView().findViewById(R.id.txtDisplayName);
        txtDisplayType          = (TextView) getView().findViewById(R.id.txtDisplayType);
        imgThumbnailTopRank     = (ImageView) getView().findViewById(R.id.imgThumbnailTopRank);

        /*
        * 썸네일 가져오기
        * */
        try{
            //해당 후보자에 대한 썸네일 이미지를 가져와서 이미지뷰에 적용시킴
            String imagePath = "@drawable/thum_" + INT_CandidateID;
            // getIdentifier returns 0 when no resource matches. Example: candidate ID 12 builds
            // the name "@drawable/thum_12".
            int imageResource = getResources().getIdentifier(imagePath, "drawable", getActivity().getPackageName());

            if(imageResource == 0){

                imgThumbnailTopRank.setImageResource(R.mipmap.default_thumbnail);
            }
            else{
                imgThumbnailTopRank.setImageResource(imageResource);
            }
        }
        catch (Exception e){
            // Any lookup failure falls back to the same default thumbnail as a missing resource.
            imgThumbnailTopRank.setImageResource(R.mipmap.default_thumbnail);
        }

        txtDisplayName.setText(STR_Name);
        txtDisplayTitle.setText(STR_Title);
        txtDisplayType.setText(STR_AwardType);
    }

}
