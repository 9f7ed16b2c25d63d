/*
 * Pairs the view and the presenter of the AR module download screen. The presenter starts, cancels
 * and reports downloads. It moves the view through downloading, idle, complete and failed states,
 * and also sends progress updates and the hint text.
 */
package com.baidu.input.emotion.type.ar.armake.arrouter;

import com.baidu.input.emotion.base.BasePresenter;
import com.baidu.input.ime.searchservice.view.BaseView;
import com.baidu.input.skyhandwriting.IResultCallback;

public interface ArModuleLoadContract {

    interface View extends BaseView<Presenter> {

        void showDownloading();

        void showIdle();

        void showComplete();

        void updateProgress(float progress);

        void showHintText(boolean bhasArModule);

        void showDownloadFailed();
    }

    interface Presenter extends BasePresenter {

        boolean isDownloading();

        void startDownload();

        void setResultCallback(IResultCallback<Boolean> callback);

        void cancelDownload();
    }
}
