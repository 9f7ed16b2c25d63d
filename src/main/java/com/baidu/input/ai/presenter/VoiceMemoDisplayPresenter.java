/*
 * Loads every stored voice memo through VoiceMemoBeanManager and hands the whole list to the
 * attached view for display.
 */
package com.baidu.input.ai.presenter;

import com.baidu.input.ai.contract.IVoiceMemoDisplayContract;
import com.baidu.input.db.greendao.table.VoiceMemoBeanManager;

public class VoiceMemoDisplayPresenter implements IVoiceMemoDisplayContract.IPresenter {
    private VoiceMemoBeanManager voiceMemoManager;
    private IVoiceMemoDisplayContract.IView view;

    public VoiceMemoDisplayPresenter(IVoiceMemoDisplayContract.IView view) {
        this.view = view;
        voiceMemoManager = new VoiceMemoBeanManager();
    }

    @Override
    public void start() {

    }

    @Override
    public void loadMemos() {
        // A presenter built with a null view silently ignores loadMemos; otherwise all memos are
        // loaded in one call, with no paging.
        if (view != null) {
            view.displayPage(voiceMemoManager.loadAll());
        }
    }

}
