package com.android.shuashua.app.bean;

import java.io.Serializable;

/**
 * 消息头（MyMsg.head）
 */
public class MsgHeader implements Serializable {
}
