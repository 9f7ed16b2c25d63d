package com.baidu.input.ai.contract;

import com.baidu.input.db.greendao.table.VoiceMemoBean;
import com.baidu.input.ime.searchservice.view.BaseView;

/**
 * Contract between the voice memo edit screen and its presenter.
 */
public interface IVoiceMemoEditContract {
    interface IView extends BaseView<IPresenter> {
        void initTextContent(VoiceMemoBean bean);
    }

    interface IPresenter {
        void start();

        void loadMemo(long id);

        void saveMemo(VoiceMemoBean voiceMemoBean, String originSentence, String editedSentence, boolean isNew);
    }
}
