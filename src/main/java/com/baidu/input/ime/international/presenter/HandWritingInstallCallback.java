/*
 * Callback that ignores the result code and the error and, on a result, sends a version request
 * with action 89, passing the held handwriting presenter.
 */
package com.baidu.input.ime.international.presenter;

import com.baidu.aiboard.ImeUserExperienceActivity;
import com.baidu.input.network.CheckVerReq;

class HandWritingInstallCallback implements ImeUserExperienceActivity.ResultCallback {
    InputTypeSettingPresenter.HandWrtingPresenter presenter;

    @Override
    public void onResult(byte resultCode) {
        new CheckVerReq(presenter, (byte) 89, 0, 0).requestVersion();
    }

    @Override
    public void onError(byte errorCode) {
    }

}
