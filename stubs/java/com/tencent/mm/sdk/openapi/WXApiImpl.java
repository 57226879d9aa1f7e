// Stand-in for the WeChat share SDK and the WeChat app: no network. WeChat counts as installed
// when the package manager knows com.tencent.mm; a share it takes is answered, as WeChat does,
// by starting the app's <package>.wxapi.WXEntryActivity with the result in the extras below.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

class WXApiImpl implements IWXAPI {
    static final String WECHAT_PACKAGE = "com.tencent.mm";
    static final String EXTRA_ERR_CODE = "wxapi.resp.errCode";
    static final String EXTRA_TRANSACTION = "wxapi.resp.transaction";

    private final Context context;
    private String appId;
    private String registeredAppId;

    WXApiImpl(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String id) {
        if (id != null) appId = id;
        if (!isWXAppInstalled()) return false;
        registeredAppId = appId;
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (registeredAppId == null || !isWXAppInstalled() || !req.checkArgs()) return false;
        String pkg = context.getPackageName();
        Intent result = new Intent();
        result.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
        result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Each share that passes the checks is answered with ERR_OK at once. The real WeChat first
        // shows its own share screen, so the user can cancel and the app can get ERR_USER_CANCEL
        // instead.
        result.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        result.putExtra(EXTRA_TRANSACTION, req.transaction);
        context.startActivity(result);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) return false;
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        handler.onResp(resp);
        return true;
    }
}
