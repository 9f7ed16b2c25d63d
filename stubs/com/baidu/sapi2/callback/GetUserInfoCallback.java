// Stand-in for the account sign-in SDK; nobody is ever signed in.
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.GetUserInfoResult;

public interface GetUserInfoCallback {

    default void onStart() {
    }

    default void onFinish() {
    }

    default void onSuccess(GetUserInfoResult result) {
    }

    default void onFailure(GetUserInfoResult result) {
    }

    default void onBdussExpired(GetUserInfoResult result) {
    }
}
