/*
 * Lists every stored voice memo as a card in the assistant panel. doShow runs the base show step
 * and then loadCards, whose callback sends cards to handleCards and failures to onNoResult.
 * loadCards reads all memos on an io thread and fills resultList, which getCardWidth later uses to
 * choose between the base width and a narrower width for several cards.
 */
package com.baidu.input.ai.instructions;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.Gson;
import com.baidu.input.R;
import com.baidu.input.ai.bean.InstructionBean;
import com.baidu.input.ai.bean.VoiceMemoShowBean;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.db.greendao.table.VoiceMemoBean;
import com.baidu.input.db.greendao.table.VoiceMemoBeanManager;
import com.baidu.input.emotion.util.PixelUtils;
import com.baidu.input.ime.searchservice.view.CardBuildParams;
import com.baidu.input.pub.Global;

import java.util.List;

/**
 * Shows every stored memo as a card. With no memos the assistant shows the query with the
 * no-memo message (9) instead of reporting failure.
 */
public class VoiceMemoShowInterpreter extends BaseShowInstructionInterpreter {
    /**
     * Kept to report the empty case to the assistant manager under this instruction's key.
     */
    private String instructionKey;
    private JsonArray resultList;
    private VoiceMemoBeanManager voiceMemoBeanManager;

    public VoiceMemoShowInterpreter(String instructionKey, InstructionBean instructionBean, int source) {
        super(instructionKey, instructionBean, source);
        this.resultList = new JsonArray();
        this.instructionKey = instructionKey;
        this.voiceMemoBeanManager = new VoiceMemoBeanManager();
    }

    @Override
    protected void doShow(IInstructionInterpreter.InsCallback callback) {
        super.doShow(callback);
        loadCards(this.instructionBean, new Callback<JsonArray>() {
            @Override
            public void onSuc(JsonArray emotionItemList) {
                onResult(emotionItemList);
            }

            @Override
            public void onFail(int code, String msg) {
                onNoResult(callback);
            }

            public void onResult(JsonArray cardBeans) {
                handleCards(callback, cardBeans);
            }
        });
    }

    @Override
    protected CardBuildParams getCustomParams() {
        CardBuildParams params = createDefaultParams();
        // Starts from the default card parameters and only rounds the corners, using 8 dp
        // converted to pixels for the current screen.
        params.cornerRadius = PixelUtils.dip2px(Global.getAppContext(), 8.0f);
        return params;
    }

    @Override
    protected float getCardWidth() {
        // Two or more cards each take two thirds of the available width, so 720 px gives 480 px; a
        // single card keeps the base width.
        if (this.resultList == null || this.resultList.size() <= 1) {
            return super.getCardWidth();
        }
        return (2.0f * getAvailableWidth()) / 3.0f;
    }

    @Override
    protected void showNoResult() {
        showText(Global.getAppContext().getString(R.string.openmemo_interpreter_right_no_result));
    }

    @Override
    protected void loadCards(InstructionBean instructionBean, final Callback<JsonArray> callback) {
        if (instructionBean == null) {
            // A null instruction fails at once; otherwise the instruction's content is not read,
            // because every memo is listed.
            notifyFail(callback);
        } else {
            RxUtils.io().execute(() -> {
                List<VoiceMemoBean> list = voiceMemoBeanManager.loadAll();
                // When the table is empty, neither onSuc nor onFail is called; the error report
                // takes their place.
                if (!list.isEmpty()) {
                    Gson jsonMapper = new Gson();
                    resultList = new JsonArray();
                    for (VoiceMemoBean voiceMemoBean : list) {
                        VoiceMemoShowBean cardBean = new VoiceMemoShowBean();
                        String display;
                        // display is "none" when a memo has no replace phrase and "visible"
                        // otherwise.
                        if (TextUtils.isEmpty(voiceMemoBean.getReplacePhrase())) {
                            display = "none";
                        } else {
                            display = "visible";
                        }
                        cardBean.setTplid("10");
                        cardBean.setTitle(voiceMemoBean.getReplacePhrase());
                        cardBean.setTxt(voiceMemoBean.getRealSentence());
                        cardBean.setDisplay(display);
                        resultList.add(jsonMapper.toJsonTree(cardBean));
                    }
                    // This success call runs on the io thread itself, while the empty case below
                    // posts to the main thread.
                    callback.onSuc(resultList);
                } else {
                    // 没有备忘
                    RxUtils.mainThread().execute(() -> Global.getAssistantManager().reportError(instructionKey, 9));
                }
            });
        }
    }
}
