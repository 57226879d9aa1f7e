// Stand-in for the QQ share SDK and the QQ app: no network. A share is checked and answered to
// the listener on the main thread; the login session is read from the "tencent_<appId>" prefs.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.share.QQShare;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    static final int REQUEST_QQ_SHARE = 10103;
    static final String EXTRA_RESPONSE = "response";
    static final String EXTRA_ERROR_CODE = "error_code";
    static final String EXTRA_ERROR_MSG = "error_msg";

    private final SharedPreferences session;
    private final Handler main = new Handler(Looper.getMainLooper());

    private Tencent(String appId, Context context) {
        session = context.getSharedPreferences("tencent_" + appId, Context.MODE_PRIVATE);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public boolean isSessionValid() {
        return session.getString("access_token", null) != null
                && System.currentTimeMillis() < session.getLong("expires_at", 0);
    }

    public String getOpenId() {
        return session.getString("openid", null);
    }

    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        final String title = params.getString(QQShare.SHARE_TO_QQ_TITLE);
        final String url = params.getString(QQShare.SHARE_TO_QQ_TARGET_URL);
        final boolean qzone = (params.getInt(QQShare.SHARE_TO_QQ_EXT_INT) & QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN) != 0;
        // The activity argument is ignored and no QQ screen opens: the outcome goes straight to
        // the listener. The user can therefore never cancel here, unlike the real SDK, which opens
        // QQ and hands the result back through onActivityResult and onActivityResultData.
        main.post(new Runnable() {
            @Override
            public void run() {
                if (title == null || title.isEmpty() || url == null || !url.matches("(?i)https?://.+")) {
                    listener.onError(new UiError(-6, "invalid share parameters", "title=" + title + ", targetUrl=" + url));
                    return;
                }
                try {
                    listener.onComplete(new JSONObject().put("ret", 0).put("target", qzone ? "qzone" : "qq").put("url", url));
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, e.getMessage(), null));
                }
            }
        });
    }

    /** Hands a share result that came back through onActivityResult to the listener. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE) return false;
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            listener.onCancel();
        } else if (data.hasExtra(EXTRA_ERROR_CODE)) {
            listener.onError(new UiError(data.getIntExtra(EXTRA_ERROR_CODE, -1), data.getStringExtra(EXTRA_ERROR_MSG), null));
        } else {
            try {
                listener.onComplete(new JSONObject(data.getStringExtra(EXTRA_RESPONSE)));
            } catch (JSONException | NullPointerException e) {
                listener.onError(new UiError(-4, "bad response", String.valueOf(e)));
            }
        }
        return true;
    }
}
