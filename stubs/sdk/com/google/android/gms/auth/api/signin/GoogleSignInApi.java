// Stand-in for Google Play services' GoogleSignInApi: the sign-in intent is started for a result by the
// activity; whatever result intent comes back signs one fixed test account in. Sign-out succeeds.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public static final String TEST_ACCOUNT_ID = "g-test-1";
    public static final String TEST_ACCOUNT_EMAIL = "test.google@example.com";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms");
    }

    // No result intent (nothing came back) gives no result.
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        return new GoogleSignInResult(new GoogleSignInAccount(TEST_ACCOUNT_ID, TEST_ACCOUNT_EMAIL), new Status(0));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<Status>(new Status(0));
    }
}
