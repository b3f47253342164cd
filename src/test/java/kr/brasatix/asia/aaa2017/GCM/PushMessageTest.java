/*
 * Tests push messages by walking the path the platform takes: platform() fakes a running task with
 * MainActivity on top and grants the app GCM's SEND permission, and deliver() sends the RECEIVE
 * broadcast, takes the service the receiver started, runs it on the test thread and returns the
 * notification posted under R.string.REQUEST_CODE_GCM_MESSAGE. The tests then check that
 * notification's text, title and target, and how a missing task and the push setting change it.
 */
package kr.brasatix.asia.aaa2017.GCM;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.Collections;

import kr.brasatix.asia.aaa2017.MainActivity;
import kr.brasatix.asia.aaa2017.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A push message delivered to the receiver as the platform delivers it, and the notification it leads to. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The platform's part: the app's task is running with MainActivity on top; the sender holds GCM's send permission. */
    @Before
    public void platform() {
        // Only topActivity is set; that is all the fake task carries.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // The app itself is the sender here, so it must hold the permission the broadcast below is
        // sent with.
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
    }

    /** Delivers a message (its values URL-encoded as EUC-KR) and runs the service that the receiver starts. */
    private Notification deliver(String msg) throws Exception {
        // GCM addresses a message by package through its category; msg is encoded the way the
        // receiver expects it, and type travels as the string "2" but is read back as the int 2 on
        // the notification's intent.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName())
                .putExtra("msg", URLEncoder.encode(msg, "EUC-KR"))
                .putExtra("type", "2");
        // Only receivers holding the named permission get an ordered broadcast sent this way.
        app.sendOrderedBroadcast(message, "com.google.android.c2dm.permission.SEND");
        // Delivery happens on the main looper, so nothing reaches the receiver until it idles.
        shadowOf(getMainLooper()).idle();

        // The receiver does not build the notification itself; it starts GcmIntentService, and
        // that start is taken off the queue here.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        GcmIntentService service = Robolectric.buildIntentService(GcmIntentService.class, started).create().get();
        // onHandleIntent is called directly, so the work runs synchronously on the test thread
        // rather than on the service's worker.
        service.onHandleIntent(started);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is kept as a string resource and parsed; getNotification returns null when
        // nothing was posted under it, which the switch-off test relies on.
        return shadowOf(notifications).getNotification(Integer.parseInt(app.getString(R.string.REQUEST_CODE_GCM_MESSAGE)));
    }

    @Test
    public void aMessageShowsANotificationThatOpensMainActivity() throws Exception {
        Notification notification = deliver("새 투표가 시작되었습니다");

        // The text comes back decoded, identical to what was sent.
        assertEquals("새 투표가 시작되었습니다", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(2, opens.getIntExtra("type", -1));
    }

    @Test
    public void aMessageShowsANotificationWhileTheAppHasNoTask() throws Exception {
        // An empty task list stands for the app not running at all.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());

        Notification notification = deliver("새 투표가 시작되었습니다");
        assertEquals("새 투표가 시작되었습니다", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void withThePushSwitchOffNoNotificationShows() throws Exception {
        // commit() writes synchronously, so the switch is already off when the service reads it.
        app.getSharedPreferences(app.getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE).edit()
                .putBoolean(app.getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_STATE), false).commit();

        assertNull(deliver("새 투표가 시작되었습니다"));
    }
}
