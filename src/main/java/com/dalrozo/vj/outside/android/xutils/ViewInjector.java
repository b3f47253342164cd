/*
 * Declares injection into an activity, a fragment with inflater and container returning a View, a
 * handler with its view, or a view.
 */
package com.dalrozo.vj.outside.android.xutils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface ViewInjector {
    void inject(Activity activity);

    View inject(Object fragment, LayoutInflater inflater, ViewGroup container);

    void inject(Object handler, View view);

    void inject(View view);
}
