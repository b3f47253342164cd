/*
 * Handles incoming GCM intents on IntentService's worker thread. Only non-empty data messages are
 * processed, and only while the push setting in the app's settings preferences is on, which
 * defaults to true. The msg, type, title and url extras are URL-decoded as EUC-KR and passed to
 * sendNotification. That method posts a notification that opens MainActivity with the type as an
 * int extra. The wake lock taken by GcmBroadcastReceiver is released after every intent, whether
 * or not a notification was posted.
 */
package kr.brasatix.asia.aaa2017.GCM;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import kr.brasatix.asia.aaa2017.MainActivity;
import kr.brasatix.asia.aaa2017.R;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GcmIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    public static final String TAG = "GCM";

    private SharedPreferences pref = null;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
        {
            try {
                // An absent push-state preference counts as enabled.
                if(getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE).getBoolean(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_STATE), true)){
                    Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
                    // msg is required: decoding a null extra throws, and the catch below skips the
                    // notification. A missing type becomes "-1", while a missing title or url
                    // stays null.
                    sendNotification(URLDecoder.decode(intent.getExtras().getString("msg"),"EUC-KR"),
                            (intent.getExtras().getString("type") == null)?"-1":URLDecoder.decode(intent.getExtras().getString("type"),"EUC-KR"),
                            (intent.getExtras().getString("title") == null)?null:URLDecoder.decode(intent.getExtras().getString("title"),"EUC-KR"),
                            (intent.getExtras().getString("url") == null)?null:URLDecoder.decode(intent.getExtras().getString("url"),"EUC-KR"));
                }
            }catch (Exception e) {
                // Any failure is only printed, including an unsupported encoding or a non-numeric
                // type that makes parseInt throw. The wake-lock release below sits outside the
                // try, so it still runs.
                e.printStackTrace();
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Returns null when the URL is malformed, the connection fails, or the stream cannot be
     * decoded as an image.
     */
    private Bitmap downloadImage(String myUrl){
        Bitmap bitmap = null;
        try{
            URL url = new URL(myUrl);

            URLConnection conn = url.openConnection();
            bitmap = BitmapFactory.decodeStream(conn.getInputStream());
        }
        catch(IOException e){}

        return bitmap;
    }

    /**
     * Builds a PendingIntent to MainActivity and posts one notification. The request-code string
     * resource is used both as the PendingIntent request code and as the notification ID, so each
     * new push replaces the previous notification.
     */
    private void sendNotification(String msg, String type, String title, String url) {
        NotificationManager mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, MainActivity.class);
        // type must be an integer string, or parseInt throws; the default "-1" arrives in
        // MainActivity as -1.
        intent.putExtra("type", Integer.parseInt(type));
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already at the top of the stack instead
        // of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_UPDATE_CURRENT makes a pending intent with the same request code carry the newest
        // extras. FLAG_ONE_SHOT lets it fire only once.
        PendingIntent contentIntent = PendingIntent.getActivity(this, Integer.parseInt(getString(R.string.REQUEST_CODE_GCM_MESSAGE)), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        ComponentName currentActivity = getCurrentActivity();
        Log.d("nh", "getCurrentActivity : " + currentActivity);
        // The title is always the app name. msg appears both as the collapsed text and as the
        // BigTextStyle body when expanded.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.icon_push)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(msg)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg));


        if(currentActivity != null && currentActivity.getClassName().equals("com.sec.android.app.launcher.activities.LauncherActivity")){
            mBuilder.setContentIntent(contentIntent);
        }else{
            mBuilder.setContentIntent(contentIntent);
        }

        Notification notification = mBuilder.build();

        mNotificationManager.notify(Integer.parseInt(getString(R.string.REQUEST_CODE_GCM_MESSAGE)), notification);
    }

    /**
     * Top activity of the most recent task as returned by getRunningTasks(1); null when the list is
     * empty, as it is while the app has no task of its own.
     */
    public ComponentName getCurrentActivity(){
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> runningActivities =  am.getRunningTasks(1);
        return runningActivities.isEmpty() ? null : runningActivities.get(0).topActivity;
    }

    /**
     * The path has no leading slash, so it is resolved against the process working directory. If
     * listFiles returns null, the loop throws, the catch prints it, and an empty list is returned.
     */
    public static List<String> getDefaultNotificationSoundPathList() {
        List<String> list = new ArrayList<String>();
        try {
            File dir = new File("system/media/audio/notifications");
            File[] files = dir.listFiles();

            for(int i = 0; i < files.length; i++) {
                list.add(files[i].getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

}
