/*
 * Shows one award tab's ranked candidate list in a pull-to-refresh RecyclerView. First display, a
 * pull and a tap on the sort label all call refreshItems, which first fetches the current season.
 * A 200 reply stores that season in the fragment, the adapter and MainActivity, then ConnectData
 * requests candidates for that season, the chosen sort index and the award key at this tab's
 * position. asyncResultData rebuilds the list the adapter was given and posts the adapter refresh
 * and the spinner stop. Server errors open a CustomAlertDialog, while -1 codes go to a
 * NetworkError whose reconnect listener reruns the matching request.
 */
package kr.brasatix.asia.aaa2017.VoteList;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.brasatix.asia.aaa2017.Interface.onAsyncExecuteListener;
import kr.brasatix.asia.aaa2017.Interface.onNextDefinitionListener;
import kr.brasatix.asia.aaa2017.Interface.onScrollingListener;
import kr.brasatix.asia.aaa2017.Library.AsyncThread;
import kr.brasatix.asia.aaa2017.Library.CustomAlertDialog;
import kr.brasatix.asia.aaa2017.Library.Listener;
import kr.brasatix.asia.aaa2017.Library.NetworkError;
import kr.brasatix.asia.aaa2017.MainActivity;
import kr.brasatix.asia.aaa2017.R;
import kr.brasatix.asia.aaa2017.Setting.ActivityMyPage;
import kr.brasatix.asia.aaa2017.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentVoteList extends Fragment {

    private static final String TAG = "FragmentVoteList";

    /**
     * Argument keys written by newInstance and read back in onActivityCreated.
     */
    private static final String ARG_POSITION = "position";
    private static final String ARG_SEASON_TYPE = "SeasonType";

    private SwipeRefreshLayout swipeRefreshLayout = null;
    private RecyclerView recyclerView = null;
    private TextView txtVoteListCurrentTime = null;
    private TextView txtVoteListSortType = null;
    private TextView txtVoteListSort = null;

    private CustomAlertDialog AlertDialog = null;
    private Listener listener = null;

    private NetworkError networkCurrentSeasonList = null;
    private NetworkError networkVoteList = null;
    private AsyncThread asyncCurrentSeasonThread = null;
    private AsyncThread asyncVoteListThread = null;

    private ArrayList<ListYesterDayToTitle> ArrayYesterDayToTitle = null;
    /**
     * Handed to the adapter once in onActivityCreated; asyncResultData clears and refills this
     * same instance rather than assigning a new list, then notifies the adapter.
     */
    private List<ArrayVoteList> arrayVoteList = new ArrayList<>();
    private AdapterVoteList adapter = null;

    /**
     * Tab index from the arguments. It picks the award key from array_vote_tab_key, and only
     * position 0 passes list-request failures (a -1 code or bad JSON) to networkVoteList.
     */
    private int INT_Position = 0;
    /**
     * Sort index, 0 or 1, used to index array_vote_tab_order, array_vote_tab_order_txt and
     * array_vote_tab_order_txt2 alike; set to 1 on creation and flipped by a tap on the sort
     * label.
     */
    private int INT_PageType = 0;
    private int INT_AwardTypeLength = 0;
    /**
     * Starts as the argument value and is replaced by the server's CurrentSeason on every 200
     * season reply, so list requests after that use the server's season.
     */
    private String STR_SeasonType = null;
    private String STR_SeasonTitle = null;

    /**
     * The values go into the arguments Bundle, which Android keeps when it recreates the fragment,
     * so onActivityCreated reads them from there rather than from fields.
     */
    public static FragmentVoteList newInstance(int position, String SeasonType) {
        FragmentVoteList f = new FragmentVoteList();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putString(ARG_SEASON_TYPE, SeasonType);
        f.setArguments(b);

        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vote_list, null);
    }

    /**
     * Runs after onCreateView, so getView() returns the inflated layout. The adapter and both
     * NetworkError objects are set up before refreshItems starts a request, because the request
     * callbacks use them.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
        txtVoteListCurrentTime = (TextView)getView().findViewById(R.id.txtVoteListCurrentTime);
        txtVoteListSortType = (TextView)getView().findViewById(R.id.txtVoteListSortType);
        txtVoteListSort = (TextView)getView().findViewById(R.id.txtVoteListSort);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        ArrayYesterDayToTitle = new ArrayList<ListYesterDayToTitle>();
        listener = new Listener(getActivity());

        networkVoteList = new NetworkError(getActivity());
        networkVoteList.setNextReconnectListener(nextListener);

        networkCurrentSeasonList = new NetworkError(getActivity());
        networkCurrentSeasonList.setNextReconnectListener(nextCurrentSeasonListener);

        // Precondition: the fragment comes from newInstance, since getArguments() is dereferenced
        // without a check.
        INT_Position = getArguments().getInt(ARG_POSITION);
        STR_SeasonType = getArguments().getString(ARG_SEASON_TYPE);
        // First display uses sort index 1; the labels below and the first list request follow it.
        INT_PageType = 1;

        Log.d(TAG, "oncreate(). Position : " + INT_Position + ", SeasonType : " + STR_SeasonType);

        adapter = new AdapterVoteList(getActivity(), arrayVoteList, R.layout.adapter_cardview, STR_SeasonType, INT_Position);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        String[] SortTypeTitle = getResources().getStringArray(R.array.array_vote_tab_order_txt2);
        String[] SortTitle = getResources().getStringArray(R.array.array_vote_tab_order_txt);
        INT_AwardTypeLength = getResources().getStringArray(R.array.array_vote_tab).length;

        // The txt2 entry for the current sort is a format pattern filled with the season label
        // from FragmentVote.getSeasonString. The season may change after the season request, so
        // the labels are set again there.
        txtVoteListSortType.setText(String.format(SortTypeTitle[INT_PageType], FragmentVote.getSeasonString(getActivity(), STR_SeasonType)));
        txtVoteListSort.setText(SortTitle[INT_PageType]);

        // Only the season request starts here; the list request follows from its callback.
        refreshItems();

        recyclerView.setOnScrollListener(mScrollChangeListener);
        swipeRefreshLayout.setOnRefreshListener(mRefreshListener);
        txtVoteListSort.setOnClickListener(mClickListener);
    }

    View.OnClickListener mClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.txtVoteListSort){
                String[] SortTypeTitle = getResources().getStringArray(R.array.array_vote_tab_order_txt2);
                String[] SortTitle = getResources().getStringArray(R.array.array_vote_tab_order_txt);

                // Toggles by comparing the label now shown: with SortTitle[1] shown the index
                // becomes 0, with SortTitle[0] it becomes 1, and any other text leaves it
                // unchanged. From first display (index 1) one tap gives 0 and a second tap gives 1
                // again.
                if(txtVoteListSort.getText().equals(SortTitle[1])) INT_PageType = 0;
                else if(txtVoteListSort.getText().equals(SortTitle[0])) INT_PageType = 1;
                txtVoteListSortType.setText(String.format(SortTypeTitle[INT_PageType], FragmentVote.getSeasonString(getActivity(), STR_SeasonType)));
                txtVoteListSort.setText(SortTitle[INT_PageType]);

                // Goes through the season request again, whose success calls ConnectData with the
                // new INT_PageType.
                refreshItems();
            }
        }
    };

    /**
     * A reconnect from networkVoteList reruns only the list request with the current sort, not the
     * season request.
     */
    onNextDefinitionListener nextListener = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            ConnectData(INT_PageType);
        }
    };

    /**
     * Builds the request path from the Function_candidate pattern with the sort key, award key and
     * season, then sends a GET with an empty JSON body that reports back through
     * asyncExecuteListener. PageType must be a valid index into array_vote_tab_order, and
     * INT_Position into array_vote_tab_key.
     */
    private void ConnectData(int PageType) {
        INT_PageType = PageType;

        String[] VoteTypeArray = getResources().getStringArray(R.array.array_vote_tab_order);
        String[] VoteTypeArray_Key = getResources().getStringArray(R.array.array_vote_tab_key);

        String STR_VoteType = VoteTypeArray[PageType];
        String STR_VoteType_Key = VoteTypeArray_Key[INT_Position];
        Log.d(TAG, "sortType : " + STR_VoteType + ", awardType : " + STR_VoteType_Key);

        JSONObject jsonObject = new JSONObject();

        asyncVoteListThread = new AsyncThread(getActivity(), getString(R.string.Function_candidate, STR_VoteType, STR_VoteType_Key, STR_SeasonType), jsonObject, asyncExecuteListener, "GET");
        asyncVoteListThread.execute();
    }

    onAsyncExecuteListener asyncExecuteListener = new onAsyncExecuteListener() {
        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultData();
        }
    };

    /**
     * A 204 leaves the list empty and a 200 fills it. A -1 goes to NetworkError, and any other
     * code reads Data.code and Data.message for an alert. Every path that gets past the first
     * check ends in the finally block.
     */
    private void asyncResultData() {
        // An earlier request's callback finds the newest request still running and leaves the
        // list to that request's own callback.
        if (asyncVoteListThread != null && asyncVoteListThread.getThreadData() != null){
            // Clearing first means a 204, an error code or a parse failure leaves the list empty
            // when the adapter is notified.
            arrayVoteList.clear();
            Log.d(TAG, "asyncResultData jsonObject : " + asyncVoteListThread.getThreadData());

            try {
                JSONObject json = new JSONObject(asyncVoteListThread.getThreadData());
                int responseCode = json.getInt("ResponseCode");

                if(responseCode == 204){
                }else {
                    JSONObject Data = json.getJSONObject("Data");

                    if(responseCode == 200) {
                        String getData = Data.getString("data");
                        String getToday = Data.getString("today");
                        txtVoteListCurrentTime.setText(getString(R.string.txt_vote_current_date, getToday));

                        // "data" holds a JSON array encoded as a string, so it is parsed a second
                        // time; CandidateInfo below is handled the same way.
                        JSONArray jsonArrayData = new JSONArray(getData);

                        for (int d = 0; d < jsonArrayData.length(); d++) {
                            JSONObject jsonArrayObject = (JSONObject) jsonArrayData.get(d);
                            int candidateId = jsonArrayObject.getInt("CandidateID");
                            String awardtype = jsonArrayObject.getString("AwardType");
                            String votePercent = jsonArrayObject.getString("VotePercent");

                            JSONObject jsonCandidateInfo = new JSONObject(jsonArrayObject.getString("CandidateInfo"));
                            String getName = jsonCandidateInfo.getString("Name");
                            String getTitle = jsonCandidateInfo.getString("Title");

                            // d + 1 numbers entries by their order in the reply, starting at 1, so
                            // the third element gets 3.
                            arrayVoteList.add(new ArrayVoteList(candidateId, d + 1, INT_PageType, STR_SeasonType, awardtype, votePercent, getName, getTitle));
                        }
                    }else{
                        if(responseCode == -1){
                            // The return for other positions still runs the finally block, so
                            // their emptied list is shown and the spinner stops without a
                            // network-error prompt.
                            if(INT_Position == 0) networkVoteList.setNetworkErrorCode(responseCode);
                            else return;
                        }else{
                            int responseError = Data.getInt("code");
                            String responseMsg = Data.getString("message");

                            // -500 shows a fixed resource text instead of the server message.
                            if (responseError == -500) {
                                /** Custom Exception **/
                                AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_exception_error2), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
                                listener.setCustomAlert(AlertDialog);
                                if(!AlertDialog.isShowing()) AlertDialog.show();
                            } else if (responseError == -410) {
                                // -410 shows the server's HTML message as plain text; its OK
                                // button closes the dialog and then calls ActivityMyPage.logout.
                                AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), Utils.fromHtml(responseMsg).toString(), getString(R.string.btn_custom_alert_ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        AlertDialog.dismiss();
                                        ActivityMyPage.logout(getActivity());
                                    }
                                });
                                listener.setCustomAlert(AlertDialog);
                                if(!AlertDialog.isShowing()) AlertDialog.show();
                            } else {
                                AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), Utils.fromHtml(responseMsg).toString(), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
                                listener.setCustomAlert(AlertDialog);
                                if(!AlertDialog.isShowing()) AlertDialog.show();
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                Log.d(TAG, "JSONException : " + e.toString());
                // A reply that cannot be parsed is reported like a network failure, again only at
                // position 0.
                if(INT_Position == 0) networkVoteList.setNetworkErrorCode(-1);
            } finally {
                // Because it sits in finally, this runs after success, 204, error and parse
                // failure. new Handler() binds to the calling thread's Looper, so the adapter
                // refresh and the spinner stop run on a later pass of that thread's message loop.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        onItemsLoadComplete();
                    }
                });
            }
        }
    }

    /**
     * Sends a GET to the Function_current_season path with an empty JSON body;
     * asyncCurrentSeasonExecuteListener handles the reply.
     */
    private void ConnectDataCurrentSeason() {
        JSONObject jsonObject = new JSONObject();

        asyncCurrentSeasonThread = new AsyncThread(getActivity(), getString(R.string.Function_current_season), jsonObject, asyncCurrentSeasonExecuteListener, "GET");
        asyncCurrentSeasonThread.execute();
    }

    /**
     * A reconnect from networkCurrentSeasonList reruns the season request, which goes on to the
     * list request if it succeeds.
     */
    onNextDefinitionListener nextCurrentSeasonListener = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            ConnectDataCurrentSeason();
        }
    };

    onAsyncExecuteListener asyncCurrentSeasonExecuteListener = new onAsyncExecuteListener() {
        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultDataCurrentSeason();
        }
    };

    /**
     * On 200 the season, adapter, MainActivity and labels are updated and ConnectData follows,
     * leaving the spinner to the list callback. Other codes and parse failures stop the spinner
     * here.
     */
    private void asyncResultDataCurrentSeason() {
        if (asyncCurrentSeasonThread != null && asyncCurrentSeasonThread.getThreadData() != null){
            Log.d("nh", "asyncResultData2 jsonObject : " + asyncCurrentSeasonThread.getThreadData());

            try {
                JSONObject json = new JSONObject(asyncCurrentSeasonThread.getThreadData());
                int responseCode = json.getInt("ResponseCode");

                if(responseCode == 200){
                    JSONObject Data = json.getJSONObject("Data");

                    STR_SeasonType = Data.getString("CurrentSeason");

                    // Repacks the reply under new key names for MainActivity, taking ButtonTitle
                    // from the nested Button_Title object's Button_Title_Android. Any missing key
                    // throws a JSONException and lands in the catch below.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ButtonURL", Data.getString("Button_URL"));
                    jsonObject.put("IsShowButton", Data.getString("IsShow_Button"));
                    jsonObject.put("CurrentSeason", STR_SeasonType);
                    JSONObject jsonButtonTitle = Data.getJSONObject("Button_Title");
                    jsonObject.put("ButtonTitle", jsonButtonTitle.getString("Button_Title_Android"));
                    jsonObject.put("IsShowChargeButton", Data.getString("IsChargeShow_Button"));

                    // The adapter gets the new season before the list reloads. The cast on the
                    // next line requires the host activity to be a MainActivity.
                    adapter.setSeasonType(STR_SeasonType);
                    ((MainActivity)getActivity()).setSeasonInfo(jsonObject.toString());

                    String[] SortTypeTitle = getResources().getStringArray(R.array.array_vote_tab_order_txt2);
                    String[] SortTitle = getResources().getStringArray(R.array.array_vote_tab_order_txt);

                    txtVoteListSortType.setText(String.format(SortTypeTitle[INT_PageType], FragmentVote.getSeasonString(getActivity(), STR_SeasonType)));
                    txtVoteListSort.setText(SortTitle[INT_PageType]);

                    // Chaining the list request here means each one carries the season just
                    // received.
                    ConnectData(INT_PageType);
                }else{
                    // No list request follows, so a pull-to-refresh spinner stops here.
                    onItemsLoadComplete();
                    // Unlike list failures, a -1 season failure reaches NetworkError from every
                    // position.
                    if(responseCode == -1){
                        networkCurrentSeasonList.setNetworkErrorCode(responseCode);
                    }else{
                        JSONObject Data = json.getJSONObject("Data");
                        int responseError = Data.getInt("code");
                        String responseMsg = Data.getString("message");

                        if (responseError == -500) {
                            /** Custom Exception **/
                            AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_exception_error2), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
                            listener.setCustomAlert(AlertDialog);
                            if(!AlertDialog.isShowing()) AlertDialog.show();
                        } else if (responseError == -410) {
                            AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), Utils.fromHtml(responseMsg).toString(), getString(R.string.btn_custom_alert_ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AlertDialog.dismiss();
                                    ActivityMyPage.logout(getActivity());
                                }
                            });
                            listener.setCustomAlert(AlertDialog);
                            if(!AlertDialog.isShowing()) AlertDialog.show();
                        } else {
                            AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), Utils.fromHtml(responseMsg).toString(), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
                            listener.setCustomAlert(AlertDialog);
                            if(!AlertDialog.isShowing()) AlertDialog.show();
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed season reply is reported as code -1, so the reconnect listener
                // reruns the season request.
                onItemsLoadComplete();
                networkCurrentSeasonList.setNetworkErrorCode(-1);
            }
        }
    }

    /**
     * Static, so one listener serves every instance, and each setOnScrollingListener call replaces
     * it for all of them. onScrolled calls it directly, so it is expected to be set before the
     * list first scrolls.
     */
    private static onScrollingListener Scrolllistener;

    public static void setOnScrollingListener(onScrollingListener mListener) {
        Scrolllistener = mListener;
    }

    /**
     * Forwards the raw scroll deltas of each scroll event.
     */
    RecyclerView.OnScrollListener mScrollChangeListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            Scrolllistener.setOnScrollingListener(dx, dy);
        }
    };

    /**
     * A pull runs the full season-then-list refresh.
     */
    SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshItems();
        }
    };

    /**
     * Public entry point; the list request follows only from a successful season reply.
     */
    public void refreshItems() {// Load data, i.e. Web API call here
        ConnectDataCurrentSeason();
    }

    /**
     * Ends the pull-to-refresh animation; it is called from the list callback's finally block and
     * from the season failure paths.
     */
    private void onItemsLoadComplete() {
        swipeRefreshLayout.setRefreshing(false);
    }
}
