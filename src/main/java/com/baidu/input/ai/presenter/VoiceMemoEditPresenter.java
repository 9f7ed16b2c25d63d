/*
 * Backs the memo edit screen. It loads one memo by id into the view, and on save it either inserts
 * a new row or updates the bean it was given. The tag number and a fallback original phrase are
 * derived from kernel sentence detection on the edited text.
 */
package com.baidu.input.ai.presenter;

import android.text.TextUtils;

import com.baidu.input.ai.contract.IVoiceMemoEditContract;
import com.baidu.input.ai.utils.DetectSentenceByKernelUtil;
import com.baidu.input.db.greendao.table.VoiceMemoBean;
import com.baidu.input.db.greendao.table.VoiceMemoBeanManager;

import java.util.List;

public class VoiceMemoEditPresenter implements IVoiceMemoEditContract.IPresenter {
    private VoiceMemoBeanManager voiceMemoManager;
    private IVoiceMemoEditContract.IView view;

    public VoiceMemoEditPresenter(IVoiceMemoEditContract.IView view) {
        this.view = view;
        voiceMemoManager = new VoiceMemoBeanManager();
    }

    @Override
    public void start() {

    }

    @Override
    public void loadMemo(long id) {
        if (view != null) {
            view.initTextContent(voiceMemoManager.loadById(id));
        }
    }

    @Override
    public void saveMemo(VoiceMemoBean voiceMemoBean, String originSentence, String editedSentence, boolean isNew) {
        // The tag number stays 0 when the detector finds nothing in the edited text.
        int tagNum = 0;

        List<VoiceMemoBean> kernelMemoBeans = DetectSentenceByKernelUtil.detectKernelSentences(editedSentence);
        // Only the first detected sentence is used. Its phrase replaces originSentence only when
        // that is null or empty. For example, an empty origin plus a first detection with phrase P
        // and tag 3 stores P with tag 3.
        if (!kernelMemoBeans.isEmpty()) {
            VoiceMemoBean temp = kernelMemoBeans.get(0);
            originSentence = TextUtils.isEmpty(originSentence) ? temp.getReplacePhrase() : originSentence;
            tagNum = temp.getTagNum();
        }

        // For new memos voiceMemoBean is not read; for existing ones it must be non-null, since
        // its fields are overwritten and written back.
        if (isNew) {
            voiceMemoManager.insertMemo(originSentence, editedSentence, tagNum);
        } else {
            voiceMemoBean.setReplacePhrase(originSentence);
            voiceMemoBean.setRealSentence(editedSentence);
            voiceMemoBean.setTagNum(tagNum);
            voiceMemoManager.update(voiceMemoBean);
        }
    }

}
