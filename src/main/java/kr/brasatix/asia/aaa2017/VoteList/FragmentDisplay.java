package kr.brasatix.asia.aaa2017.VoteList;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kr.brasatix.asia.aaa2017.R;

@SuppressLint("ValidFragment")
public class FragmentDisplay extends Fragment {

    private String STR_Title = null;
    private String STR_SubTitle = null;
    private TextView txtDisplaySubTitle = null;
    private TextView txtDisplayTitle = null;

    /**
     * The framework recreates the fragment through this constructor; onCreate reads the texts back
     * from the arguments.
     */
    public FragmentDisplay() {
    }

    /**
     * The constructor stores title in STR_SubTitle and subTitle in STR_Title, and both in the
     * arguments, which the framework keeps when it recreates the fragment.
     */
    public FragmentDisplay(String title, String subTitle) {
        this.STR_Title = subTitle;
        this.STR_SubTitle = title;
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("subTitle", subTitle);
        setArguments(b);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            STR_Title = getArguments().getString("subTitle");
            STR_SubTitle = getArguments().getString("title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_display, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        txtDisplayTitle = (TextView) getView().findViewById(R.id.txtDisplayTitle);
        txtDisplaySubTitle = (TextView) getView().findViewById(R.id.txtDisplaySubTitle);
        // This second swap cancels the constructor's, so the subtitle view shows subTitle and the
        // title view shows title. Change both places together or neither.
        txtDisplaySubTitle.setText(STR_Title);
        txtDisplayTitle.setText(STR_SubTitle);
    }

}
