/*
 * Shows the free-charge screen: a two-column grid of charge buttons chosen by server flags, the
 * user's point total, and a Tapjoy offerwall behind the bonus button. onResume drives loading.
 * When an access token is stored it fetches the profile and then the button flags; otherwise it
 * fetches only the flags. The flag response rebuilds arrGridButton, resizes the grid and attaches
 * the adapter, and a tap then passes login, user-code and phone-authentication checks before
 * acting on the button's type. The AlertDialog field, one progress spinner and offerwallPlacement
 * are shared and overwritten across these callbacks. All of this relies on onActivityCreated
 * having built pref, progress and the network helpers before onResume runs.
 */
package kr.brasatix.asia.aaa2017.Charge;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.TJSetUserIDListener;
import com.tapjoy.Tapjoy;
import com.tapjoy.TapjoyUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

import kr.brasatix.asia.aaa2017.ActivityWebBrowser;
import kr.brasatix.asia.aaa2017.Event.ActivityWebEvent;
import kr.brasatix.asia.aaa2017.Interface.onAsyncExecuteListener;
import kr.brasatix.asia.aaa2017.Interface.onNextDefinitionListener;
import kr.brasatix.asia.aaa2017.Library.AlertListener;
import kr.brasatix.asia.aaa2017.Library.AsyncThread;
import kr.brasatix.asia.aaa2017.Library.CustomAlertDialog;
import kr.brasatix.asia.aaa2017.Library.CustomProgress;
import kr.brasatix.asia.aaa2017.Library.Language;
import kr.brasatix.asia.aaa2017.Library.Listener;
import kr.brasatix.asia.aaa2017.Library.NetworkError;
import kr.brasatix.asia.aaa2017.MainActivity;
import kr.brasatix.asia.aaa2017.R;
import kr.brasatix.asia.aaa2017.Setting.ActivityMyPage;
import kr.brasatix.asia.aaa2017.Setting.ActivityWeb;
import kr.brasatix.asia.aaa2017.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come from newInstance, which stores a position argument; views, helpers and the Tapjoy
 * session are set up in onActivityCreated, not in a constructor.
 */
public class FragmentChargeFree extends Fragment {
    //////////////////////////////////////////////////////////////////////////////////////////////////
    // 변수
    private final static String ARG_POSITION = "position";

    // Tap Joy 플레이스먼트 이름
    private final static String TAPJOY_PLACEMENT_NAME = "ShowReward";

    // Permission
    private final static int MY_PERMISSION_REQUEST_READ_PHONE_STATE = 1;

    // 공짜 충전 버튼 타입
    private final static int FREE_TYPE_SPECIAL = 1;         // 스페셜 무료 충전
    /**
     * Along with FREE_TYPE_SPECIAL, these codes are stored as iType in each GridButtonColumn and
     * read back by the switch in mItemClickListener, so each value must stay distinct; a column
     * whose type matches no case does nothing when tapped.
     */
    private final static int FREE_TYPE_ATTENDANCE = 2;      // 출석 무료 충전
    private final static int FREE_TYPE_BONUS = 3;           // 보너스 무료 충전
    private final static int FREE_TYPE_FANDOM = 4;          // 팬덤 무료 충전
    private final static int FREE_TYPE_OK_CASHBAG = 5;      // OK 캐쉬백 무료 충전
    private final static int FREE_TYPE_SIMPLE = 6;          // 심플 무료 충전
    private final static int FREE_TYPE_MISSION = 7;         // 미션 무료 충전
    private final static int FREE_TYPE_INAPP = 8;           // 인앱 결재 충전
    private final static int FREE_TYPE_CARD_POINT = 9;      // 카드 포인트 무료 충전
    private final static int FREE_TYPE_FAN_POINT = 10;      // FAN_POINT 무료 충전

    // 변수
    private CustomAlertDialog AlertDialog = null;
    /**
     * One spinner serves both the Tapjoy connect started in onActivityCreated and the bonus
     * button; several Tapjoy callbacks call setEndProgress, so whichever of them fires first hides
     * it.
     */
    private CustomProgress progress = null;
    /**
     * Created in onActivityCreated; some alerts are registered with it through setCustomAlert, and
     * its mOKClickListener is the OK handler of the attendance country alert.
     */
    private Listener listener = null;
    /**
     * Kept as fields because the matching result method reads getThreadData from this same
     * instance; each Connect call replaces it with a new thread.
     */
    private AsyncThread asyncShowFreeButtonThread = null;
    private AsyncThread asyncMeThread = null;
    /**
     * Each NetworkError is given its own reconnect listener, so a retry from the button request
     * reruns ConnectShowFreeButtonData and a retry from the profile request reruns ConnectMeData.
     */
    private NetworkError networkShowFreeButton = null;
    private NetworkError networkMe = null;
    /**
     * Opened in onActivityCreated under the settings name; every read in this class falls back to
     * an empty string when a key is absent.
     */
    private SharedPreferences pref = null;

    private GridView gridButton;
    private AdapterGridButton adapterGridButton;
    private TextView txtChargePoint = null;
    /**
     * Grid positions follow the order of this list, so the position passed to onItemClick indexes
     * it directly; it is cleared and refilled on each successful flag response.
     */
    private ArrayList<AdapterGridButton.GridButtonColumn> arrGridButton;

    /**
     * Play Services check result.
     */
    private int connectionResult = ConnectionResult.SUCCESS;
    /**
     * Boxed and null until onActivityCreated sets it to false for Korean language or
     * checkPermission runs; it is read only inside the Korean-language branches of the click
     * handler, where it has already been set.
     */
    private Boolean isPermissionApproval;

    /**
     * Replaced on connect success, on dismiss in the start listener, on user-ID success and in
     * callShowOffers; mTJPlacementListener.onContentReady calls showContent on whichever instance
     * is current at that moment.
     */
    private TJPlacement offerwallPlacement;

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // 리스너
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        // Checks run in a fixed order, and each failure ends the tap with an alert. The access
        // token must be non-empty, the user code exactly five characters, and the phone-auth flag
        // equal to "Y". Only after all three pass is the tapped column's iType dispatched.
        @Override
        public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
            // 선호세팅값 설정 값들을 가져온다.
            String accessToken = pref.getString( getActivity().getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");
            String isPhoneAuth = pref.getString( getActivity().getString( R.string.SHARED_PREFERENCES_SETTING_IS_PHONE_NUMBER_AUTH ), "");
            String userCode = pref.getString( getActivity().getString( R.string.SHARED_PREFERENCES_SETTING_USER_CODE ), "");
            String countryCode = pref.getString( getActivity().getString( R.string.SHARED_PREFERENCES_SETTING_PHONE_NUMBER_COUNTRY ), "");

            // An absent token reads as "" through the preference default, so a logged-out user
            // gets the alert whose first button is the login handler.
            if( "".equals( accessToken ) )
            {
                AlertDialog = new CustomAlertDialog( getActivity(), getString( R.string.txt_custom_alert_title ), getString( R.string.txt_custom_alert_login ),
                        getString( R.string.btn_custom_alert_ok ), getString( R.string.btn_custom_alert_cancel ) );
                AlertDialog.setClickEventListener( AlertListener.mLoginClickListener( getActivity(), AlertDialog ), AlertListener.mOKClickListener( getActivity(), AlertDialog ) );

                if( !AlertDialog.isShowing() ) AlertDialog.show();
            }
            else
            {
                // Any length other than five counts as missing user information, for example ""
                // when the key was never stored, or "1234".
                if( userCode.length() != 5 )
                {
                    AlertDialog = new CustomAlertDialog( getActivity(), getString( R.string.txt_custom_alert_title ), getString( R.string.txt_custom_alert_need_user_info ), getString( R.string.btn_custom_alert_ok ), new View.OnClickListener() {
                        // Dismisses the alert, then moves MainActivity's tab host to index 4; the
                        // cast assumes this fragment sits in a parent fragment whose activity is a
                        // MainActivity.
                        @Override
                        public void onClick(View v) {
                            AlertDialog.dismiss();
                            ((MainActivity) FragmentChargeFree.this.getParentFragment().getActivity()).tabHost.setCurrentTab( 4 );
                        }
                    } );
                    AlertDialog.setCancelable(false);
                    listener.setCustomAlert(AlertDialog);
                    if( !AlertDialog.isShowing() ) AlertDialog.show();
                }
                else
                {
                    // The phone-auth flag is compared case-sensitively, so "y" fails here, unlike
                    // the server button flags, which are uppercased before comparing.
                    if( !"Y".equals( isPhoneAuth) )
                    {
                        AlertDialog = new CustomAlertDialog( getActivity(), getString( R.string.txt_custom_alert_title ),
                                                             getString( R.string.txt_custom_alert_phone_auth ),
                                                             getString( R.string.btn_custom_alert_ok ), getString( R.string.btn_custom_alert_cancel ) );
                        AlertDialog.setClickEventListener( AlertListener.mPhoneAuthClickListener( getActivity(), AlertDialog ), AlertListener.mOKClickListener( getActivity(), AlertDialog ) );
                        if( !AlertDialog.isShowing() ) AlertDialog.show();
                    }
                    else
                    {
                        // 버튼 타입별 처리
                        switch( arrGridButton.get( position ).iType )
                        {
                            // The Korean check goes through Language.getLanguage, while the
                            // Chinese check reads Locale.getDefault. For Korean, the branch reacts
                            // when READ_PHONE_STATE has not been granted; for a default locale
                            // containing ZH_CN, the free-charge list activity opens.
                            case FREE_TYPE_SIMPLE:
                                if( Language.getLanguage( getActivity() ).toUpperCase().equals( "KO" ) || Language.getLanguage( getActivity() ).toUpperCase().equals( "KO_KR" ) ) {
                                    // PERMISSION_READ_PHONE_STATE
                                    if( !isPermissionApproval ) {
                                        // The toast comes first, then checkPermission resets the
                                        // flag to false and, on API 23 and above, asks again; the
                                        // grant is reported later in onRequestPermissionsResult,
                                        // not during this tap.
                                        Toast.makeText( getContext(), R.string.txt_custom_alert_denied_read_phone_permission, Toast.LENGTH_SHORT ).show();
                                        checkPermission();
                                    }
                                }
                                else if( Locale.getDefault().toString().toUpperCase().contains( "ZH_CN" ) ) {
                                    Intent intent = new Intent( getActivity(), ActivityFreeChargeList.class );
                                    startActivity( intent );
                                }

                                break;
                            // Same Korean permission check as the simple button, without the
                            // Chinese-locale branch.
                            case FREE_TYPE_SPECIAL:
                                if( Language.getLanguage( getActivity() ).toUpperCase().equals( "KO" ) || Language.getLanguage( getActivity() ).toUpperCase().equals( "KO_KR" ) ) {
                                    // PERMISSION_READ_PHONE_STATE
                                    if( !isPermissionApproval ) {
                                        Toast.makeText( getContext(), R.string.txt_custom_alert_denied_read_phone_permission, Toast.LENGTH_SHORT ).show();
                                        checkPermission();
                                    }
                                }

                                break;
                            // The stored phone country must equal "82"; otherwise an alert is
                            // shown and the method returns before the permission check.
                            case FREE_TYPE_ATTENDANCE:
                                // START = 출석 무료 충전 = END
                                if( !"82".equals( countryCode ) )
                                {
                                    AlertDialog = new CustomAlertDialog( getActivity(), getString( R.string.txt_custom_alert_title ), getString( R.string.txt_custom_alert_not_korea_language ), getString( R.string.btn_custom_alert_ok ),
                                            listener.mOKClickListener );
                                    listener.setCustomAlert( AlertDialog );
                                    if( !AlertDialog.isShowing() ) AlertDialog.show();

                                    return;
                                }

                                if( Language.getLanguage( getActivity() ).toUpperCase().equals( "KO" ) || Language.getLanguage( getActivity() ).toUpperCase().equals( "KO_KR" ) ) {
                                    // PERMISSION_READ_PHONE_STATE
                                    if( !isPermissionApproval ) {
                                        Toast.makeText( getContext(), R.string.txt_custom_alert_denied_read_phone_permission, Toast.LENGTH_SHORT ).show();
                                        checkPermission();
                                    }
                                }

                                break;
                            case FREE_TYPE_BONUS:
                                // bonus
                                progress.setStartProgress();
                                // The progress started just above is ended by the placement or
                                // video callbacks when content is ready, shown, missing, or fails.
                                callShowOffers();
                                break;
                            // Fandom, OK Cashbag and card point each open ActivityWeb with the
                            // same two extras, a "URL" string resource and the charge title; only
                            // the URL resource differs.
                            case FREE_TYPE_FANDOM:
                                // fandom
                                Intent intentFandom = new Intent( getActivity(), ActivityWeb.class );
                                intentFandom.putExtra( "URL", getString( R.string.Webview_FandomCharge ) );
                                intentFandom.putExtra( "Title", getString( R.string.activity_title_charge ) );
                                startActivity( intentFandom );
                                break;
                            case FREE_TYPE_OK_CASHBAG:
                                // OK CASHBAG
                                Intent intentOkCashBag = new Intent( getActivity(), ActivityWeb.class );
                                intentOkCashBag.putExtra( "URL", getString( R.string.Webview_OkCashbackCharge ) );
                                intentOkCashBag.putExtra( "Title", getString( R.string.activity_title_charge ) );
                                startActivity( intentOkCashBag );
                                break;
                            // Mission uses ActivityWebEvent rather than ActivityWeb but passes the
                            // same "URL" and "Title" extras.
                            case FREE_TYPE_MISSION:
                                // MISSION
                                Intent intentMission = new Intent( getActivity(), ActivityWebEvent.class );
                                intentMission.putExtra( "URL", getString( R.string.Webview_MissionCharge ) );
                                intentMission.putExtra( "Title", getString( R.string.activity_title_charge ) );
                                startActivity( intentMission );
                                break;
                            // In-app and fan point start their own activities with no extras.
                            case FREE_TYPE_INAPP:
                                // IN APP
                                Intent intentCharge = new Intent( getActivity(), ActivityChargePay.class );
                                startActivity( intentCharge );
                                break;
                            case FREE_TYPE_CARD_POINT:
                                // CARD_POINT
                                Intent intentCardPoint = new Intent( getActivity(), ActivityWeb.class );
                                intentCardPoint.putExtra( "URL", getString( R.string.Webview_CardPointCharge ) );
                                intentCardPoint.putExtra( "Title", getString( R.string.activity_title_charge ) );
                                startActivity( intentCardPoint );
                                break;
                            case FREE_TYPE_FAN_POINT:
                                // FAN_POINT
                                Intent intentFanPoint = new Intent( getActivity(), ActivityFanPointCharge.class );
                                startActivity( intentFanPoint );
                                break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Only the bottom banner is registered with this listener in onActivityCreated; the id check
     * keeps any other view from opening the home page.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 하단 배너 버튼 리스너
            if (v.getId() == R.id.btnBanner) {
                Intent intent = new Intent( getActivity(), ActivityWebBrowser.class );
                intent.putExtra( "URL", getString( R.string.Webview_Home ) );
                intent.putExtra("Title", getString( R.string.activity_title_home ) );
                startActivity( intent );
            }
        }
    };

    // Tap Joy용 리스너
    TJSetUserIDListener mTJSetUserIDListener = new TJSetUserIDListener() {
        // Both callbacks post their work through TapjoyUtil.runOnMainThread before touching the
        // placement or showing a Toast.
        @Override public void onSetUserIDSuccess() {
            TapjoyUtil.runOnMainThread(new Runnable() {
                @Override public void run() {
                    // The new placement uses mTJPlacementListener, whose onContentReady calls
                    // showContent, so a successful user-ID change leads to the offerwall opening
                    // once it has loaded.
                    offerwallPlacement = Tapjoy.getPlacement(TAPJOY_PLACEMENT_NAME, mTJPlacementListener);
                    offerwallPlacement.setVideoListener(mTJPlacementVideoListener);
                    offerwallPlacement.requestContent();
                }
            });
        }

        @Override public void onSetUserIDFailure(final String error) {
            TapjoyUtil.runOnMainThread(new Runnable() {
                @Override public void run() {
                    // The failure text from Tapjoy is shown as is.
                    Toast.makeText( getActivity(), error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    // Listen for Tapjoy connection notifications
    TJConnectListener mTJConnectListener = new TJConnectListener() {
        // Ends the spinner started in onActivityCreated and preloads the placement with
        // mTJPlacementStartListener, which never calls showContent. The earned-currency listener
        // is registered only after a successful connect.
        @Override public void onConnectSuccess() {
            Log.d("nh", "onConnectSuccess");
            progress.setEndProgress();

            offerwallPlacement = Tapjoy.getPlacement(TAPJOY_PLACEMENT_NAME, mTJPlacementStartListener);
            offerwallPlacement.setVideoListener(mTJPlacementVideoListener);
            offerwallPlacement.requestContent();

            Tapjoy.setEarnedCurrencyListener(mTJEarnedCurrencyListener);
        }

        // Only the spinner is ended; offerwallPlacement is left as it was, and a later bonus tap
        // creates its own placement in callShowOffers.
        @Override public void onConnectFailure() {
            Log.d("nh", "onConnectFailure");
            progress.setEndProgress();
        }
    };

    /**
     * Listener for the preload after connect: it logs, ends the spinner on ready or show, and does
     * not open content by itself.
     */
    TJPlacementListener mTJPlacementStartListener = new TJPlacementListener() {
        @Override public void onRequestSuccess(TJPlacement placement) {
            Log.d("nh", "Tapjoy on request success, contentAvailable: " + placement.isContentAvailable());
        }

        @Override public void onRequestFailure(TJPlacement placement, TJError error) {
            Log.d("nh", "Tapjoy send event " + placement.getName() + " failed with error: " + error.message);
        }

        @Override public void onContentReady(TJPlacement placement) {
            Log.d("nh", "onContentReady for placement " + placement.getName());
            progress.setEndProgress();
        }

        @Override public void onContentShow(TJPlacement placement) {
            Log.d("nh", "onContentShow for placement " + placement.getName());
            progress.setEndProgress();
        }

        // After dismissal the balance is requested and offerwallPlacement is swapped for one on
        // mTJPlacementListener with a new request, so content that becomes ready after this goes
        // through showContent.
        @Override public void onContentDismiss(TJPlacement placement) {
            Log.d("nh", "onContentDismiss for placement " + placement.getName());
            Tapjoy.getCurrencyBalance( mTJGetCurrencyBalanceListener );

            offerwallPlacement = Tapjoy.getPlacement(TAPJOY_PLACEMENT_NAME, mTJPlacementListener);
            offerwallPlacement.setVideoListener(mTJPlacementVideoListener);
            offerwallPlacement.requestContent();

        }

        @Override public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) { }

        @Override public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) { }
    };

    /**
     * Listener for placements that should open: requested by callShowOffers, by user-ID success
     * and after a preload is dismissed.
     */
    TJPlacementListener mTJPlacementListener = new TJPlacementListener() {
        @Override public void onRequestSuccess(TJPlacement placement) {
            Log.d("nh", "onRequestSuccess for placement " + placement.getName());

            // A successful request with no content ends the spinner here, because there is nothing
            // for this listener to show.
            if(!placement.isContentAvailable()) {
                Log.d("nh", "No Offerwall content available");
                progress.setEndProgress();
            }
        }

        @Override public void onRequestFailure(TJPlacement placement, TJError error) {
            Log.d("nh", "Offerwall error: " + error.message);
            progress.setEndProgress();
        }

        // Ends the spinner and opens the content at once. showContent is called on the field
        // rather than the placement argument, so it acts on whichever placement was stored last.
        @Override public void onContentReady(TJPlacement placement) {
            Log.d("nh", "onContentReady for placement " + placement.getName());
            progress.setEndProgress();

            offerwallPlacement.showContent();
        }

        @Override public void onContentShow(TJPlacement placement) {
            Log.d("nh", "onContentShow for placement " + placement.getName());

            progress.setEndProgress();
        }

        @Override public void onContentDismiss(TJPlacement placement) {
            Log.d("nh", "onContentDismiss for placement " + placement.getName());

            // Orientation is forced back to portrait only if the screen is still in landscape when
            // the offerwall closes.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        @Override public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) { }

        @Override public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) { }
    };

    /**
     * Attached to every placement created in this class, whichever placement listener that
     * placement uses.
     */
    TJPlacementVideoListener mTJPlacementVideoListener = new TJPlacementVideoListener() {
        @Override public void onVideoStart(TJPlacement placement) {
            Log.i("nh", "Video has started has started for: " + placement.getName());
        }

        @Override public void onVideoError(TJPlacement placement, String errorMessage) {
            Log.i("nh", "Video error: " + errorMessage + " for " + placement.getName());
            // A video error also ends the spinner, alongside the placement callbacks that end it.
            progress.setEndProgress();
        }

        @Override public void onVideoComplete(TJPlacement placement) {
            Log.i("nh", "Video has completed for: " + placement.getName());
            // The balance result only reaches mTJGetCurrencyBalanceListener, which logs it.
            Tapjoy.getCurrencyBalance( mTJGetCurrencyBalanceListener );
        }
    };

    /**
     * Registered on connect success; it only logs the earned amount.
     */
    TJEarnedCurrencyListener mTJEarnedCurrencyListener = new TJEarnedCurrencyListener() {
        @Override public void onEarnedCurrency(String currencyName, int amount) {
            Log.d("nh", "You've just earned " + amount + " " + currencyName);
        }
    };

    /**
     * Both responses are only logged. The on-screen point text comes from the server profile in
     * asyncResultData, or is "0" when logged out.
     */
    TJGetCurrencyBalanceListener mTJGetCurrencyBalanceListener = new TJGetCurrencyBalanceListener() {
        @Override public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
            Log.i("nh", "onGetCurrencyBalanceResponse currencyName: " + currencyName + ", balance: " + balance);
        }

        @Override public void onGetCurrencyBalanceResponseFailure(String error) {
            Log.i("nh", "onGetCurrencyBalanceResponseFailure currencyName: " + error );
        }
    };

    // 네트워크 에러시 다시 연결
    onNextDefinitionListener nextShowFreeButtonListener = new onNextDefinitionListener() {
        // Registered on networkShowFreeButton; when called, it repeats the button-flag request.
        @Override
        public void setReconnectNextListener() {
            ConnectShowFreeButtonData();
        }
    };

    /**
     * Given to the AsyncThread in ConnectShowFreeButtonData; the result method reads the thread
     * through the field, which is assigned before execute() starts it.
     */
    onAsyncExecuteListener asyncShowFreeButtonExecuteListener = new onAsyncExecuteListener() {
        @Override
        public void setOnAsyncExecuteListener() {
            asyncShowFreeButtonResultData();

        }
    };

    // 네트워크 에러시 다시 연결
    onNextDefinitionListener nextMeListener = new onNextDefinitionListener() {
        // Registered on networkMe; when called, it repeats the profile request, and a success
        // there again chains into the button-flag request.
        @Override
        public void setReconnectNextListener() {
            ConnectMeData();
        }
    };

    /**
     * Given to the AsyncThread in ConnectMeData; asyncResultData reads the response through the
     * asyncMeThread field.
     */
    onAsyncExecuteListener asyncMeExecuteListener = new onAsyncExecuteListener() {
        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultData();
        }
    };

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // 생성자

    public static FragmentChargeFree newInstance( int position ) {
        // Stores the position under ARG_POSITION in the arguments bundle, which Android keeps when
        // it re-creates the fragment.
        FragmentChargeFree fragment = new FragmentChargeFree();

        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);

        return fragment;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // 오버라이드

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's root layout attributes are not resolved
        // against the container.
        return inflater.inflate( R.layout.fragment_charge_free, null );
    }

    /**
     * View lookups happen here because getView() is available after onCreateView. pref, progress,
     * listener and the NetworkError objects created here are used by onResume and the callbacks,
     * and the fragment lifecycle runs this method before onResume.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        txtChargePoint = (TextView) getView().findViewById( R.id.txtChargePoint );

        gridButton = (GridView) getView().findViewById( R.id.gridButton );
        gridButton.setOnItemClickListener( mItemClickListener );

        // The adapter wraps the still-empty list but is not attached to the grid until a
        // successful flag response.
        arrGridButton = new ArrayList<>();
        adapterGridButton = new AdapterGridButton( getActivity(), arrGridButton );

        // 하단 배너 클릭 이벤트 설정
        getView().findViewById(R.id.btnBanner).setOnClickListener( mClickListener );

        // Progress 생성
        progress = new CustomProgress(getActivity());

        // 리스너 생성
        listener = new Listener( getActivity() );

        // 선호세팅 생성
        pref = getActivity().getSharedPreferences( getString( R.string.SHARED_PREFERENCES_SETTING), Activity.MODE_PRIVATE);

        // 네트워크 에러 생성
        networkMe = new NetworkError(getActivity());
        networkMe.setNextReconnectListener( nextMeListener );

        networkShowFreeButton = new NetworkError(getActivity());
        networkShowFreeButton.setNextReconnectListener( nextShowFreeButtonListener );

        // Reset to SUCCESS so that outside Korean the Play Services test on those three buttons
        // always passes.
        connectionResult = ConnectionResult.SUCCESS;

        // Read Phone Permission
        if( Language.getLanguage( getActivity() ).toUpperCase().equals( "KO" ) || Language.getLanguage( getActivity() ).toUpperCase().equals( "KO_KR" ) ) {
            // PERMISSION_READ_PHONE_STATE
            isPermissionApproval = false;
            // The permission result comes back through onRequestPermissionsResult.
            // isGooglePlayServicesAvailable gives a ConnectionResult code that the flag response
            // compares with SUCCESS.
            checkPermission();

            connectionResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        }

        // TJ 연동
        progress.setStartProgress();
        // The spinner just started is ended in mTJConnectListener on success or failure; the
        // connect flags turn on Tapjoy logging.
        Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
        connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");

        // The GCM sender id and the SDK key come from string resources and are set before connect
        // is called.
        Tapjoy.setGcmSender( getString( R.string.google_cloud_message_key ) );

        // Connect returns right away; the outcome arrives later in mTJConnectListener.
        Tapjoy.connect(getActivity(), getString( R.string.tap_joy_key ), connectFlags, mTJConnectListener );

        // Debug mode and user level are set after connect has been started.
        Tapjoy.setDebugEnabled(false);
        Tapjoy.setUserLevel(1);
    }

    @Override
    public void onResume() {
        super.onResume();

        String accessToken = pref.getString( getActivity().getString( R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");

        // With a token, ConnectMeData runs first and its success calls ConnectShowFreeButtonData,
        // so buttons load only after the profile request returns 200.
        if( !"".equals( accessToken ) )
            ConnectMeData();
        else {
            // Without a token, the buttons load directly and the point text shows "0" through the
            // txt_my_point format.
            ConnectShowFreeButtonData();

            txtChargePoint.setText( Utils.fromHtml( getString( R.string.txt_my_point, "0" ) ) );
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        String language = Language.getLanguage(getActivity()).toUpperCase();
        if( language.equals("KO") || language.equals("KO_KR") ) {

        }
        else if( language.contains("ZH_CN")) {

        }

        // Tapjoy is told of the hosting activity's start and stop from this fragment's onStart and
        // onStop.
        Tapjoy.onActivityStart(getActivity());
    }


    @Override
    public void onStop() {
        String language = Language.getLanguage(getActivity()).toUpperCase();
        if( language.equals("KO") || language.equals("KO_KR") ) {

        }
        else if( language.contains("ZH_CN")) {

        }

        // Tapjoy is notified before super.onStop() runs.
        Tapjoy.onActivityStop(getActivity());
        super.onStop();
    }

    @Override
    public void onDestroy() {
        String language = Locale.getDefault().toString();

        if( language.toUpperCase().contains("ZH_CN")) {

        }
        super.onDestroy();
    }

    /**
     * Only MY_PERMISSION_REQUEST_READ_PHONE_STATE is handled, and the flag becomes true only when
     * the first result is a grant. A denial leaves the false set by checkPermission, so the next
     * Korean tap on those buttons asks again.
     */
    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults) {
        switch( requestCode ) {
            case MY_PERMISSION_REQUEST_READ_PHONE_STATE: {
                if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    isPermissionApproval = true;
                }
                break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // Callback

    // Tap joy 프리차지
    private void callShowOffers() {
        // The stored user code, or "" if absent, becomes the Tapjoy user id; the outcome arrives
        // in mTJSetUserIDListener.
        String userCode = pref.getString( getActivity().getString( R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "");
        Tapjoy.setUserID( userCode, mTJSetUserIDListener );
        Log.d("FragmentChargeFree", "callShowOffers(). userCode : " + userCode );

        // A placement is also requested right away, without waiting for the user-ID callback,
        // which requests another on success.
        offerwallPlacement = Tapjoy.getPlacement(TAPJOY_PLACEMENT_NAME, mTJPlacementListener);
        offerwallPlacement.setVideoListener(mTJPlacementVideoListener);
        offerwallPlacement.requestContent();
    }

    // Permission
    private void checkPermission()
    {
        // Starts false so that a pending request leaves it false until onRequestPermissionsResult
        // reports a grant.
        isPermissionApproval = false;

        // Runtime permissions exist from API 23 (M); below that the install-time grant applies, so
        // the flag is set true directly.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
        {
            //권한이 없으면 권한체크
            if( getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE ) != PackageManager.PERMISSION_GRANTED )
            {
                //권한 요청
                requestPermissions( new String[]{ Manifest.permission.READ_PHONE_STATE }, MY_PERMISSION_REQUEST_READ_PHONE_STATE );

            }
            else
            {
                isPermissionApproval = true;
            }
        }
        else
        {
            isPermissionApproval = true;
        }
    }

    // 서버와 통신
    private void ConnectShowFreeButtonData() {
        // The request body is an empty JSON object sent as GET to the show-charge-button function;
        // the response is handled by asyncShowFreeButtonResultData.
        JSONObject jsonObject = new JSONObject();

        asyncShowFreeButtonThread = new AsyncThread( getActivity(), getString( R.string.Function_show_charge_button ), jsonObject, asyncShowFreeButtonExecuteListener, "GET" );
        asyncShowFreeButtonThread.execute();
    }

    // 서버에서 반환된 결과를 처리
    private void asyncShowFreeButtonResultData()
    {
        // Skips all work when the thread has no data or the fragment is detached, because the body
        // needs getActivity() and resources.
        if( asyncShowFreeButtonThread != null && asyncShowFreeButtonThread.getThreadData() != null && isAdded() )
        {
            Log.d("nh", "asyncShowFreeButtonResultData jsonObject : " + asyncShowFreeButtonThread.getThreadData() );
            try {
                // Data is read before ResponseCode is checked, so a response with no Data object
                // goes to the JSONException branch, even for code -1.
                JSONObject jsonObjectResult = new JSONObject( asyncShowFreeButtonThread.getThreadData() );
                int code = jsonObjectResult.getInt( "ResponseCode" );
                JSONObject jsonObjectData = jsonObjectResult.getJSONObject( "Data" );

                // A 200 rebuilds the buttons, -1 goes to networkShowFreeButton, 401 shows a login
                // alert with the server message, and any other code reads Data.code and
                // Data.message for an alert.
                if( code == 200 ) {
                    JSONObject jsonObjectButton = jsonObjectData.getJSONObject( "Button" );

                    // Clearing first keeps repeated onResume calls from piling up duplicate
                    // buttons.
                    arrGridButton.clear();

                    // simple
                    String simple = jsonObjectButton.optString( "Simple_Android" );
                    // connectionResult keeps the Play Services result only on Korean devices and
                    // stays ConnectionResult.SUCCESS elsewhere, so these three buttons are
                    // hidden only on Korean devices without usable Play Services.
                    if( simple != null && "Y".equals( simple.toUpperCase() ) && connectionResult == ConnectionResult.SUCCESS ) {
                        // Each flag is uppercased before comparing, so "y" and "Y" both add the
                        // button; optString gives "" for a missing key, which adds nothing.
                        arrGridButton.add(new AdapterGridButton.GridButtonColumn( FREE_TYPE_SIMPLE, R.mipmap.btn_free_simple ) );
                    }
                    // special
                    String special = jsonObjectButton.optString( "Special_Android" );
                    if( special != null && "Y".equals( special.toUpperCase() ) && connectionResult == ConnectionResult.SUCCESS ) {
                        arrGridButton.add(new AdapterGridButton.GridButtonColumn( FREE_TYPE_SPECIAL, R.mipmap.btn_free_special ) );
                    }
                    // attendance
                    String attendance = jsonObjectButton.optString( "Attendance_Android" );
                    if( attendance != null && "Y".equals( attendance.toUpperCase() ) && connectionResult == ConnectionResult.SUCCESS ) {
                        arrGridButton.add(new AdapterGridButton.GridButtonColumn( FREE_TYPE_ATTENDANCE, R.mipmap.btn_free_attendance ) );
                    }
                    // mission
                    String mission = jsonObjectButton.optString( "Mission_Android" );
                    // Mission, bonus, in-app and fan point depend only on their flag, not on
                    // connectionResult. Example: with Simple "Y", Mission "y" and Bonus "N" on a
                    // Korean device without Play Services, only the mission button is added.
                    if( mission != null && "Y".equals( mission.toUpperCase() ) ) {
                        arrGridButton.add(new AdapterGridButton.GridButtonColumn( FREE_TYPE_MISSION, R.mipmap.btn_free_mission ) );
                    }
                    // bonus
                    String bonus = jsonObjectButton.optString( "Bonus_Android" );
                    if( bonus != null && "Y".equals( bonus.toUpperCase() ) ) {
                        arrGridButton.add(new AdapterGridButton.GridButtonColumn( FREE_TYPE_BONUS, R.mipmap.btn_free_bonus ) );
                    }
                    // in_app
                    String in_app = jsonObjectButton.optString( "InApp_Android" );
                    if( in_app != null && "Y".equals( in_app.toUpperCase() ) ) {
                        arrGridButton.add(new AdapterGridButton.GridButtonColumn( FREE_TYPE_INAPP, R.mipmap.btn_free_inapp ) );
                    }
                    // fanpoint
                    String fanpoint = jsonObjectButton.optString( "Fanpoint_Android" );
                    if( fanpoint != null && "Y".equals( fanpoint.toUpperCase() ) ) {
                        arrGridButton.add(new AdapterGridButton.GridButtonColumn( FREE_TYPE_FAN_POINT, R.mipmap.btn_free_fan_point ) );
                    }

                    // The height is computed from the adapter before setAdapter, so the grid
                    // already has its new size when the list is attached.
                    setDynamicGridHeight();
                    gridButton.setAdapter( adapterGridButton );
                }
                else if( code == -1 ) {
                    // 네트워크 연길 실패시
                    networkShowFreeButton.setNetworkErrorCode( code );
                } else if( code == 401 ) {
                    // 토큰이 유효 하지 않을때 (로그인 alert)
                    String value = jsonObjectData.getString("message");

                    // The token was rejected: the server message is shown with login and OK
                    // buttons.
                    AlertDialog = new CustomAlertDialog( getActivity(), getString( R.string.txt_custom_alert_title ), Utils.fromHtml( value ).toString(), getString( R.string.btn_custom_alert_ok ), getString( R.string.btn_custom_alert_cancel ) );
                    AlertDialog.setClickEventListener( AlertListener.mLoginClickListener( getActivity(), AlertDialog ), AlertListener.mOKClickListener( getActivity(), AlertDialog ) );

                    if( !AlertDialog.isShowing() ) AlertDialog.show();
                } else {
                    // 400번대와 500번대 처리 (무조건 alert)
                    int resultCode = jsonObjectData.getInt("code");
                    // Both Data.code and Data.message are required here; a missing one throws
                    // JSONException and is treated as a network failure.
                    String value = jsonObjectData.getString("message");

                    // -500 shows a fixed exception text; -410 shows the server message and logs
                    // the user out on OK; any other code shows the server message with OK only.
                    if( resultCode == -500 ) {
                        // 시스템의 예외 발생 처리
                        AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_exception_error2), getString(R.string.btn_custom_alert_ok));
                        AlertDialog.setClickEventListener(AlertListener.mOKClickListener(getActivity(), AlertDialog));

                        if( !AlertDialog.isShowing() ) AlertDialog.show();
                    } else if( resultCode == -410 ) {
                        // 강제 탈퇴 처리
                        AlertDialog = new CustomAlertDialog( getActivity(), getString( R.string.txt_custom_alert_title ), Utils.fromHtml( value ).toString(), getString( R.string.btn_custom_alert_ok ),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AlertDialog.dismiss();

                                        ActivityMyPage.logout( getActivity() );
                                    }
                                }
                        );
                        // This alert is registered with listener, and its OK handler dismisses
                        // through the AlertDialog field, which holds this alert unless another one
                        // replaces it first.
                        listener.setCustomAlert(AlertDialog);
                        if( !AlertDialog.isShowing() ) AlertDialog.show();
                        return;
                    } else {
                        AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), Utils.fromHtml( value ).toString(), getString(R.string.btn_custom_alert_ok));
                        AlertDialog.setClickEventListener(AlertListener.mOKClickListener(getActivity(), AlertDialog));

                        if( !AlertDialog.isShowing() ) AlertDialog.show();
                    }
                }
            } catch (JSONException ex) {
                // A parse failure is reported as code -1, the same as a network failure, so the
                // reconnect path through nextShowFreeButtonListener applies.
                Log.d("nh", "JSONException : " + ex.toString());
                networkShowFreeButton.setNetworkErrorCode( -1 );
            }
        }
    }

    // 서버와 통신
    private void ConnectMeData() {
        // Same empty-body GET pattern as ConnectShowFreeButtonData, against the me function.
        JSONObject jsonObject = new JSONObject();

        asyncMeThread = new AsyncThread( getActivity(), getString( R.string.Function_me ), jsonObject, asyncMeExecuteListener, "GET" );
        asyncMeThread.execute();
    }

    // 서버에서 반환된 결과를 처리
    private void asyncResultData()
    {
        if( asyncMeThread != null && asyncMeThread.getThreadData() != null && isAdded() ) {
            Log.d("nh", "asyncResultData jsonObject : " + asyncMeThread.getThreadData());
            try {
                JSONObject jsonObjectResult = new JSONObject( asyncMeThread.getThreadData() );
                int code = jsonObjectResult.getInt( "ResponseCode" );
                JSONObject jsonObjectData = jsonObjectResult.getJSONObject( "Data" );

                // All ten Data fields are read with getString, so any missing one throws and skips
                // both the point update and the button request; only Point is used below.
                if( code == 200 ) {
                    String point = jsonObjectData.getString("Point");
                    String countryType = jsonObjectData.getString("CountryType");
                    String phoneNumberCountry = jsonObjectData.getString("PhoneNumberCountry");
                    String externalType = jsonObjectData.getString("ExternalType");
                    String role = jsonObjectData.getString("Role");
                    String userCode = jsonObjectData.getString("UserCode");
                    String isPhoneAuthResult = jsonObjectData.getString("IsPhoneAuth");
                    String maximumVoteCount = jsonObjectData.getString("MaxiumVoteCount");
                    String phoneNumberResult = jsonObjectData.getString("PhoneNumber");
                    String mail = jsonObjectData.getString("Mail");

                    // Example: a Point of "1200" is formatted into txt_my_point and rendered from
                    // HTML.
                    txtChargePoint.setText( Utils.fromHtml( getString( R.string.txt_my_point, point ) ) );
                    // Buttons are requested only after the profile succeeds; on -1, 401 or any
                    // other code this method does not load them.
                    ConnectShowFreeButtonData();
                }
                else if( code == -1 ) {
                    // 네트워크 연길 실패시
                    networkMe.setNetworkErrorCode( code );
                } else if( code == 401 ) {
                    // 토큰이 유효 하지 않을때 (로그인 alert)
                    String value = jsonObjectData.getString("message");

                    AlertDialog = new CustomAlertDialog( getActivity(), getString( R.string.txt_custom_alert_title ), Utils.fromHtml( value ).toString(), getString( R.string.btn_custom_alert_ok ), getString( R.string.btn_custom_alert_cancel ) );
                    AlertDialog.setClickEventListener( AlertListener.mLoginClickListener( getActivity(), AlertDialog ), AlertListener.mOKClickListener( getActivity(), AlertDialog ) );

                    if( !AlertDialog.isShowing() ) AlertDialog.show();
                } else {
                    // 400번대와 500번대 처리 (무조건 alert)
                    int resultCode = jsonObjectData.getInt("code");
                    // Error handling mirrors asyncShowFreeButtonResultData: fixed text for -500,
                    // logout on OK for -410, otherwise the server message.
                    String value = jsonObjectData.getString("message");

                    if( resultCode == -500 ) {
                        // 시스템의 예외 발생 처리
                        AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_exception_error2), getString(R.string.btn_custom_alert_ok));
                        AlertDialog.setClickEventListener(AlertListener.mOKClickListener(getActivity(), AlertDialog));

                        if( !AlertDialog.isShowing() ) AlertDialog.show();
                    } else if( resultCode == -410 ) {
                        // 강제 탈퇴 처리
                        AlertDialog = new CustomAlertDialog( getActivity(), getString( R.string.txt_custom_alert_title ), Utils.fromHtml( value ).toString(), getString( R.string.btn_custom_alert_ok ),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AlertDialog.dismiss();

                                        ActivityMyPage.logout( getActivity() );
                                    }
                                }
                        );
                        listener.setCustomAlert(AlertDialog);
                        if( !AlertDialog.isShowing() ) AlertDialog.show();
                        return;
                    } else {
                        AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), Utils.fromHtml( value ).toString(), getString(R.string.btn_custom_alert_ok));
                        AlertDialog.setClickEventListener(AlertListener.mOKClickListener(getActivity(), AlertDialog));

                        if( !AlertDialog.isShowing() ) AlertDialog.show();
                    }
                }
            } catch (JSONException ex) {
                Log.d("nh", "JSONException : " + ex.toString());
                // A parse failure becomes -1 on networkMe, so a retry goes back through
                // ConnectMeData.
                networkMe.setNetworkErrorCode( -1 );
            }
        }
    }

    // 그리드 뷰 셋팅
    private void setDynamicGridHeight() {
        // Sizes the grid to show every row without scrolling, based on two items per row and 16dp
        // between rows.
        ViewGroup.LayoutParams params;

        int gridViewItemCount = adapterGridButton.getCount();
        // The first item is measured as a sample, and every row is assumed to have its height.
        View gridViewItem = adapterGridButton.getView( 0, null, gridButton );
        // With both specs UNSPECIFIED the item reports its natural height without a parent limit.
        gridViewItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        int gridViewItemHeight = gridViewItem.getMeasuredHeight();
        int gridViewHeight = gridViewItemHeight;

        // One or two items fit in a single row and get the item height alone. Example with 5 items
        // of 200px: 5/2 = 2, plus 1 for the remainder, gives 3 rows; minus 1 gives 2 gaps, so the
        // height is 200*3 px plus 32dp converted to pixels.
        if( gridViewItemCount > 2 ) {
            int line = gridViewItemCount / 2;
            if( gridViewItemCount % 2 != 0 ) line++;

            // line counts the gaps between rows, one fewer than the rows.
            line = line - 1;
            if( line < 0 ) line = 0;

            // The row count is recomputed inline with the same ceiling division. The dp gap is
            // converted with the display density, for example 32dp at density 2.0 gives 64px.
            gridViewHeight = (gridViewItemHeight * (gridViewItemCount / 2 + (gridViewItemCount % 2 > 0 ? 1 : 0))) + (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16 * line, getResources().getDisplayMetrics() );
        }
        // The computed height replaces whatever height the layout set for the grid.
        params = gridButton.getLayoutParams();
        params.height = gridViewHeight;
        gridButton.setLayoutParams( params );
    }
}
