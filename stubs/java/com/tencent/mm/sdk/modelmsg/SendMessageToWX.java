// Stand-in for the WeChat share SDK: send a message to a chat (scene 0) or to Moments (scene 1).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        public WXMediaMessage message;
        public int scene;

        @Override
        public boolean checkArgs() {
            return message != null && message.checkArgs() && (scene == 0 || scene == 1);
        }
    }

    public static class Resp extends BaseResp {
    }
}
