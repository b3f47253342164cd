/*
 * Runs the sign-up screen that sends an email registration and also completes Google and Naver
 * logins; each successful path ends by fetching the user profile and closing. Email sign-up goes
 * from the commit button through checkUserInfo to ConnectData. Its join reply stores an access
 * token and calls ConnectMeData. Google results arrive in onActivityResult and Naver tokens in the
 * static handler, and both lead to ConnectDataLogin and then ConnectMeData. Each request has its
 * own AsyncThread field, result listener and NetworkError, whose retry callback replays the
 * request from cached STR_ fields, and STR_LoginInfo must be set before the profile reply is
 * saved.
 */
package kr.brasatix.asia.aaa2017.Setting;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

import java.util.regex.Pattern;

import kr.brasatix.asia.aaa2017.BaseActivity;
import kr.brasatix.asia.aaa2017.GCM.GCMManager;
import kr.brasatix.asia.aaa2017.Interface.onAsyncExecuteListener;
import kr.brasatix.asia.aaa2017.Interface.onNextDefinitionListener;
import kr.brasatix.asia.aaa2017.Library.AsyncThread;
import kr.brasatix.asia.aaa2017.Library.CustomAlertDialog;
import kr.brasatix.asia.aaa2017.Library.CustomProgress;
import kr.brasatix.asia.aaa2017.Library.Language;
import kr.brasatix.asia.aaa2017.Library.Listener;
import kr.brasatix.asia.aaa2017.Library.NetworkError;
import kr.brasatix.asia.aaa2017.R;
import kr.brasatix.asia.aaa2017.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Class Name : ActivityMembership.java
 * @Description : 로그인 및 회원가입
 * @
 */
public class ActivityMembership extends BaseActivity {
	/**
	 * Request code checked in onActivityResult to route a Google sign-in result to
	 * handleSignInResult.
	 */
	private static final int RC_SIGN_IN = 9001;

	/**
	 * Static so the static Naver handler can reach the activity; the handler casts it back to
	 * ActivityMembership, so it must hold this activity when a Naver result arrives.
	 */
	private static Context mContext;
	/**
	 * Naver access token kept after a successful Naver login so nextNaverUserInfoListener can
	 * resend the user-info request with the same token.
	 */
	private static String STR_Naver_Authorization;

	/**
	 * Shared Naver login client, fetched in onCreate; the handler reads the token and state
	 * through it using mContext.
	 */
	private static OAuthLogin mOAuthLoginInstance;

	//네이버 로그인 결과 핸들러
	public static OAuthLoginHandler mOAuthLoginHandler = new OAuthLoginHandler() {
		@Override
		public void run(boolean success) {
			// On success the access token becomes the authorization passed to ConnectNaverData,
			// which starts the user-info request; on failure no request is sent and nothing is
			// shown.
			if (success) {
				String accessToken = mOAuthLoginInstance.getAccessToken(mContext);
				mOAuthLoginInstance.getRefreshToken(mContext);
				mOAuthLoginInstance.getExpiresAt(mContext);
				mOAuthLoginInstance.getTokenType(mContext);
				String state = mOAuthLoginInstance.getState(mContext).toString();

				STR_Naver_Authorization = accessToken;

				((ActivityMembership) mContext).ConnectNaverData(STR_Naver_Authorization);

				Log.d("nh", "state : " + state);
			} else {
				mOAuthLoginInstance.getLastErrorCode(mContext).getCode();
				mOAuthLoginInstance.getLastErrorDesc(mContext);
			}
		}
	};

	/**
	 * The email field is prefilled in onCreate with the email passed in the intent, and
	 * ConnectData rewrites it in lowercase.
	 */
	private EditText edtLoginEmail = null;
	private EditText edtLoginPassword = null;
	private EditText edtLoginPasswordOK = null;

	private FrameLayout btnMembershipCommit = null;

	/**
	 * Most recent dialog; each validation or error branch replaces it, and the button handlers
	 * inside those dialogs dismiss whichever instance this field holds at click time.
	 */
	private CustomAlertDialog AlertDialog = null;
	/**
	 * Shared helper that receives each dialog through setCustomAlert and supplies
	 * mOKClickListener, which most dialogs here use as their button handler.
	 */
	private Listener listener = null;

	/**
	 * One NetworkError per request type, so a network failure is reported with a retry that
	 * replays that same request.
	 */
	private NetworkError networkMe = null;
	private NetworkError networkLogin = null;
	private NetworkError networkMembership = null;
	private NetworkError networkNaverUserInfo = null;

	/**
	 * Kept so each result method can read its finished thread's data with getThreadData; each
	 * result method does nothing while its thread field is still null.
	 */
	private AsyncThread asyncMeThread = null;
	private AsyncThread asyncLoginThread = null;
	private AsyncThread asyncMembershipThread = null;
	private AsyncThread asyncNaverUserInfoThread = null;

	private CustomProgress customProgress = null;

	private SignInButton btnLoginGoogle = null;
	private LoginGooglePlus loginGooglePlus = null;
	/**
	 * Last failed Google connection, kept so the failure listener can start its resolution.
	 */
	private ConnectionResult mConnectionResult = null;

	/**
	 * Settings preferences shared by all steps: the push registration id is read from it, and the
	 * access token, profile fields and login type are written to it.
	 */
	private SharedPreferences pref = null;

	private GCMManager gcmMng = null;

	/**
	 * Email passed by the previous screen; checkUserInfo requires the typed email to equal it
	 * ignoring case, and onCreate replaces a missing value with an empty string.
	 */
	private String STR_StoredEmail = null;
	/**
	 * Authentication number from the intent, sent with every join request, including retries.
	 */
	private String STR_AuthNumber = null;
	
	// 회원가입 시 필요한 정보
	private String STR_Email = null;			//아이디
	private String STR_PassWord = null;			//패스워드
	private String STR_CountryType  = null;		//국가코드
	private String STR_DeviceType = null;		//핸드폰 타입(Android or IOS)
	private String STR_RegID = null;			//Push ReqID
	
	// 로그인 시 필요한 정보
	private String STR_Url = null;				//접속할 서버주소
	/**
	 * ConnectDataLogin caches these values together with country, device and push id so
	 * nextLoginListener can resend the same external login.
	 */
	private String STR_ExternalEMail = null;	//외부 연결 이메일(구글 or 네이버)
	private String STR_ExternalID = null;		//외부 연결 아이디(구글 or 네이버)
	private String STR_ExternalType  = null;	//타입(구글 or 네이버)
	/**
	 * Each path sets this from array_login_info before the profile request (index 0 for email
	 * join, 1 for Naver, 2 for Google), and asyncResultDataMe saves it.
	 */
	private String STR_LoginInfo = null;		//로그인 인포메이션

	/*
	 * @Method Name : onCreate
	 * 
	 * @Parameter :
	 * 
	 * @Return :
	 * 
	 * @Method 설명 :
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Builds the form, reads the intent extras and wires each NetworkError to the retry
		// listener that reissues its request; no request is sent until the commit button is
		// pressed or a Google or Naver result arrives.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_membership);

		// The static Naver login handler reads these.
		mContext = this;
		mOAuthLoginInstance = OAuthLogin.getInstance();

		LinearLayout layoutJoinEmail = (LinearLayout)findViewById(R.id.layoutJoinEmail);
		edtLoginEmail = (EditText)findViewById(R.id.edtLoginEmail);
		edtLoginPassword = (EditText)findViewById(R.id.edtLoginPassword);
		edtLoginPasswordOK = (EditText)findViewById(R.id.edtLoginPasswordOK);

		//이메일 저장
		STR_StoredEmail = getIntent().getStringExtra("email");
		//인증번호 저장
		STR_AuthNumber = getIntent().getStringExtra("authNumber");
		
		//전달된 이메일이 없을 경우 빈 문자열로 설정
		STR_StoredEmail = STR_StoredEmail == null ? "" : STR_StoredEmail;
		// With no extra the stored email is empty, so any typed email fails the match check and an
		// empty one fails the emptiness check.
		edtLoginEmail.setText(STR_StoredEmail);

		btnMembershipCommit = (FrameLayout)findViewById(R.id.btnMembershipCommit);

		//앱 설정 관련 파라미터
		pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), MODE_PRIVATE);

		customProgress = new CustomProgress(this);

		setActivityTitle(getString(R.string.activity_title_membership));
		
		listener = new Listener(this);
		networkMe = new NetworkError(this);
		networkLogin = new NetworkError(this);
		networkMembership = new NetworkError(this);
		networkNaverUserInfo = new NetworkError(this);
		
		// Each retry listener rebuilds its request from cached fields, so the first attempt must
		// fill those fields before a retry can run.
		networkMembership.setNextReconnectListener(nextMembershipListener);
		networkMe.setNextReconnectListener(nextMeListener);
		networkLogin.setNextReconnectListener(nextLoginListener);
		networkNaverUserInfo.setNextReconnectListener(nextNaverUserInfoListener);

		btnMembershipCommit.setOnClickListener(mClickListener);
	};
	
	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();

			switch (id) {
			case R.id.btnMembershipCommit:
				String email = edtLoginEmail.getText().toString();
				String pw = edtLoginPassword.getText().toString();
				String pwOK = edtLoginPasswordOK.getText().toString();
				
				// Validation shows its own alert on failure, so nothing else happens when it
				// returns false.
				boolean isCheck = checkUserInfo(email, pw, pwOK);

				if (isCheck == true) {

					// Falls back to the literal "Empty" when no push id has been saved;
					// GCMMngListener stores the same value when registration fails.
					String STR_RegId = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_REGID_SAVE), "Empty");

					// Country comes from Language.getLanguage and device type from a string
					// resource; ConnectData lowercases the email before sending.
					ConnectData(email, pw, STR_AuthNumber, Language.getLanguage(ActivityMembership.this), getString(R.string.device_type), STR_RegId);
				}
				break;
			}
		}
	};

	/**
	 * Replaces the action bar content with the inflated title layout, whose back icon finishes the
	 * activity.
	 */
	public void setActivityTitle(String Title) {
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

		View v = getLayoutInflater().inflate(R.layout.actionbar_title, null);
		TextView textView = (TextView) v.findViewById(R.id.txtActionbarTitle);
		LinearLayout backLayout = (LinearLayout) v.findViewById(R.id.btnActionbarHome);
		View backButton = v.findViewById(R.id.btnActionbarHome01);

		textView.setText(Title);
		backLayout.setVisibility(View.VISIBLE);

		// color first holds a resource id only as a placeholder; both branches overwrite it with
		// the resolved color, using the theme-aware overload from API 23 (M) and the older one
		// below that.
		int color = R.color.title_text;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			color = getResources().getColor(R.color.title_text, getTheme());
		}
		else {
			color = getResources().getColor(R.color.title_text);
		}

		backButton.setBackgroundResource(R.mipmap.top_icon_back);

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		textView.setTextColor(color);

		Bitmap bgTopSub = BitmapFactory.decodeResource(getResources(), R.drawable.bg_top_sub);
		Drawable mBackActionBarBackground = new BitmapDrawable(getResources(), bgTopSub);

		getSupportActionBar().setBackgroundDrawable(mBackActionBarBackground);
		getSupportActionBar().setCustomView(v, params);

		// The custom view's parent is the support Toolbar only after setCustomView, so this lookup
		// must stay after that call; zeroing its insets lets the title layout span the full width.
		Toolbar parent =(Toolbar)v.getParent();

		parent.setContentInsetsAbsolute(0, 0);

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/*
	 * @Method Name : onBackPressed
	 * 
	 * @Parameter :
	 * 
	 * @Return : void
	 * 
	 * @Method 설명 :
	 */
	@Override
	public void onBackPressed() {
		// Leaving mid sign-up asks for confirmation: the first handler dismisses the dialog and
		// finishes, and the second is the shared listener's handler.
		AlertDialog = new CustomAlertDialog(
				ActivityMembership.this,
				getString(R.string.txt_custom_alert_title),
				getString(R.string.txt_custom_alert_not_finish_membership),
				getString(R.string.btn_custom_alert_ok),
				getString(R.string.btn_custom_alert_cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.dismiss();
						finish();
					}
				},
				listener.mOKClickListener);

		listener.setCustomAlert(AlertDialog);

		if (!AlertDialog.isShowing()) {
			AlertDialog.show();
		}
	}

	/**
	 * Request code for Google connection resolution; onActivityResult reconnects the client when a
	 * result with this code returns.
	 */
	private static final int OUR_REQUEST_CODE = 49404;

	/**
	 * 연결되었거나 연결이 중단되었을 때 호출되는 구글 API 클라이언트용 콜백
	 */
	GoogleApiClient.ConnectionCallbacks mConnectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
		@Override
		public void onConnected(Bundle bundle) {
		}

		@Override
		public void onConnectionSuspended(int i) {
		}
	};

	/**
	 * 연결에 실패했을 경우 호출되는 구글 API 클라이언트용 콜백
	 */
	GoogleApiClient.OnConnectionFailedListener mConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
		@Override
		public void onConnectionFailed(ConnectionResult connectionResult) {
			mConnectionResult = connectionResult;

			// A resolvable failure opens the Play services resolution screen, which returns
			// through onActivityResult with OUR_REQUEST_CODE; otherwise the Play services error
			// dialog for that code is shown.
			if (mConnectionResult.hasResolution()) {
				try {
					mConnectionResult.startResolutionForResult(ActivityMembership.this, OUR_REQUEST_CODE);
				} catch (IntentSender.SendIntentException e) {
					e.printStackTrace();
				}
			} else {
				GooglePlayServicesUtil.getErrorDialog(mConnectionResult.getErrorCode(), ActivityMembership.this, 0).show();
			}
		}
	};

	/**
	 * Reconnects the Google client after a resolution if it is not connected, and passes the
	 * GoogleSignInResult extracted from a sign-in return on to handleSignInResult.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == OUR_REQUEST_CODE)
		{
			if (!loginGooglePlus.mGoogleApiClient().isConnected()) {
				loginGooglePlus.mGoogleApiClient().connect();
			}
		}

		if (requestCode == RC_SIGN_IN) {
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			handleSignInResult(result);
		}
	}

	/**
	 * 로그인 이후 GoogleSignInResult 객체를 처리하는 메서드
	 * @param result 로그인 이후로 어떻게 되었는지에 관해 갖고 있는 데이터 객체
	 */
	private void handleSignInResult(GoogleSignInResult result) {
		// A null result is ignored, and a failed sign-in is only logged, which leaves the user on
		// this screen.
		if (result != null) {
			Log.d("nh", "handleSignInResult:" + result.isSuccess());

			if (result.isSuccess()) {
				//로그인 성공한 경우
				GoogleSignInAccount acct = result.getSignInAccount();

				Log.d("nh", "isSuccess : " + acct.getId() + " getEmail : " + acct.getEmail());

				//로그인 정보 등록
				STR_LoginInfo = getResources().getStringArray(R.array.array_login_info)[2];

				Log.d("nh", "loginGooglePlus : " + loginGooglePlus.mGoogleApiClient().isConnecting());
				setGoogleApiClient(loginGooglePlus.mGoogleApiClient());

				String STR_RegId = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_REGID_SAVE), "Empty");

				// The Google id and email become the external login fields; ConnectDataLogin
				// lowercases the email and caches everything for a retry.
				ConnectDataLogin(getString(R.string.Function_login_google), acct.getId(), "google", acct.getEmail(), Language.getLanguage(this), getString(R.string.device_type), STR_RegId);
			}
			else {
				Log.d("nh", "isFail");
			}
		}
	}

	/*
	 * @Method Name : checkUserInfo
	 * 
	 * @Parameter : String, String, String
	 * 
	 * @Return : boolean
	 * 
	 * @Method 설명 :
	 */
	private boolean checkUserInfo(String email, String pw, String pwOK)
	{
		//저장된 이메일과 사용자가 입력한 이메일이 같아야 한다.
		if (!STR_StoredEmail.equalsIgnoreCase(email)) {
			AlertDialog = new CustomAlertDialog(
					ActivityMembership.this,
					getString(R.string.txt_custom_alert_title),
					getString(R.string.txt_custom_alert_contents_email_mismatch),
					getString(R.string.btn_custom_alert_ok),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AlertDialog.dismiss();
							finish();
						}
					});

			listener.setCustomAlert(AlertDialog);

			if (!AlertDialog.isShowing()) {
				AlertDialog.show();
			}

			return false;
		}
		
		//사용자가 입력한 이메일이 없는 경우
		if (email.length() < 1) {
			AlertDialog = new CustomAlertDialog(
					ActivityMembership.this,
					getString(R.string.txt_custom_alert_title),
					getString(R.string.txt_custom_alert_contents_email_null),
					getString(R.string.btn_custom_alert_ok),
					listener.mOKClickListener);

			listener.setCustomAlert(AlertDialog);

			if (!AlertDialog.isShowing()) {
				AlertDialog.show();
			}

			return false;
		}

		//이메일 형식이 아닌경우
		if (!checkEmail(email)) {
			AlertDialog = new CustomAlertDialog(
					ActivityMembership.this,
					getString(R.string.txt_custom_alert_title),
					getString(R.string.txt_custom_alert_contents_not_email_form),
					getString(R.string.btn_custom_alert_ok),
					listener.mOKClickListener);

			listener.setCustomAlert(AlertDialog);

			if (!AlertDialog.isShowing()) {
				AlertDialog.show();
			}

			return false;
		}

		//패스워드 6자리가 아닌경우
		if (pw.length() != 6) {
			// Length counts chars, so "12345" or "1234567" fails while any 6 characters pass,
			// digits or not.
			AlertDialog = new CustomAlertDialog(
					ActivityMembership.this,
					getString(R.string.txt_custom_alert_title),
					getString(R.string.txt_custom_alert_password_not_length_6),
					getString(R.string.btn_custom_alert_ok),
					listener.mOKClickListener);

			listener.setCustomAlert(AlertDialog);

			if (!AlertDialog.isShowing()) {
				AlertDialog.show();
			}

			return false;
		}

		//패스워드와 재입력한 패스워드가 일치하지 않는 경우
		if (!pw.equals(pwOK)) {
			// The comparison is case-sensitive, so "abcdef" and "ABCDEF" do not match.
			AlertDialog = new CustomAlertDialog(
					ActivityMembership.this,
					getString(R.string.txt_custom_alert_title),
					getString(R.string.txt_custom_alert_password_not_ok),
					getString(R.string.btn_custom_alert_ok),
					listener.mOKClickListener);

			listener.setCustomAlert(AlertDialog);

			if (!AlertDialog.isShowing()) {
				AlertDialog.show();
			}

			return false;
		}

		return true;
	}

	private boolean isAgree(boolean isClauseAgree, boolean isPrivateAgree) {
		//이용약관 동의
		if (!isClauseAgree) {
			AlertDialog = new CustomAlertDialog(
					ActivityMembership.this,
					getString(R.string.txt_custom_alert_title),
					getString(R.string.txt_custom_alert_contents_chk_clause_sign),
					getString(R.string.btn_custom_alert_ok),
					listener.mOKClickListener);

			listener.setCustomAlert(AlertDialog);

			if (!AlertDialog.isShowing()) {
				AlertDialog.show();
			}

			return false;
		}

		//개인정보 동의
		if (!isPrivateAgree) {
			AlertDialog = new CustomAlertDialog(
					ActivityMembership.this,
					getString(R.string.txt_custom_alert_title),
					getString(R.string.txt_custom_alert_contents_chk_private_sign),
					getString(R.string.btn_custom_alert_ok),
					listener.mOKClickListener);

			listener.setCustomAlert(AlertDialog);

			if (!AlertDialog.isShowing()) {
				AlertDialog.show();
			}

			return false;
		}

		return true;
	}

	private boolean checkEmail(String email){
		String regex = "[\\w\\~\\-\\.]+@[\\w\\~\\-]+(\\.[\\w\\~\\-]+)+";
		email = email.trim();

		boolean isEmail = false;

		if(Pattern.matches(regex, email)) {
			isEmail = true;
		}

		return isEmail;
	}
	
	/**
	 * Retry for the join request, replaying the values cached by ConnectData plus the stored auth
	 * number.
	 */
	onNextDefinitionListener nextMembershipListener = new onNextDefinitionListener() {
		@Override
		public void setReconnectNextListener() {
			ConnectData(STR_Email, STR_PassWord, STR_AuthNumber, STR_CountryType, STR_DeviceType, STR_RegID);
		}
	};
	
	/**
	 * Retry for the profile request, which takes no parameters.
	 */
	onNextDefinitionListener nextMeListener = new onNextDefinitionListener() {
		@Override
		public void setReconnectNextListener() {
			ConnectMeData();
		}
	};
	
	/**
	 * Retry for the external login, replaying every value cached by ConnectDataLogin, including
	 * the function url.
	 */
	onNextDefinitionListener nextLoginListener = new onNextDefinitionListener() {
		@Override
		public void setReconnectNextListener() {
			ConnectDataLogin(STR_Url, STR_ExternalID, STR_ExternalType, STR_ExternalEMail, STR_CountryType, STR_DeviceType, STR_RegID);
		}
	};
	
	/**
	 * Retry for Naver user info, reusing the token saved by the static handler.
	 */
	onNextDefinitionListener nextNaverUserInfoListener = new onNextDefinitionListener() {
		@Override
		public void setReconnectNextListener() {
			ConnectNaverData(STR_Naver_Authorization);
		}
	};

	/*
	 * @Method Name : ConnectData
	 * 
	 * @Parameter : 
	 * 
	 * @Return : void
	 * 
	 * @Method 설명 :
	 */
	private void ConnectData(String Email, String PW, String authNumber, String countryType, String deviceType, String regID) {
		// Caches every argument except the auth number, which is read from its field on retry, so
		// nextMembershipListener can resend this exact join; the lowercased email is also written
		// back to the field, which asyncResultDataMembership later reads.
		STR_Email = Email.toLowerCase();
		edtLoginEmail.setText(STR_Email);
		STR_PassWord = PW;
		STR_CountryType = countryType;
		STR_DeviceType = deviceType;
		STR_RegID = regID;

		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("Mail", STR_Email);
			jsonObject.put("Password", PW);
			jsonObject.put("AuthNumber", authNumber);
			jsonObject.put("CountryType", countryType);
			jsonObject.put("DeviceType", deviceType);
			jsonObject.put("RegID", regID);

		} catch (JSONException e) {
			// A failed put is only logged, and the request is still sent with whatever keys were
			// added.
			e.printStackTrace();
		}
		
		
		//멤버쉽 가입 요청
		asyncMembershipThread = new AsyncThread(this, getString(R.string.Function_join_email), jsonObject, asyncExecuteMembershipListener);
		asyncMembershipThread.execute();
	}
	
	/*
	 * @Method Name : ConnectMeData
	 * 
	 * @Parameter : 
	 * 
	 * @Return : void
	 * 
	 * @Method 설명 :
	 */
	private void ConnectMeData() {
		// Sends an empty JSON body as a GET; asyncResultDataMe handles the reply.
		JSONObject jsonObject = new JSONObject();

		//유저 정보 가져 오기
		asyncMeThread = new AsyncThread(this, getString(R.string.Function_me), jsonObject, asyncExecuteMeListener, "GET");
		asyncMeThread.execute();
	}
	
	/*
	 * @Method Name : ConnectNaverData
	 * 
	 * @Parameter : String
	 * 
	 * @Return : void
	 * 
	 * @Method 설명 :
	 */
	public void ConnectNaverData(String authorization) {
		// Public so the static Naver handler can call it through mContext; the authorization token
		// is passed to AsyncThread as an extra argument, and asyncResultDataNaverUserInfo handles
		// the reply.
		JSONObject jsonObject = new JSONObject();

		//네이버 사용자 정보 가져오기
		asyncNaverUserInfoThread = new AsyncThread(mContext, "https://openapi.naver.com/v1/nid/me", jsonObject, asyncExecuteNaverUserInfoListener, "GET", authorization);
		asyncNaverUserInfoThread.execute();
	}

	/*
	 * @Method Name : ConnectDataLogin
	 * 
	 * @Parameter : 
	 * 
	 * @Return : void
	 * 
	 * @Method 설명 :
	 */
	private void ConnectDataLogin(String url, String externalID, String externalType, String externalEMail, String countryType, String deviceType, String regID) {
		// url is a function name taken from string resources for each provider
		// (Function_login_google or Function_login_naver); all arguments are cached for
		// nextLoginListener before the request is built.
		STR_Url = url;
		STR_ExternalID = externalID;
		STR_ExternalType = externalType;
		STR_ExternalEMail = externalEMail.toLowerCase();
		STR_CountryType = countryType;
		STR_DeviceType = deviceType;
		STR_RegID = regID;
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("ExternalID", externalID);
			jsonObject.put("ExternalType", externalType);
			jsonObject.put("Mail", STR_ExternalEMail);
			jsonObject.put("CountryType", countryType);
			jsonObject.put("DeviceType", deviceType);
			jsonObject.put("RegID", regID);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// APP 로그인 요청
		asyncLoginThread = new AsyncThread(ActivityMembership.this, url, jsonObject, asyncExecuteLoginListener);
		asyncLoginThread.execute();
	}
	
	/**
	 * Each result listener only forwards to its matching asyncResultData method, which reads the
	 * thread stored in the corresponding field.
	 */
	onAsyncExecuteListener asyncExecuteMembershipListener = new onAsyncExecuteListener() {
		@Override
		public void setOnAsyncExecuteListener() {
			asyncResultDataMembership();
		}
	};
	
	onAsyncExecuteListener asyncExecuteMeListener = new onAsyncExecuteListener() {
		@Override
		public void setOnAsyncExecuteListener() {
			asyncResultDataMe();
		}
	};
	
	onAsyncExecuteListener asyncExecuteLoginListener = new onAsyncExecuteListener() {
		@Override
		public void setOnAsyncExecuteListener() {
			asyncResultDataLogin();
		}
	};
	
	onAsyncExecuteListener asyncExecuteNaverUserInfoListener = new onAsyncExecuteListener() {
		@Override
		public void setOnAsyncExecuteListener() {
			asyncResultDataNaverUserInfo();
		}
	};
	
	/**
	 * Handles the join reply: code 200 saves the access token and moves on to the profile request,
	 * -1 or unparsable JSON goes to the join NetworkError for a retry, and other codes show an
	 * alert chosen by the server's code.
	 */
	private void asyncResultDataMembership() {
		JSONObject jsonObject = null;
		JSONObject jsonData = null;

		if (asyncMembershipThread == null) {
			return;
		}

		Log.d("nh", "asyncResultData");

		try {
			jsonObject = new JSONObject(asyncMembershipThread.getThreadData());
			int responseCode = jsonObject.getInt("ResponseCode");
			// Data is read before the code is checked, so a -1 reply without Data ends in the
			// catch block, which reports -1 all the same.
			jsonData = jsonObject.getJSONObject("Data");

			if (responseCode == 200) {
				//로그인 성공
				String accessToken = jsonData.getString("access_token");

				// The email field holds the lowercased address that ConnectData wrote back.
				STR_ExternalEMail = edtLoginEmail.getText().toString();

				SharedPreferences.Editor editor = pref.edit();
				editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), accessToken);
				editor.commit();

				//로그인 정보 등록
				STR_LoginInfo = getResources().getStringArray(R.array.array_login_info)[0];
				// STR_LoginInfo is set first because asyncResultDataMe saves it along with the
				// profile.
				ConnectMeData();

			}
			else {
				// 에러
                if (responseCode == -1) {//네트워크 에러.
                    networkMembership.setNetworkErrorCode(responseCode);
                    return;
                }

				int code = jsonData.getInt("code");
				String message = jsonData.getString("message");
				
				// -500 shows a fixed localized error instead of the server message.
				if (code == -500) {
					AlertDialog = new CustomAlertDialog(
							ActivityMembership.this,
							getString(R.string.txt_custom_alert_title),
							getString(R.string.txt_custom_alert_contents_exception_error2),
							getString(R.string.btn_custom_alert_ok),
							listener.mOKClickListener);

					listener.setCustomAlert(AlertDialog);

					if (!AlertDialog.isShowing()) {
						AlertDialog.show();
					}

				} else if(code == -410){
					// -410 shows the server's message, converted from HTML to plain text, and its
					// OK button logs out through ActivityMyPage and closes this screen.
					AlertDialog = new CustomAlertDialog(
							ActivityMembership.this,
							getString(R.string.txt_custom_alert_title),
							Utils.fromHtml(message).toString(),
							getString(R.string.btn_custom_alert_ok),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									AlertDialog.dismiss();
									ActivityMyPage.logout(ActivityMembership.this);
									finish();
								}
							});

					listener.setCustomAlert(AlertDialog);

					if (!AlertDialog.isShowing()) {
						AlertDialog.show();
					}
				}
				else {
					// Any other code shows the server message with the shared OK handler.
					AlertDialog = new CustomAlertDialog(
							ActivityMembership.this,
							getString(R.string.txt_custom_alert_title),
							Utils.fromHtml(message).toString(),
							getString(R.string.btn_custom_alert_ok),
							listener.mOKClickListener);

					listener.setCustomAlert(AlertDialog);

					if (!AlertDialog.isShowing()) {
						AlertDialog.show();
					}
				}
			}

		} catch (JSONException e) {
			Log.d("nh", "JSONException : " + e.toString());
            // A parse failure, including a missing key, is treated like a network error, so the
            // user is offered a retry of the same join.
            networkMembership.setNetworkErrorCode(-1);//네트워크에러.
			return;
		}

	}
	
	/*
	 * @Method Name : asyncResultDataMe
	 * 
	 * @Parameter :
	 * 
	 * @Return : void
	 * 
	 * @Method 설명 :
	 */
	private void asyncResultDataMe() {
		// Handles the profile reply: on 200 it saves the profile to preferences, opens
		// ActivityPhoneAuth unless the phone is verified, and finishes; errors follow the same -1,
		// -500, -410 and message branches as the join and login replies.
		JSONObject jsonObject = null;
		JSONObject jsonData = null;
		if (asyncMeThread == null) {
			return;
		}

		Log.d("nh", "asyncResultData2 jsonObject : " + asyncMeThread.getThreadData());

		try {
			jsonObject = new JSONObject(asyncMeThread.getThreadData());
			int responseCode = jsonObject.getInt("ResponseCode");
			jsonData = jsonObject.getJSONObject("Data");

			if (responseCode == 200) {
				//사용자 정보 받아오기 성공
				String STR_UserPoint = jsonData.getString("Point");
				// Each getString throws when its key is missing, so a reply lacking any of these
				// ten fields falls to the catch block and is treated as a network error.
				String STR_UserCountryType = jsonData.getString("CountryType");
				String STR_PhoneNumberCountry = jsonData.getString("PhoneNumberCountry");
				// This local shadows the STR_ExternalType field, which keeps the value sent in the
				// login request.
				String STR_ExternalType = jsonData.getString("ExternalType");
				String STR_UserRole = jsonData.getString("Role");
				String STR_UserCode = jsonData.getString("UserCode");
				String STR_IsPhoneNumberAuth = jsonData.getString("IsPhoneAuth");
				String STR_MaxiumVoteCount = jsonData.getString("MaxiumVoteCount");
				String STR_PhoneNumber = jsonData.getString("PhoneNumber");
				String STR_MyEmail = jsonData.getString("Mail");

				String[] array_LoginInfo = getResources().getStringArray(R.array.array_login_info);
				
				// commit writes synchronously, so the saved values are in place before the next
				// activity starts.
				SharedPreferences.Editor editor = pref.edit();
				
				editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_POINT), STR_UserPoint);
				editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), STR_UserCode);
				editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_PHONE_NUMBER), STR_PhoneNumber);
				editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_IS_PHONE_NUMBER_AUTH), STR_IsPhoneNumberAuth);
				editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_LOGIN_INFO), STR_LoginInfo);
				editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), STR_MyEmail);
				editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_EXTERNAL_TYPE), STR_ExternalType);
				editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_PHONE_NUMBER_COUNTRY), STR_PhoneNumberCountry);
				
				editor.commit();
				
				// The value is uppercased before comparing, so "y" and "Y" both count as verified;
				// "N", an empty value or anything else opens phone verification.
				if (STR_IsPhoneNumberAuth != null && "Y".equals(STR_IsPhoneNumberAuth.toUpperCase())) {
					//인증 된 경우
				} else {
					//인증하러 가자
					Intent intent = new Intent(this, ActivityPhoneAuth.class);
					startActivity(intent);
				}
				
				// finish runs on both branches, so this screen closes whether or not the phone
				// screen is opened.
				finish();
			}
			else {
				// 에러
                if (responseCode == -1) {//네트워크 에러.
                    // -1 hands the failure to networkMe, whose retry calls ConnectMeData again.
                    networkMe.setNetworkErrorCode(responseCode);
                    return;
                }
                
				int code = jsonData.getInt("code");
				String message = jsonData.getString("message");
				
				if (code == -500) {
					AlertDialog = new CustomAlertDialog(
							ActivityMembership.this,
							getString(R.string.txt_custom_alert_title),
							getString(R.string.txt_custom_alert_contents_exception_error2),
							getString(R.string.btn_custom_alert_ok),
							listener.mOKClickListener);

					listener.setCustomAlert(AlertDialog);

					if (!AlertDialog.isShowing()) {
						AlertDialog.show();
					}

				} else if(code == -410){
					AlertDialog = new CustomAlertDialog(
							ActivityMembership.this,
							getString(R.string.txt_custom_alert_title),
							Utils.fromHtml(message).toString(),
							getString(R.string.btn_custom_alert_ok),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									AlertDialog.dismiss();
									ActivityMyPage.logout(ActivityMembership.this);
									finish();
								}
							});

					listener.setCustomAlert(AlertDialog);

					if (!AlertDialog.isShowing()) {
						AlertDialog.show();
					}
				}
				else {
					AlertDialog = new CustomAlertDialog(
							ActivityMembership.this,
							getString(R.string.txt_custom_alert_title),
							Utils.fromHtml(message).toString(),
							getString(R.string.btn_custom_alert_ok),
							listener.mOKClickListener);

					listener.setCustomAlert(AlertDialog);

					if (!AlertDialog.isShowing()) {
						AlertDialog.show();
					}
				}
			}

		} catch (JSONException e) {
			Log.d("nh", "JSONException : " + e.toString());
            networkMe.setNetworkErrorCode(-1);//네트워크에러.
			return;
		}
	}
	
	/*
	 * @Method Name : asyncResultDataLogin
	 * 
	 * @Parameter :
	 * 
	 * @Return : void
	 * 
	 * @Method 설명 :
	 */
	private void asyncResultDataLogin() {
		// Handles the Google or Naver login reply: 200 saves the access token and requests the
		// profile, relying on the caller having set STR_LoginInfo; error handling matches the join
		// reply, but retries go through networkLogin.
		JSONObject jsonObject = null;
		JSONObject jsonData = null;

		if (asyncLoginThread == null) {
			return;
		}

		Log.d("nh", "asyncResultData3");

		try {
			jsonObject = new JSONObject(asyncLoginThread.getThreadData());
			int responseCode = jsonObject.getInt("ResponseCode");
			jsonData = jsonObject.getJSONObject("Data");

			if (responseCode == 200) {
				//로그인 성공
				String accessToken = jsonData.getString("access_token");

				SharedPreferences.Editor editor = pref.edit();
				editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), accessToken);
				editor.commit();

				ConnectMeData();

			}
			else {
				// 에러
                if (responseCode == -1) {//네트워크 에러.
                    networkLogin.setNetworkErrorCode(responseCode);
                    return;
                }

				int code = jsonData.getInt("code");
				String message = jsonData.getString("message");
				
				if (code == -500) {
					AlertDialog = new CustomAlertDialog(
							ActivityMembership.this,
							getString(R.string.txt_custom_alert_title),
							getString(R.string.txt_custom_alert_contents_exception_error2),
							getString(R.string.btn_custom_alert_ok),
							listener.mOKClickListener);

					listener.setCustomAlert(AlertDialog);

					if (!AlertDialog.isShowing()) {
						AlertDialog.show();
					}

				} else if(code == -410){
					AlertDialog = new CustomAlertDialog(
							ActivityMembership.this,
							getString(R.string.txt_custom_alert_title),
							Utils.fromHtml(message).toString(),
							getString(R.string.btn_custom_alert_ok),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									AlertDialog.dismiss();
									ActivityMyPage.logout(ActivityMembership.this);
									finish();
								}
							});

					listener.setCustomAlert(AlertDialog);

					if (!AlertDialog.isShowing()) {
						AlertDialog.show();
					}
				}
				else {
					AlertDialog = new CustomAlertDialog(
							ActivityMembership.this,
							getString(R.string.txt_custom_alert_title),
							Utils.fromHtml(message).toString(),
							getString(R.string.btn_custom_alert_ok),
							listener.mOKClickListener);

					listener.setCustomAlert(AlertDialog);

					if (!AlertDialog.isShowing()) {
						AlertDialog.show();
					}
				}
			}

		} catch (JSONException e) {
			Log.d("nh", "JSONException : " + e.toString());
            networkLogin.setNetworkErrorCode(-1);//네트워크에러.
			return;
		}
	}
	
	/*
	 * @Method Name : asyncResultDataNaverUserInfo
	 * 
	 * @Parameter :
	 * 
	 * @Return : void
	 * 
	 * @Method 설명 :
	 */
	private void asyncResultDataNaverUserInfo() {
		// Handles the Naver profile reply; unlike the other handlers it does not check
		// ResponseCode and reads the user straight from Data.
		JSONObject jsonObject = null;
		JSONObject jsonData = null;
		
		if (asyncNaverUserInfoThread != null) {
			Log.d("nh", "asyncResultData4 asyncNaverUserInfoThread : " + asyncNaverUserInfoThread.getThreadData());
			
			try {
				jsonObject = new JSONObject(asyncNaverUserInfoThread.getThreadData());
				jsonData = jsonObject.getJSONObject("Data");
				// response is fetched as a string and parsed again; getString returns the JSON
				// text of a nested object, so this works whether the server sends an object or an
				// encoded string.
				JSONObject response = new JSONObject(jsonData.getString("response"));

				// 네이버 유져 정보 얻기
				String STR_NAVER_USER_EMAIL = response.getString("email");
				String STR_NAVER_USER_ID = response.getString("id");

				//로그인 정보 등록
				STR_LoginInfo = getResources().getStringArray(R.array.array_login_info)[1];

				String STR_RegId = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_REGID_SAVE), "Empty");

				// The Naver id and email feed the same external login used for Google, with
				// "naver" as the type.
				ConnectDataLogin(getString(R.string.Function_login_naver), STR_NAVER_USER_ID, "naver", STR_NAVER_USER_EMAIL, Language.getLanguage(this), getString(R.string.device_type), STR_RegId);
			} catch (JSONException e) {
				Log.d("nh", "JSONException : " + e.toString());
                // Any missing field or bad JSON is reported as -1, and the retry requests user
                // info again with the stored token.
                networkNaverUserInfo.setNetworkErrorCode(-1);//네트워크에러.
			}
			
			
		}
	} 
	
	//GCM 푸쉬 Reg ID
	GCMManager.GCMManagerListener GCMMngListener = new GCMManager.GCMManagerListener() {
		// Push registration callbacks: success stores the id, an error stores the "Empty" fallback
		// that the request code reads by default, and both mark push as enabled.
		@Override
		public boolean doInBackground(String regId) {
			return false;
		}

		@Override
		public void onAsyncPreExecute() {

		}

		@Override
		public void onSucceed(String regId, boolean isRefresh) {
			Log.d("nh", "regid : " + regId);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_REGID_SAVE), regId);
			editor.putBoolean(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_STATE), true);
			editor.commit();
		}

		@Override
		public void onError(int errorCode, String message) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_REGID_SAVE), "Empty");
			editor.putBoolean(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_STATE), true);
			editor.commit();
		}
	};

}
