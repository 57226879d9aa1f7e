/*
 * Single-method callback contract that receives a MyMsg.
 */
package com.android.shuashua.app.common;

import com.android.shuashua.app.bean.MyMsg;

public interface CallBack {
    public void callBack(MyMsg myMessage);
}
