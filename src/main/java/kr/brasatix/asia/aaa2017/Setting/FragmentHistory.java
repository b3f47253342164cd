/*
 * Shows one tab of a history list. The tab index given to newInstance chooses the column header,
 * the adapter mode and the request key. onActivityCreated binds the views and calls ConnectData,
 * whose AsyncThread callback asyncResultData rebuilds the shared list, refreshes the RecyclerView,
 * stops the pull-to-refresh spinner and then calls ConnectDataMe to load the user's point total
 * into txtUserPoint. Server error codes become alert dialogs, while a -1 code or an unparsable
 * reply (for the list, on tab 0 only) goes to one of two NetworkError objects whose reconnect
 * listeners rerun the matching request.
 */
package kr.brasatix.asia.aaa2017.Setting;

import android.content.Context;
import android.os.Bundle;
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
import kr.brasatix.asia.aaa2017.Library.AlertListener;
import kr.brasatix.asia.aaa2017.Library.AsyncThread;
import kr.brasatix.asia.aaa2017.Library.CustomAlertDialog;
import kr.brasatix.asia.aaa2017.Library.Listener;
import kr.brasatix.asia.aaa2017.Library.NetworkError;
import kr.brasatix.asia.aaa2017.R;
import kr.brasatix.asia.aaa2017.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 내역 탭.
 */

public class FragmentHistory extends Fragment {

    private SwipeRefreshLayout swipeRefreshLayout = null;
    private RecyclerView recyclerView = null;
    private TextView txtColumn3 = null;
    private TextView txtUserPoint = null;
    private TextView txtIsNull = null;
    private TextView txtDetail = null;

    /**
     * Holds the dialog most recently built by either result handler, and each error branch
     * replaces it. The -410 click handlers read this field when clicked, so they dismiss whichever
     * dialog it holds at that moment.
     */
    private CustomAlertDialog AlertDialog = null;
    private Listener listener = null;

    /**
     * Each NetworkError is paired with its own reconnect listener in onActivityCreated:
     * networkHistoryList retries the list through nextListener, and networkMeError retries the
     * point request through nextMeListener.
     */
    private NetworkError networkHistoryList = null;
    private NetworkError networkMeError = null;
    /**
     * Kept as fields because the result handlers read the reply from them with getThreadData after
     * the request completes; a handler does nothing while its thread field is still null.
     */
    private AsyncThread asyncHistoryListThread = null;
    private AsyncThread asyncMeThread = null;

    /**
     * Replaced in onActivityCreated before the adapter is built, and the adapter receives that
     * same instance. asyncResultData therefore clears and fills it in place and then only calls
     * notifyDataSetChanged.
     */
    private List<ArrayHistoryList> arrayHistoryList = new ArrayList<>();
    private AdapterHistoryList adapter = null;

    /**
     * The tab index, copied from the arguments on every ConnectData call; the error branches of
     * asyncResultData test it so that list failures reach the retry handler only on tab 0.
     */
    private int position = 0;

    private static final String ARG_POSITION = "position";

    /**
     * Stores the tab index in the argument bundle rather than a field, so onActivityCreated and
     * ConnectData can reread it with getInt(ARG_POSITION), and the value survives when the
     * framework recreates the fragment from its arguments.
     */
    public static FragmentHistory newInstance(int position) {
        FragmentHistory fragmentHistory = new FragmentHistory();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragmentHistory.setArguments(args);
        return fragmentHistory;
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's own layout attributes are not resolved
        // against the container.
        return inflater.inflate(R.layout.fragment_history_list, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView works here because onCreateView has already returned the inflated layout by the
        // time onActivityCreated runs.
        swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
        txtColumn3 = (TextView) getView().findViewById(R.id.txtColumn3);
        txtUserPoint = (TextView) getView().findViewById(R.id.txtUserPoint);
        txtIsNull = (TextView) getView().findViewById(R.id.txtIsNull);
        txtDetail = (TextView)getView().findViewById(R.id.txtDetail);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        listener = new Listener(getActivity());

        networkHistoryList = new NetworkError(getActivity());
        networkHistoryList.setNextReconnectListener(nextListener);

        networkMeError = new NetworkError(getActivity());
        networkMeError.setNextReconnectListener(nextMeListener);

        // Tab 0 labels the third column as points, and every other index labels it as an amount;
        // the same index is passed to the adapter below.
        int tabPosition = getArguments().getInt(ARG_POSITION);
        if(tabPosition == 0){
            txtColumn3.setText(R.string.txt_history_point);
        }else{
            txtColumn3.setText(R.string.txt_history_amount);
        }

        arrayHistoryList = new ArrayList<>();
        adapter = new AdapterHistoryList(getActivity(), arrayHistoryList, tabPosition, R.layout.adapter_history);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        // The first load starts directly, without showing the spinner; the refresh listener
        // attached just after it covers later reloads.
        ConnectData();

        swipeRefreshLayout.setOnRefreshListener(mRefreshListener);
    }

    /**
     * Called through networkHistoryList to retry. It repeats the list request, which, once
     * processed, requests the point total again.
     */
    onNextDefinitionListener nextListener = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            ConnectData();
        }
    };

    /**
     * Retry path for networkMeError. It repeats only the point request and leaves the loaded list
     * as it is.
     */
    onNextDefinitionListener nextMeListener = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            ConnectDataMe();
        }
    };

    /**
     * Sends an empty JSON body with GET to the Function_me endpoint. On completion,
     * asyncExecuteMeListener passes the reply to asyncResultDataMe. Called after each processed
     * list reply and from nextMeListener.
     */
    private void ConnectDataMe(){
        // Server async connect
        JSONObject jsonObject = new JSONObject();

        asyncMeThread = new AsyncThread(getActivity(), getString(R.string.Function_me), jsonObject, asyncExecuteMeListener, "GET");
        asyncMeThread.execute();
    }

    onAsyncExecuteListener asyncExecuteMeListener = new onAsyncExecuteListener() {
        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultDataMe();
        }
    };

    private void ConnectData() {
        getContext().getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE);

        // Read again on each call so that position matches this fragment's tab when the error
        // branches check it.
        position = getArguments().getInt(ARG_POSITION);
        // The tab index picks the key from array_history_tab_key that is formatted into the
        // Function_history path; for example, position 1 uses the second key. An index past the
        // array's end throws ArrayIndexOutOfBoundsException here.
        String[] arrayDealType = getResources().getStringArray(R.array.array_history_tab_key);

        // Server async connect
        JSONObject jsonObject = new JSONObject();

        // Each call replaces asyncHistoryListThread, and asyncResultData reads the reply through
        // this field, so it always refers to the latest request started.
        asyncHistoryListThread = new AsyncThread(getActivity(), getString(R.string.Function_history, arrayDealType[position]), jsonObject, asyncExecuteListener, "GET");
        asyncHistoryListThread.execute();
    }

    onAsyncExecuteListener asyncExecuteListener = new onAsyncExecuteListener() {
        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultData();
        }
    };

    /**
     * Runs when the list request completes. The list is cleared first, so an error reply leaves it
     * empty once the adapter is notified; the early returns skip the notification, the spinner
     * stop and the point request.
     */
    private void asyncResultData() {
        // 이전 Array 초기화
        if (asyncHistoryListThread != null) {
            arrayHistoryList.clear();

            String jsonString = asyncHistoryListThread.getThreadData();
            Log.d("nh", "asyncResultData jsonObject : " + jsonString);

            try {

                JSONObject jObject = new JSONObject(jsonString);
                int ResponseCode = jObject.getInt("ResponseCode");
                JSONObject result = new JSONObject();
                JSONArray resultArray = new JSONArray();
                // Codes 200 and 204 carry Data as an array of entries, and any other code carries
                // Data as an object with message and, outside 401, code. A Data value of the wrong
                // shape throws JSONException and lands in the catch.
                if( ResponseCode == 200 || ResponseCode == 204 ) {
                    resultArray = jObject.getJSONArray("Data");
                }else{
                    result = jObject.getJSONObject("Data");
                }

                if (ResponseCode == 200 || ResponseCode == 204) {


                    // getString throws JSONException for a missing key, so every entry needs
                    // CreateDate, ProductName, Point, Count and CandidateInfo with Name and Title.
                    // Otherwise parsing stops at that entry, and the entries added before it stay
                    // in the list.
                    for(int i=0; i< resultArray.length(); ++i) {
                        JSONObject temp_data = (JSONObject) resultArray.get(i);
                        String createDate = temp_data.getString("CreateDate");
                        String productName = temp_data.getString("ProductName");
                        String point =  temp_data.getString("Point");
                        temp_data.getString("Count");
                        // CandidateInfo is read as a string and parsed again, which accepts either
                        // a nested object (getString returns its JSON text) or a string that
                        // contains JSON.
                        JSONObject candidate_info = new JSONObject(temp_data.getString("CandidateInfo"));
                        String Name = candidate_info.getString("Name");

                        candidate_info.getString("Title");

                        // getString returns a JSON null as the text "null", so this test covers it
                        // along with the empty string. For example, ProductName "null" with Name
                        // "A" gives the row label "A", while ProductName "Gift" gives "Gift".
                        if(productName !=null && !"".equals(productName) && productName.toLowerCase().equals("null") == false) {
                            arrayHistoryList.add(new ArrayHistoryList(productName, createDate, point));
                        }else {
                            arrayHistoryList.add(new ArrayHistoryList(Name, createDate, point));
                        }
                    }



                    // The placeholder depends on the reply length rather than on the rows added;
                    // the two match here because every entry adds one row.
                    if(resultArray.length() < 1){
                        txtIsNull.setVisibility(View.VISIBLE);
                    }else{
                        txtIsNull.setVisibility(View.GONE);
                    }

                }else{

                    // Code -1 goes to the retry handler only on tab 0. On other tabs it falls
                    // through to the update and point request below, with the list already
                    // cleared.
                    if (ResponseCode == -1) {
                        if (position == 0){
                            networkHistoryList.setNetworkErrorCode(ResponseCode);
                            return;
                        }
                    } else if(ResponseCode == 401){
                        String message = result.getString("message");
                        AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), Utils.fromHtml(message).toString()
                                , getString(R.string.btn_custom_alert_ok), getString(R.string.btn_custom_alert_cancel));
                        AlertDialog.setClickEventListener(AlertListener.mLoginClickListener(getActivity(), AlertDialog),
                                AlertListener.mOKClickListener(getActivity(), AlertDialog));

                        if(!AlertDialog.isShowing()){
                            AlertDialog.show();
                        }
                    } else {

                        // Other codes read code and message from Data. -500 shows a fixed
                        // exception message instead of the server's text, and any code other than
                        // -500 and -410 shows the server message converted from HTML to plain
                        // text.
                        int code = result.getInt("code");
                        String message = result.getString("message");

                        if (code == -500) {
                            AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title),
                                 getString(R.string.txt_custom_alert_contents_exception_error2), getString(R.string.btn_custom_alert_ok),
                                    listener.mOKClickListener);
                            listener.setCustomAlert(AlertDialog);
                            if(!AlertDialog.isShowing()){
                                AlertDialog.show();
                            }
                        } else if (code == -410) {
                            // -410 forces a logout: the OK handler dismisses the dialog, logs out
                            // through ActivityMyPage.logout and finishes the host activity. The
                            // method then returns, so no list update or point request follows.
                            AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), Utils.fromHtml(message).toString(), getString(R.string.btn_custom_alert_ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AlertDialog.dismiss();

                                    // 강제 로그아웃 처리
                                    ActivityMyPage.logout(getActivity());

                                    getActivity().finish();
                                }
                            });
                            listener.setCustomAlert(AlertDialog);
                            if(!AlertDialog.isShowing()){
                                AlertDialog.show();
                            }
                            return;
                        } else {
                            AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), Utils.fromHtml(message).toString()
                                    , getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
                            listener.setCustomAlert(AlertDialog);
                            if(!AlertDialog.isShowing()){
                                AlertDialog.show();
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                Log.d("nh", "JSONException : " + e.toString());

                // A parse failure counts as a network error (-1) only on tab 0. Other tabs fall
                // through and show whatever entries were added before the failure.
                if (position == 0) {
                    networkHistoryList.setNetworkErrorCode(-1);
                    return;
                }
            }

            // Reached after a success, a 401, a -500 or other coded error, and, on tabs other than
            // 0, after -1 or a parse failure. Each of these paths also requests the point total.
            adapter.notifyDataSetChanged();
            onItemsLoadComplete();
            ConnectDataMe();
        }
    }

    /**
     * Runs when the point request completes. Data is read as an object before the code is checked,
     * so a reply without an object Data goes to the catch and is reported to networkMeError as -1
     * on any tab.
     */
    private void asyncResultDataMe() {
        if (asyncMeThread != null) {

            String jsonString = asyncMeThread.getThreadData();
            Log.d("nh", "asyncResultDataMe jsonObject : " + jsonString);

            try {

                JSONObject jObject = new JSONObject(jsonString);
                int ResponseCode = jObject.getInt("ResponseCode");
                JSONObject result = jObject.getJSONObject("Data");

                // On success, the Point value is written into txtUserPoint through the
                // txt_my_point format, parsed as HTML.
                if (ResponseCode == 200) {
                    String point = result.getString("Point");

                    txtUserPoint.setText(Utils.fromHtml(getString(R.string.txt_my_point, point)));

                    return;
                }else{

                    // Unlike the list handler, this sends -1 to the retry handler whatever the
                    // tab.
                    if (ResponseCode == -1) {
                        networkMeError.setNetworkErrorCode(ResponseCode);
                        return;
                    }

                    if(ResponseCode == 401){
                        String message = result.getString("message");
                        AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), Utils.fromHtml(message).toString()
                                , getString(R.string.btn_custom_alert_ok), getString(R.string.btn_custom_alert_cancel));
                        AlertDialog.setClickEventListener(AlertListener.mLoginClickListener(getActivity(), AlertDialog),
                                AlertListener.mOKClickListener(getActivity(), AlertDialog));

                        if(!AlertDialog.isShowing()){
                            AlertDialog.show();
                        }
                        return;
                    }

                    // Same code handling as the list handler; nothing runs after this block, so
                    // the -410 branch needs no explicit return here.
                    int code = result.getInt("code");
                    String message = result.getString("message");

                    if (code == -500) {
                        AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title),
                             getString(R.string.txt_custom_alert_contents_exception_error2), getString(R.string.btn_custom_alert_ok),
                                listener.mOKClickListener);
                        listener.setCustomAlert(AlertDialog);
                        if(!AlertDialog.isShowing()){
                            AlertDialog.show();
                        }
                    } else if (code == -410) {
                        AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), Utils.fromHtml(message).toString(), getString(R.string.btn_custom_alert_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AlertDialog.dismiss();

                                // 강제 로그아웃 처리
                                ActivityMyPage.logout(getActivity());

                                getActivity().finish();
                            }
                        });
                        listener.setCustomAlert(AlertDialog);
                        if(!AlertDialog.isShowing()){
                            AlertDialog.show();
                        }
                    } else {
                        AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), Utils.fromHtml(message).toString()
                                , getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
                        listener.setCustomAlert(AlertDialog);
                        if(!AlertDialog.isShowing()){
                            AlertDialog.show();
                        }
                    }
                }

            } catch (JSONException e) {
                Log.d("nh", "JSONException : " + e.toString());

                networkMeError.setNetworkErrorCode(-1);
            }
        }
    }

    /**
     * A pull gesture reruns ConnectData, which clears and reloads the list and then the point
     * total.
     */
    SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshItems();
        }
    };

    private void refreshItems() {
        ConnectData();
    }

    /**
     * Called only when a list reply reaches the update step; paths that return early leave the
     * spinner in whatever state it was in.
     */
    private void onItemsLoadComplete() {
        swipeRefreshLayout.setRefreshing(false);
    }
}
