package com.dalrozo.vj.outside.android.xutils;

import android.app.Application;

import com.dalrozo.vj.outside.android.xutils.http.HttpManagerImpl;

/**
 * Entry to the HTTP layer. Ext.init keeps the application, whose cache directory ImageCache uses.
 */
public final class x {
    private static Application app;
    private static HttpManager httpManager;

    private x() {
    }

    public static Application app() {
        return app;
    }

    public static synchronized HttpManager http() {
        if (httpManager == null) {
            httpManager = new HttpManagerImpl();
        }
        return httpManager;
    }

    public static class Ext {
        public static void init(Application application) {
            app = application;
        }
    }
}
