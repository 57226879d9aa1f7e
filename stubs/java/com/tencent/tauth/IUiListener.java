// Stand-in for the QQ share SDK: the app's receiver of a share's outcome.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
