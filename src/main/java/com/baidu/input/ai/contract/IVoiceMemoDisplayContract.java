package com.baidu.input.ai.contract;

import com.baidu.input.db.greendao.table.VoiceMemoBean;
import com.baidu.input.ime.searchservice.view.BaseView;

import java.util.List;

/**
 * Contract between the voice memo list screen and its presenter.
 */
public interface IVoiceMemoDisplayContract {
    interface IView extends BaseView<IPresenter> {
        void displayPage(List<VoiceMemoBean> voiceMemoBeanList);
    }

    interface IPresenter {
        void start();

        void loadMemos();
    }
}
