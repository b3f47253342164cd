// Stand-in for the Tapjoy SDK's TapjoyUtil: runs a task on the main thread (at once when called
// there, else posted to the main looper).
package com.tapjoy;

import android.os.Handler;
import android.os.Looper;

public class TapjoyUtil {
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            postOnMainThread(runnable);
        }
    }

    // Used by the stand-in to answer later on the main thread, as the SDK answers asynchronously.
    static void postOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
