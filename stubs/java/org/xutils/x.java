// Stand-in for xUtils 3: its entry point (init and the HTTP manager).
package org.xutils;

import android.app.Application;

public final class x {
    private static Application app;
    private static final HttpManager http = new HttpManager();

    public static HttpManager http() {
        return http;
    }

    public static class Ext {
        public static void init(Application application) {
            app = application;
        }
    }
}
