/*
 * Shows a rotating list of winners. Each entry of the "winner" JSON array passed to newInstance
 * becomes an inflated item view with a thumbnail, title, name and type, plus its own enter and
 * exit animations. start() shows the first item and schedules replaceWinnerItem every 3000 ms on a
 * main-thread Handler, and each step plays the exit animation on the previous view and the enter
 * animation on the next. start() may be called before the views exist: misStarted records the
 * request, and onActivityCreated starts the cycle once parsing is done. stop() uses the Handler,
 * so it needs onActivityCreated to have run.
 */
package kr.brasatix.asia.aaa2017.Home;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import kr.brasatix.asia.aaa2017.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WinnerFragment extends Fragment {
    private static final String TAG = "WinnerFragment";

    /**
     * newInstance stores the raw JSON under this argument key, and onActivityCreated reads it
     * back.
     */
    private static final String ARGS_JSON_DATA = "jsonData";

    /**
     * miCount is the index of the next view to show. miPreCount is the index of the view shown
     * last, whose exit animation runs on the next step.
     */
    private int miCount = 0;
    private int miPreCount;

    /**
     * Parallel arrays with one slot per winner entry: the view, its enter animation and its exit
     * animation.
     */
    private View[] marrView;
    private Animation[] marrAniStart;
    private Animation[] marrAniFinish;
    /**
     * The view currently shown, or null before the first step.
     */
    private View mpreView;

    private TextView mtxtTopRankTitle;

    private Handler mhandlerSliding;
    private ViewGroup mviewContainer;

    /**
     * start() sets this and stop() clears it. It lets a start requested before parsing take effect
     * when onActivityCreated finishes.
     */
    private boolean misStarted = false;

    /**
     * The JSON goes in the arguments bundle, which the fragment manager keeps when the fragment is
     * recreated.
     */
    public static WinnerFragment newInstance(String jsonData) {
        WinnerFragment winnerFragment = new WinnerFragment();

        Bundle args = new Bundle();
        args.putString(ARGS_JSON_DATA, jsonData);
        winnerFragment.setArguments(args);

        return winnerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_winner, container, false);
        mtxtTopRankTitle = (TextView) view.findViewById(R.id.txtTopRankTitle);
        // Each item view is added to this container the first time it is shown.
        mviewContainer = (ViewGroup) view.findViewById(R.id.layoutContainer);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without an activity, the handler is not created and nothing is parsed.
        if (getActivity() == null) { return; }
        mhandlerSliding = new Handler();

        try {
            if (getArguments() != null) {
                // A missing or unparsable argument ends in the JSONException catch below. marrView
                // then stays null, so start() does nothing.
                JSONObject jsonRoot = new JSONObject(getArguments().getString(ARGS_JSON_DATA, ""));
                JSONArray jsonArrayWinner = jsonRoot.getJSONArray("winner");
                int iArraySize = jsonArrayWinner.length();
                String sTopRankTitle = "";
                // An empty array leaves marrView null and sets an empty title.
                if (iArraySize > 0) {
                    marrView = new View[iArraySize];
                    marrAniStart = new Animation[iArraySize];
                    marrAniFinish = new Animation[iArraySize];

                    for (int i = 0; i < iArraySize; i++) {
                        JSONObject jsonWinnerItem = (JSONObject) jsonArrayWinner.get(i);
                        JSONObject jsonCandidateInfo = new JSONObject(jsonWinnerItem.getString("CandidateInfo"));
                        JSONObject jsonUIString = new JSONObject(jsonWinnerItem.getString("UI_String"));

                        int iIndex = jsonWinnerItem.getInt("CandidateID");
                        jsonWinnerItem.getString("AwardType");
                        String sDisplayName = jsonCandidateInfo.getString("Name");
                        String sDisplayTitle = jsonCandidateInfo.getString("Title");

                        // This is overwritten for each entry, so the title shown is the last
                        // entry's String_1. With three winners it is the third one's.
                        sTopRankTitle = jsonUIString.getString("String_1");
                        String sDisplayType = jsonUIString.getString("String_2");

                        marrView[i] = View.inflate(getActivity(), R.layout.view_winner_item, null);
                        ImageView imgThumbnail = (ImageView) marrView[i].findViewById(R.id.imgThumbnail);
                        TextView txtDisplayTitle = (TextView) marrView[i].findViewById(R.id.txtDisplayTitle);
                        TextView txtDisplayName = (TextView) marrView[i].findViewById(R.id.txtDisplayName);
                        TextView txtDisplayType = (TextView) marrView[i].findViewById(R.id.txtDisplayType);

                        // index 값이 없으면 0 으로 해줌. 기본 썸네일 불러오기 위해
                        int iID = 0;
                        try {
                            // Builds a drawable name from CandidateID: an ID of 12 looks up
                            // thum_12.
                            iID = getResources().getIdentifier
                                    ("@drawable/thum_" + iIndex, "drawable", getActivity().getPackageName());
                            // getIdentifier 처리가 잘되면 0 이 아닌 resource-id 값을 얻는다.
                            if (iID == 0) { imgThumbnail.setImageResource(R.mipmap.default_thumbnail); }
                            else { imgThumbnail.setImageResource(iID); }
                        } catch (Exception e) {
                            imgThumbnail.setImageResource(R.mipmap.default_thumbnail);
                        }

                        txtDisplayTitle.setText(sDisplayTitle);
                        txtDisplayName.setText(sDisplayName);
                        txtDisplayType.setText(sDisplayType);

                        // Each entry loads its own Animation objects, so the exit on one view and
                        // the enter on another can run at the same time.
                        marrAniStart[i] = AnimationUtils.loadAnimation(getActivity(), R.anim.up_to_down);
                        marrAniFinish[i] = AnimationUtils.loadAnimation(getActivity(), R.anim.down_to_up);
                    }
                }

                mtxtTopRankTitle.setText(sTopRankTitle);
                // Covers the case where start() was called before the data was ready.
                if (misStarted) { start(); }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void continueSlideAnimation() {
        // Runnables posted through a Handler carry message code 0. This check therefore skips
        // posting while a step is pending, and stop()'s removeMessages(0) cancels that step, so
        // only one timer chain runs.
        if (!mhandlerSliding.hasMessages(0)) {
            mhandlerSliding.postDelayed(new Runnable() {
                @Override
                public void run() {
                    replaceWinnerItem();
                    continueSlideAnimation();
                }
            }, 3000);
        }
    }

    private void replaceWinnerItem() {
        try {
            if (mpreView != null) {
                // The previous view is not removed from the container; only its exit animation
                // plays.
                mpreView.startAnimation(marrAniFinish[miPreCount]);
            }

            if (marrView != null) {
                // Each view is added once and reused in later rounds, because adding a view that
                // already has a parent throws.
                if (marrView[miCount].getParent() != mviewContainer) {
                    mviewContainer.addView(marrView[miCount]);
                }
                marrView[miCount].startAnimation(marrAniStart[miCount]);
                mpreView = marrView[miCount];
                miPreCount = miCount;
                Log.d(TAG, "running winner, count : " + Integer.toString(miCount));
                // The index wraps around: with three views the order is 0, 1, 2, 0 and so on. It
                // also wraps at a view that was not built because its entry failed to parse.
                if (miCount== marrView.length - 1 || marrView[miCount + 1] == null) {
                    miCount = 0;
                }
                else {
                    miCount++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start() {
        if (marrView != null && marrView.length > 0 && marrView[0] != null) {
            // Resetting first makes the cycle restart at index 0. mpreView is kept, so if index 2
            // was shown last, restarting plays the exit on view 2 and the enter on view 0.
            stop();
            replaceWinnerItem();
            continueSlideAnimation();
        }
        misStarted = true;
    }

    public void stop() {
        misStarted = false;
        miCount = 0;
        // Cancels the pending step. Since all steps run on the main thread, none can be running
        // while this executes.
        mhandlerSliding.removeMessages(0);
    }
}
