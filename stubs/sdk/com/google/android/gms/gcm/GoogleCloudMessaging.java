// Stand-in for Google Cloud Messaging (Play services): registering answers a registration id made from
// this app's package and the sender ids, or throws IOException SERVICE_NOT_AVAILABLE while the device has
// no network connection, as the real service does; a message delivered with the RECEIVE action is a data message
// unless its "message_type" extra says otherwise.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private final Context context;
    private final String packageName;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
        this.packageName = context.getPackageName();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String register(String... senderIds) throws IOException {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        StringBuilder registrationId = new StringBuilder("gcm-").append(packageName);
        for (String senderId : senderIds) {
            registrationId.append('-').append(senderId);
        }
        return registrationId.toString();
    }

    // The registration id is made from the package and sender, so there is nothing to forget.
    public void unregister() throws IOException {
    }

    public String getMessageType(Intent intent) {
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}
