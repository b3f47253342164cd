// Stand-in for Google Play services' GoogleApiClient: connecting always succeeds at once (an auto-managed
// client is connected when built) and tells the added ConnectionCallbacks on the main thread; clearing
// the default account reconnects.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    private boolean connected;
    private final List<ConnectionCallbacks> callbacks;

    private GoogleApiClient(boolean connected, List<ConnectionCallbacks> callbacks) {
        this.callbacks = callbacks;
        if (connected) {
            connect();
        }
    }

    public void connect() {
        connected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        // Always false in this stub; in Play services it is true while a connection started by
        // connect() is still pending.
        return false;
    }

    public PendingResult<Status> clearDefaultAccountAndReconnect() {
        connected = true;
        return new PendingResult<Status>(new Status(0));
    }

    public static final class Builder {

        private boolean autoManaged;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder enableAutoManage(FragmentActivity fragmentActivity, OnConnectionFailedListener unresolvedConnectionFailedListener) {
            autoManaged = true;
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            // Ignores the API and its options here, whereas Play services registers them with the
            // client.
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(autoManaged, callbacks);
        }
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
