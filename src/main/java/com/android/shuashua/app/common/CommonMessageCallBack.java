/*
 * Implements CallBack with an empty body, so every MyMsg passed in is ignored.
 */
package com.android.shuashua.app.common;

import com.android.shuashua.app.bean.MyMsg;

public class CommonMessageCallBack implements CallBack {
    @Override
    public void callBack(MyMsg myMessage) {

    }
}
