package kr.brasatix.asia.aaa2017;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import kr.brasatix.asia.aaa2017.Intro.ActivityIntro;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start: MainActivity as the launcher starts it, the intro it asks for built
 * from the recorded intent and run until it finishes, and the intro's result handed back; Play's
 * billing service (the stand-in, answering unpaid) is what the app's bindService gets.
 */
public final class MainLaunch {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    /** What the intro returned (built from the stand-in's answers). */
    public final Intent introResult;

    private MainLaunch(ActivityController<MainActivity> controller, Intent introResult) {
        this.controller = controller;
        this.activity = controller.get();
        this.introResult = introResult;
    }

    public static MainLaunch start() {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), new BillingServiceStandIn());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity.IntentForResult forIntro = shadowOf(main.get()).getNextStartedActivityForResult();
        final ActivityController<ActivityIntro> intro = Robolectric.buildActivity(ActivityIntro.class, forIntro.intent).setup();
        waitUntil(() -> intro.get().isFinishing());
        ShadowActivity introShadow = shadowOf(intro.get());
        shadowOf(main.get()).receiveResult(forIntro.intent, introShadow.getResultCode(), introShadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return new MainLaunch(main, introShadow.getResultIntent());
    }

    /** The activity that the app started last, removed from the record. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the main looper, 100 ms of its clock at a time, until the condition holds (20 s at most). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
