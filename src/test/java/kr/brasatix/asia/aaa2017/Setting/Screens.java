/*
 * Static helpers shared by the Setting tests, each taking the activity or context it works on.
 * startedFrom and nextStartedClass both take the next intent from Robolectric's record of started
 * activities, so each call removes that intent from what later calls see. pref reads the shared
 * preferences from TestSupport.
 */
package kr.brasatix.asia.aaa2017.Setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.Robolectric;

import static kr.brasatix.asia.aaa2017.TestSupport.dialogMessage;
import static kr.brasatix.asia.aaa2017.TestSupport.prefs;
import static kr.brasatix.asia.aaa2017.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The host's part for the Setting tests: starting screens from recorded intents, waiting, reading dialogs. */
final class Screens {
    /**
     * The private constructor keeps the class from being instantiated.
     */
    private Screens() {
    }

    /** Builds the activity that {@code from} started last, as the platform would. */
    static <T extends Activity> T startedFrom(Activity from, Class<T> type) {
        // Fails if nothing was started or the wrong class was started. The screen is then built
        // with that same intent, so its extras reach the new activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String nextStartedClass(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Returns null when nothing is left to read. An intent with no component, such as an
        // implicit ACTION_VIEW, is reported by its action instead of a class name.
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    /** Waits for a dialog with this message. */
    static void waitForDialog(String message) throws Exception {
        // Calling equals on the expected message means a null dialogMessage simply counts as no
        // match.
        waitFor(() -> message.equals(dialogMessage()));
    }

    /**
     * setText replaces the whole field at once, with no key events.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * A missing key gives "", where TestSupport.pref gives null, which is why LoginTest compares
     * an absent token with "".
     */
    static String pref(Context context, int key) {
        return prefs().getString(context.getString(key), "");
    }
}
