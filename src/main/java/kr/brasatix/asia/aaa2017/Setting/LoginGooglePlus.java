/*
 * Wraps a Google Play services sign-in client: the constructor builds a GoogleApiClient that asks
 * for the account email and ID, and the other methods use that client. setLogin launches the
 * sign-in screen for a result, setLogout signs out and then disconnects, and onConnectionFailed
 * turns a failure into an error dialog. The client is held in a static field, so building a new
 * instance replaces the client that every instance uses.
 */
package kr.brasatix.asia.aaa2017.Setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

/**
 * 구글 로그인 부분
 */

public class LoginGooglePlus {

    //구글 클라이언트추가
    private static GoogleApiClient mGoogleApiClient;
    //Context
    private Context context = null;
    //OnConnectionFailedListener
    private GoogleApiClient.OnConnectionFailedListener mConnectionFailedListener = null;
    //ConnectionCallbacks
    private GoogleApiClient.ConnectionCallbacks mConnectionCallbacks = null;
    //ConnectionResult
    private ConnectionResult mConnectionResult = null;
    //Constant
    private final static int RC_SIGN_IN = 9001, SIGN_IN_CODE = 0;

    //생성자
    public LoginGooglePlus(Context context,
                           GoogleApiClient.ConnectionCallbacks Callbacks,
                           GoogleApiClient.OnConnectionFailedListener ConnectionFailedListener,
                           ConnectionResult ConnectionResult)
    {
        // The context must be an AppCompatActivity, because setReference casts it for
        // enableAutoManage. If it is not, the constructor throws ClassCastException.
        this.context = context;
        this.mConnectionFailedListener = ConnectionFailedListener;
        this.mConnectionCallbacks = Callbacks;
        this.mConnectionResult = ConnectionResult;

        // The client is built last, after the callbacks it registers have been stored.
        setReference();
    }

    //레퍼런스
    private void setReference()
    {
        //구글 로그인
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .build();

        //구글 클라이언트
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .enableAutoManage((AppCompatActivity) context, mConnectionFailedListener)
                .addConnectionCallbacks(mConnectionCallbacks)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    //로그인
    public void setLogin(Activity activity){
        // The result comes back to the given activity's onActivityResult under RC_SIGN_IN, so that
        // activity must handle that request code.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    //로그아웃
    public void setLogout(){
        // Sign-out runs asynchronously; the disconnect happens only in the callback, after the
        // sign-out result arrives.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        Log.d("nh","status : " + status.getStatus());
                        mGoogleApiClient.disconnect();
                    }
                });
    }

    //접속여부
    public boolean isConnected(){
        return mGoogleApiClient.isConnected();
    }

    //에러 다이얼로그
    public Dialog onConnectionFailed(ConnectionResult result) {
        // The stored context is cast to Activity for the dialog, and SIGN_IN_CODE is passed as the
        // request code for the dialog's resolution.
        return GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), (Activity) context, SIGN_IN_CODE);
    }

    //클라이언트
    public GoogleApiClient mGoogleApiClient(){
        // Returns the shared static client, which is whichever one the latest constructor built.
        return mGoogleApiClient;
    }
}
