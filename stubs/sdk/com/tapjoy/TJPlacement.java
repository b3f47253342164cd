// Stand-in for the Tapjoy SDK's TJPlacement: a request always succeeds with no content available
// (onRequestSuccess, then isContentAvailable() false, which is how the callers tell an empty
// placement), so content is never ready or shown and no video plays.
package com.tapjoy;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    // No video ever plays, so the listener is never called.
    public void setVideoListener(TJPlacementVideoListener videoListener) {
    }

    public void requestContent() {
        TapjoyUtil.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onRequestSuccess(TJPlacement.this);
            }
        });
    }

    public boolean isContentAvailable() {
        return false;
    }

    // There is never content to show.
    public void showContent() {
    }
}
