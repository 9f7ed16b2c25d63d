/*
 * Builds the view shown when a voice memo is created, storing the memo at once and opening an edit
 * target when it is clicked. It also ages a shared list of hit memos and delays a search by a
 * fixed interval. saveMemoFromText runs kernel detection and stores the text with the first
 * match's name and tag. scheduleSearch stores the keyword at once, then after 1200 ms sets the
 * searching flag and calls the caller's consumer on the main thread; isActive and getKeyword
 * expose that state.
 */
package com.baidu.input.ai.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.baidu.input.R;
import com.baidu.input.ai.bean.IPassiveHitVoiceMemoData;
import com.baidu.input.db.greendao.table.VoiceMemoBean;
import com.baidu.input.db.greendao.table.VoiceMemoBeanManager;
import com.baidu.input.pub.IntentManager;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MemoHelper {
    private String keyword = "";

    /**
     * In this class it becomes true only through scheduleSearch's delayed step; callers reset it
     * through setSearching.
     */
    private boolean searching = false;

    public boolean isActive() {
        return searching;
    }

    public void setSearching(boolean searching) {
        this.searching = searching;
    }

    public View createMemoView(ViewGroup parent, String normalPhrase) {
        View memoView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.voice_memo_create_content_show_layout, parent, false);
        ((TextView) memoView.findViewById(R.id.voice_memo_content_tv)).setText(normalPhrase);
        // The memo is inserted when the view is built, not when it is clicked, so each
        // createMemoView call adds a row; the returned id is captured for the click.
        long keyId = saveMemoFromText(normalPhrase);
        memoView.findViewById(R.id.voice_memo_click_edit_ll).setOnClickListener(v -> {
            JSONObject object = new JSONObject();
            try {
                // The click passes the saved id as JSON under key_id to IntentManager target 98.
                object.put("key_id", keyId);
            } catch (JSONException ignore) {
            }
            IntentManager.startTarget(parent.getContext(), (byte) 98, object.toString());
        });
        return memoView;
    }

    /**
     * Each call raises every hit memo's priority by one and drops any above 3, so a memo starting
     * at priority 0 survives three calls and is removed on the fourth. The return value says
     * whether any remain. Removal goes through the iterator so the list can change during the
     * walk.
     */
    public boolean pruneHitMemos() {
        Iterator<VoiceMemoBean> iterator = IPassiveHitVoiceMemoData.HIT_MEMO_LIST.iterator();
        while (iterator.hasNext()) {
            VoiceMemoBean bean = iterator.next();
            bean.setPriority(bean.getPriority() + 1);
            if (bean.getPriority() > 3) {
                iterator.remove();
            }
        }
        return !IPassiveHitVoiceMemoData.HIT_MEMO_LIST.isEmpty();
    }

    public void scheduleSearch(Consumer<Boolean> doOnStartSearch, String keyword) {
        this.keyword = keyword;
        // By default delay emits on RxJava's computation scheduler, so setSearching(true) runs off
        // the main thread; only the consumer is moved to the main thread. The subscription is not
        // kept, so a second call schedules another emission instead of replacing the first.
        Observable.just(true)
                .delay(1200, TimeUnit.MILLISECONDS)
                .doOnNext((Consumer<Boolean>) this::setSearching)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(doOnStartSearch);
    }

    private long saveMemoFromText(String src) {
        String kernelName = "";
        int kernelTag = 0;
        // Only the first detected sentence is used; with none, the memo is stored with the empty
        // name and tag 0.
        List<VoiceMemoBean> beans = DetectSentenceByKernelUtil.detectKernelSentences(src);
        if (!beans.isEmpty()) {
            VoiceMemoBean bean = beans.get(0);
            kernelName = bean.getReplacePhrase();
            kernelTag = bean.getTagNum();
        }
        VoiceMemoBeanManager dbManager = new VoiceMemoBeanManager();
        return dbManager.insertMemo(kernelName, src, kernelTag);
    }

    public String getKeyword() {
        return keyword;
    }
}
