// Stand-in for the account sign-in SDK; nobody is ever signed in.
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.GetTplStokenResult;

public interface GetTplStokenCallback {

    default void onStart() {
    }

    default void onFinish() {
    }

    default void onSuccess(GetTplStokenResult result) {
    }

    default void onFailure(GetTplStokenResult result) {
    }
}
