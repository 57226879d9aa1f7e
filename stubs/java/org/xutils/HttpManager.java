// Stand-in for xUtils 3: HTTP requests, done by org.xutils.http.HttpTask.
package org.xutils;

import org.xutils.common.Callback;
import org.xutils.http.HttpTask;
import org.xutils.http.RequestParams;

public final class HttpManager {
    public <T> Callback.Cancelable post(RequestParams params, Callback.CommonCallback<T> callback) {
        return HttpTask.start(params, callback);
    }
}
