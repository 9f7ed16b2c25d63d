/*
 * Handles a voice-memo send instruction. It reads the instruction's search detail, queries stored
 * memos on an io thread, then on the main thread either commits one memo's sentence straight into
 * the current editor or builds cards for several matches. doUp runs the base show step and gives
 * loadCards a callback that passes cards to handleCards, while onFail ends in onNoResult.
 * voiceMemoBeans and resultList are shared between the io work and the posted main-thread steps.
 * loadCards or loadAllMemos replace them, addResultItems reads the first and appends to the
 * second, and getCardWidth sizes cards from the final list.
 */
package com.baidu.input.ai.instructions;

import android.text.TextUtils;
import android.view.inputmethod.InputConnection;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import com.google.gson.Gson;
import com.baidu.input.R;
import com.baidu.input.ai.bean.InstructionBean;
import com.baidu.input.ai.bean.VoiceMemoSearchDetailBean;
import com.baidu.input.ai.bean.VoiceMemoShowBean;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.db.greendao.table.VoiceMemoBean;
import com.baidu.input.db.greendao.table.VoiceMemoBeanManager;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VoiceMemoSendInterpreter extends BaseShowInstructionInterpreter {
    /**
     * Taken once at construction, so every commit goes to the editor connection that was current
     * when this interpreter was created.
     */
    private InputConnection inputConnection;
    /**
     * Memos found by the latest query; replaced on the io thread and read later by the tasks
     * posted to the main thread.
     */
    private List<VoiceMemoBean> voiceMemoBeans;
    /**
     * Card JSON for the current result; it is set to a new array before each query, so
     * addResultItems never appends to items from an earlier run.
     */
    private JsonArray resultList;
    private VoiceMemoBeanManager voiceMemoBeanManager;

    public VoiceMemoSendInterpreter(String instructionName, InstructionBean instructionBean, int source) {
        super(instructionName, instructionBean, source);
        this.inputConnection = Global.imeService.getCurrentInputConnection();
        this.voiceMemoBeans = new ArrayList<>();
        this.resultList = new JsonArray();
        this.voiceMemoBeanManager = new VoiceMemoBeanManager();
    }

    @Override
    protected int getType() {
        return 4;
    }

    @Override
    protected void doUp(IInstructionInterpreter.InsCallback callback) {
        super.doShow(callback);
        // Cards reach handleCards with the same InsCallback; onFail ends in onNoResult with that
        // callback.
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
    protected void loadCards(InstructionBean instructionBean, final Callback<JsonArray> callback) {
        // A null instruction fails at once, on the calling thread, without running any query.
        if (instructionBean == null) {
            notifyFail(callback);
        } else {
            // Queries run on the io scheduler. Commits and callbacks below are posted back to
            // the main thread.
            RxUtils.io().execute(() -> {
                JsonObject cardBean = instructionBean.getDetail();
                // The detail object is mapped onto VoiceMemoSearchDetailBean; if that gives null,
                // nothing further happens and no callback is called.
                VoiceMemoSearchDetailBean voiceMemoSearchDetailBean = new Gson().fromJson(cardBean, VoiceMemoSearchDetailBean.class);
                if (voiceMemoSearchDetailBean != null) {
                    ArrayList<String> userWordAnyWild = voiceMemoSearchDetailBean.getUserWordAnyWild();
                    String contentType = voiceMemoSearchDetailBean.getContentType();
                    resultList = new JsonArray();
                    // With no content type the search is by words only, and with no words at all
                    // every memo is listed as a card through loadAllMemos.
                    if (TextUtils.isEmpty(contentType)) {
                        if (userWordAnyWild == null || userWordAnyWild.isEmpty()) {
                            loadAllMemos(callback);
                        } else {
                            // Matching on replace phrases is tried first; the real sentence is
                            // searched with the same words only when that finds nothing.
                            voiceMemoBeans = voiceMemoBeanManager.searchByReplacePhrase(userWordAnyWild);
                            int memoSize = voiceMemoBeans.size();
                            if (memoSize <= 0) {
                                voiceMemoBeans = voiceMemoBeanManager.searchByRealSentence(userWordAnyWild);
                                // The fallback result is judged on the main thread: none fails,
                                // one is committed with the cursor placed after it, and several
                                // become cards with whole sentences.
                                RxUtils.mainThread().execute(() -> {
                                    if (voiceMemoBeans.size() <= 0) {
                                        notifyFail(callback);
                                    } else if (voiceMemoBeans.size() == 1) {
                                        // 一条备忘，直接发送
                                        inputConnection.commitText(voiceMemoBeans.get(0)
                                                .getRealSentence(), 1);
                                    }
                                    else {
                                        // 多条备忘，展示卡片
                                        addResultItems(0, null, null);
                                        callback.onSuc(resultList);
                                    }
                                });
                            } else if (memoSize == 1) {
                                // 只有一条备忘，直接发送
                                RxUtils.mainThread().execute(() -> inputConnection.commitText(voiceMemoBeans.get(0).getRealSentence(), 1));
                            } else {
                                RxUtils.mainThread().execute(() -> {
                                    // 多条备忘，展示卡片
                                    addResultItems(0, null, null);
                                    callback.onSuc(resultList);
                                });
                            }
                        }
                    } else {
                        // A content type becomes tag 1 for phonenumber, 2 for idnumber and 0
                        // otherwise, and it limits the query to memos with that tag; any words
                        // narrow the query further by replace phrase.
                        int tagNum = getContentTypeCode(contentType);
                        String position = voiceMemoSearchDetailBean.getPosition();
                        String digit = voiceMemoSearchDetailBean.getDigit();
                        if (userWordAnyWild == null || userWordAnyWild.isEmpty()) {
                            voiceMemoBeans = voiceMemoBeanManager.loadByTagNum(tagNum);
                        } else {
                            voiceMemoBeans = voiceMemoBeanManager.searchByReplacePhraseAndTagNum(userWordAnyWild, tagNum);
                        }
                        // The size is read here on the io thread and captured by the main-thread
                        // task below.
                        int memoSize = voiceMemoBeans.size();
                        RxUtils.mainThread().execute(() -> {
                            if (memoSize <= 0) {
                                // 无匹配数据，提示用户
                                notifyFail(callback);
                            } else if (memoSize == 1) {
                                // 只有一条备忘
                                String res = voiceMemoBeans.get(0).getRealSentence();
                                // The number is cut out only when both position and digit are set.
                                // Tag 0 keeps the whole sentence; if no number is found, an empty
                                // string is committed.
                                if (!TextUtils.isEmpty(position) && !TextUtils.isEmpty(digit)) {
                                    res = extractIfRequested(res, tagNum, position, digit);
                                }
                                inputConnection.commitText(res, 1);
                            } else {
                                // 多条备忘，展示卡片
                                if (!TextUtils.isEmpty(position) && !TextUtils.isEmpty(digit)) {
                                    // Each card's text is cut the same way as in the single-memo
                                    // case; for example, position "la" with digit "4" on a memo
                                    // holding 13812345678 shows 5678.
                                    addResultItems(tagNum, position, digit);
                                } else {
                                    // Without both position and digit, tag 0 is passed, so every
                                    // card shows its whole sentence.
                                    addResultItems(0, null, null);
                                }
                                callback.onSuc(resultList);
                            }
                        });
                    }
                }
            });
        }
    }

    // 展示所有备忘
    private void loadAllMemos(final Callback<JsonArray> callback) {
        // This is a further io task; callback.onSuc and notifyFail are posted back to the main
        // thread.
        RxUtils.io().execute(() -> {
            // Builds one card per memo with the full sentence and no cutting; an empty table is
            // reported as a failure through notifyFail.
            List<VoiceMemoBean> list = voiceMemoBeanManager.loadAll();
            if (!list.isEmpty()) {
                Gson jsonMapper = new Gson();
                resultList = new JsonArray();
                for (VoiceMemoBean voiceMemoBean : list) {
                    VoiceMemoShowBean cardBean = new VoiceMemoShowBean();
                    String display;
                    // display is "none" for a memo with no replace phrase and "visible" otherwise,
                    // the same rule as getDisplayVisibility.
                    if (TextUtils.isEmpty(voiceMemoBean.getReplacePhrase())) {
                        display = "none";
                    } else {
                        display = "visible";
                    }
                    // Template "10" is the same one addResultItems uses, so both paths produce the
                    // same card layout.
                    cardBean.setTplid("10");
                    cardBean.setTitle(voiceMemoBean.getReplacePhrase());
                    cardBean.setTxt(voiceMemoBean.getRealSentence());
                    cardBean.setDisplay(display);
                    resultList.add(jsonMapper.toJsonTree(cardBean));
                }
                RxUtils.mainThread().execute(() -> callback.onSuc(resultList));
            } else {
                RxUtils.mainThread().execute(() -> notifyFail(callback));
            }
        });
    }

    // 提取手机号或者身份证号
    private String extractSegment(int tagNum, String sentence, String position, String digit) {
        // The pattern depends on the tag. Tag 1 matches an 11-digit run starting with 1 and then a
        // digit from 3 to 8. Tag 2 matches an 18-character run whose middle eight digits form a
        // year 19xx or 20xx plus a month and a day valid for that month (February up to 29),
        // ending in a digit, x or X. Any other tag yields an empty string.
        Pattern pattern;
        if (tagNum == 1) {
            pattern = Pattern.compile("1[3-8][0-9]{9}");
        } else if (tagNum == 2) {
            pattern = Pattern.compile("[1-9][0-9]{5}(19|20)[0-9]{2}((01|03|05|07|08|10|12)(0[1-9]|[1-2][0-9]|31)|(04|06|09|11)(0[1-9]|[1-2][0-9]|30)|02(0[1-9]|[1-2][0-9]))[0-9]{3}([0-9]|x|X)");
        } else {
            return "";
        }
        Matcher matcher = pattern.matcher(sentence);
        // Only the first match in the sentence is used.
        if (matcher.find()) {
            String group = matcher.group();
            try {
                // digit is the number of characters to keep: "fo" keeps the first ones and "la"
                // the last ones. For example, 110101199003071234 with "fo" and "6" gives 110101.
                int cut = Integer.parseInt(digit);
                if ("fo".equals(position)) {
                    return group.substring(0, cut);
                }
                if ("la".equals(position)) {
                    return group.substring(group.length() - cut, group.length());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    @Override
    protected float getCardWidth() {
        // One card or none keeps the base width; two or more make each card two thirds of the
        // available width, so 900 px available gives 600 px.
        if (this.resultList == null || this.resultList.size() <= 1) {
            return super.getCardWidth();
        }
        return (2.0f * getAvailableWidth()) / 3.0f;
    }

    @Override
    protected int getCardBackground() {
        return 587202559;
    }

    /**
     * Overridden with an empty body, so calling notifyStart on this interpreter does nothing.
     */
    @Override
    protected void notifyStart(IInstructionInterpreter.InsCallback callback) {
    }

    @Override
    protected void showNoResult() {
        showText(Global.getAppContext().getString(R.string.sendmemo_interpreter_right_no_result));
    }

    /**
     * Appends one card per memo in voiceMemoBeans to resultList without clearing it first, so
     * callers rely on loadCards having reset the array.
     */
    private void addResultItems(int tagNum, String position, String digit) {
        String realSentence;
        for (VoiceMemoBean voiceMemoBean : this.voiceMemoBeans) {
            VoiceMemoShowBean voiceMemoShowBean = new VoiceMemoShowBean();
            voiceMemoShowBean.setTplid("10");
            voiceMemoShowBean.setTitle(voiceMemoBean.getReplacePhrase());
            realSentence = extractIfRequested(voiceMemoBean.getRealSentence(), tagNum, position, digit);
            voiceMemoShowBean.setTxt(realSentence);
            voiceMemoShowBean.setDisplay(getDisplayVisibility(voiceMemoBean.getReplacePhrase()));
            this.resultList.add(new Gson().toJsonTree(voiceMemoShowBean));
        }
    }

    /**
     * Tag 0 or a missing position or digit leaves the sentence whole. Otherwise the cut piece
     * replaces the sentence, or an empty string does when nothing matches.
     */
    private String extractIfRequested(String realSentence, int tagNum, String position, String digit) {
        if (tagNum == 0 || TextUtils.isEmpty(position) || TextUtils.isEmpty(digit)) {
            return realSentence;
        }
        return extractSegment(tagNum, realSentence, position, digit);
    }

    private String getDisplayVisibility(String title) {
        return TextUtils.isEmpty(title) ? "none" : "visible";
    }

    /**
     * Any type other than the two names maps to 0, which later means no cutting.
     */
    private int getContentTypeCode(String contentType) {
        int i;
        switch (contentType) {
            case "phonenumber":
                i = 1;
                break;
            case "idnumber":
                i = 2;
                break;
            default:
                i = 0;
                break;
        }
        return i;
    }
}
