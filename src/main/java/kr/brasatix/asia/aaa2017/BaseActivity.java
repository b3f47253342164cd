/*
 * Base for activities that share Google sign-in state. It keeps a static pointer to the resumed
 * activity, a static LoginGooglePlus helper and a static GoogleApiClient, which each subclass
 * connects in onStart once setGoogleApiClient has stored one. Because these fields are static, a
 * client or helper set by one activity stays in use by the next one started. setLogout signs out
 * through the helper's client and then disconnects the stored client.
 */
package kr.brasatix.asia.aaa2017;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import kr.brasatix.asia.aaa2017.Setting.LoginGooglePlus;

public class BaseActivity extends AppCompatActivity {
    //region Google Login

    protected static Activity self;
    private static LoginGooglePlus loginGooglePlus;
    /**
     * Null until setGoogleApiClient is called; onStart skips connecting while it is null.
     */
    private static GoogleApiClient mGoogleApiClient;

    @Override
    protected void onResume() {
        super.onResume();
        self = this;
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onPause() {
        clearReferences();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        clearReferences();
        super.onDestroy();
    }

    public void onGoogleLoginConnected(GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                       GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener,
                                       ConnectionResult connectionResult) {
        // Replaces any helper made by an earlier activity, since the field is static and shared by
        // all subclasses.
        loginGooglePlus = new LoginGooglePlus(this, connectionCallbacks, onConnectionFailedListener, connectionResult);
    }

    public LoginGooglePlus getLoginGooglePlus() {
        return loginGooglePlus;
    }

    public void setGoogleApiClient(GoogleApiClient googleApiClient) {
        BaseActivity.mGoogleApiClient = googleApiClient;
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    /**
     * Acts only when the helper's client is connected. The sign-out callback then disconnects the
     * client stored through setGoogleApiClient, not the helper's client.
     */
    public void setLogout() {
        Log.d("nh", "isConnected : " + loginGooglePlus.mGoogleApiClient().isConnected());
        if (loginGooglePlus.mGoogleApiClient().isConnected()) {
            Auth.GoogleSignInApi.signOut(loginGooglePlus.mGoogleApiClient()).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    Log.d("nh", "status : " + status.getStatus());

                    mGoogleApiClient.disconnect();
                }
            });


        }
    }

    /**
     * Clears self only if it still points at this activity. Without this check, an older activity
     * paused or destroyed after a newer one resumed would wipe the newer reference.
     */
    private void clearReferences() {
        if (self == this) {
            self = null;
        }
    }
    //endregion
}
