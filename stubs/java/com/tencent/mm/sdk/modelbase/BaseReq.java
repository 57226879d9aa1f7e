// Stand-in for the WeChat share SDK: a request the app sends to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    /** True when the request is complete enough for WeChat to take it. */
    public abstract boolean checkArgs();
}
