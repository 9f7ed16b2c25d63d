/*
 * Runs one suggestion-type cloud request for the input method. buildText takes up to 15 characters
 * before the cursor, minus any inline composing text, and for strategy 0 in mode 32 it also adds
 * the pending input. prepareRequest decides whether the request is skipped, and notifyResult
 * delivers the returned suggestions. The text from buildText, or from a later onInput, is kept in
 * editorString and is read by prepareRequest and notifyResult. Results go either as an event to
 * the search service or straight to the old suggestion bar, depending on the editor id.
 */
package com.baidu.input.ime.cloudinput.manage;

import android.text.TextUtils;

import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.InputEventHandler;
import com.baidu.input.ime.cloudinput.CloudInfo;
import com.baidu.input.ime.cloudinput.CloudLog;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.cloudinput.CloudSetting;
import com.baidu.input.ime.connection.ImeInputConnHelper;
import com.baidu.input.ime.inputbar.InputBarState;
import com.baidu.input.ime.searchservice.bean.SuggestEventBean;
import com.baidu.input.ime.searchservice.bean.VerticalCategoryBean;
import com.baidu.input.ime.searchservice.event.SuggestResultEvent;
import com.baidu.input.ime.searchservice.utils.GlobalSetting;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.SysInfo;

public class SugStrategy extends AbsCloudStrategy {
    private InputEventHandler inputEventHandler;
    /**
     * Set by prepareRequest and returned by shouldSkip; nothing in this class sets it back to
     * false, so once marked finished this strategy keeps reporting skip.
     */
    private boolean finished;
    private String[] extraWords;
    public static boolean cloudSugShown = false;
    private String editorString;

    @Override
    public Object[] getResults() {
        return getSugResults();
    }

    /**
     * Only the first element of extraWords is ever read, by buildText for strategy 0.
     */
    public SugStrategy(int strategyId, InputEventHandler evenHandler, String[] extraWords,
            ICloudCallback<CloudOutputService> callback) {
        super(callback, CloudSetting.NET_TYPE_SUG, strategyId);
        this.extraWords = extraWords;
        this.inputEventHandler = evenHandler;
    }

    @Override
    public void prepareRequest() {
        if (null == Global.imeService) {
            return;
        }
        // For the aiboard package the editor id is refreshed from the category that matches the
        // editor content. When no category matches, it falls back to the global search type code,
        // so notifyResult later routes by the current editor.
        if ("com.baidu.aiboard".equals(
                CloudInfo.getSugPackageInfo())) {
            // if and only if packageName is aiboard , need to reset the editorId

            VerticalCategoryBean vcb = Global.imeService
                    .findCategoryByEditorContent();
            CloudInfo.setEditorId(vcb == null ? GlobalSetting.getSearchTypeCode() : vcb.getEditorId());
        }
        // Strategy 1 is finished by null or empty text, while any strategy with null text is
        // finished and also dismisses the suggestion bar; for example an empty string finishes
        // strategy 1 but not strategy 0.
        if (strategyId == 1 && (editorString == null || TextUtils.isEmpty(editorString))) {
            finished = true;
        }
        if (editorString == null) {
            finished = true;
            inputEventHandler.dismissSugBar();
        }
        CloudLog.setEditorString(editorString);
    }

    @Override
    public String buildText(InputBarState inputBarState) {
        String result = null;
        if (null == Global.imeService) {
            return result;
        }
        // Null here means the text before the cursor could not be read as a String.
        result = getInputText();

        if (strategyId == 1 && (result == null || TextUtils.isEmpty(result))) {
            return null;
        }

        // getInputText reads at most 15 characters, so a length of 15 means the text filled the
        // whole window, and such input gets no request text.
        if (null != result && result.length() >= 15) {
            return null;
        }
        // Only strategy 0 in group 32 adds the pending input to the editor text; the input
        // type decides how.
        if (this.strategyId == 0
                && this.inputEventHandler.inputStat.primaryMode == 32) {
            byte curInputMode = Global.imeService.inputStat.inputType;

            // Type 33 appends the input buffer; types 34 and 35 with inline composing replace the
            // text with the first extra word; other types append that word. For example, text "ab"
            // with extra word "cd" gives "cd" for type 34 and "abcd" for another type.
            if (curInputMode == 33) {
                if (inputBarState.getInputBufferText() != null) {
                    result = (result == null ? "" : result) + inputBarState.getInputBufferText();
                }
            } else {
                if (!ImePref.noInlineComposing
                        && (curInputMode == 34 || curInputMode == 35)) {
                    if (null != extraWords && extraWords.length > 0) {
                        result = extraWords[0];
                    }
                } else {
                    if (null != extraWords && extraWords.length > 0) {
                        result = (result == null ? "" : result) + extraWords[0];
                    }

                }
            }
        }
        // Kept for prepareRequest() and notifyResult(), and overwritten by onInput().
        editorString = result;
        return result;
    }

    @Override
    public void notifyResult() {
        CloudOutputService cService = CloudDataManager.getInstance()
                .getResult();
        // The top result is written to the shared core string, marked with index -18, before the
        // white-list check, so this happens even when no suggestion is shown.
        if (cService != null && Global.coreString != null) {
            Global.coreString.value = cService.word;
            Global.coreString.index = -18;
            SysInfo.addCount((byte) 1, (short) 1848);
        }
        if (!Global.imeService.cloudRequester.isSugWhiteListed()) {
            return;
        }
        // The && chain binds before the ternary, so show is false only when composing text and
        // editor text are both empty and this is strategy 0; strategy 1 with both empty still
        // shows.
        boolean show = TextUtils.isEmpty(inputEventHandler.composingText)
                && TextUtils.isEmpty(editorString)
                && getStrategyId() == 0 ? false
                : true;
        // Strategy 4 also needs readable text before the cursor; a non-empty editorString alone
        // does not make it show.
        if (show && getStrategyId() == 4 && TextUtils.isEmpty(getInputText())) {
            show = false;
        }
        if (show) {
            CloudOutputService[] cloudOutputServices = CloudDataManager.getInstance()
                    .getSugResults();
            /**
             * 当前输入法上联想词条相关信息：编辑框ID，候选词数据结构，是否关闭联想框
             */
            SuggestEventBean sugSetting = new SuggestEventBean(
                    CloudInfo.getEditorId(), cloudOutputServices,
                    getStrategyId() == 1);
            // With an empty result list neither the search service nor the old bar is refreshed or
            // closed.
            if (!CollectionUtil.isEmpty(cloudOutputServices)) {

                if (CloudInfo.getEditorId() >= 101) {
                    // 若当前编辑框类型已经在搜索服务内做了新样式改造，则推送消息给搜索服务联想框
                    InnerEventBus.getInstance().post(new SuggestResultEvent(sugSetting));
                } else {
                    // 如果是搜索服务打开状态，拒绝刷新老的联想SugBar
                    if (Global.imeService.isSearchServiceOn()) {
                        return;
                    }

                    // SugBar没有初始化, 直接返回
                    if (inputEventHandler.sugBarView == null) {
                        return;
                    }

                    /**
                     * 候选框刷新
                     */
                    inputEventHandler.sugBarView
                            .showOutput(sugSetting.getCloudOutputServices(),
                                    sugSetting.isToClose());
                }
            }
        }
    }

    @Override
    public boolean shouldSkip() {
        return finished;
    }

    @Override
    public int getDelayTime() {
        return 0;
    }

    /**
     * Returns whatever CloudDataManager currently holds, not data kept by this strategy.
     */
    public CloudOutputService[] getSugResults() {
        return CloudDataManager.getInstance().getSugResults();
    }

    /*
     * 获取云输入搜索用到的输入文本
     */
    private String getInputText() {
        String result = null;
        // A CharSequence that is not a plain String, such as styled text, is treated as unreadable
        // and yields null.
        CharSequence inputSeq = ImeInputConnHelper.getInstance().getTextBeforeCursor(15, 0);
        if (inputSeq != null && inputSeq instanceof String) {

            result = (String) inputSeq;
            // strip the composing display text from the end
            if (!ImePref.noInlineComposing
                    && Global.imeService.inputStat.inputType == 33
                    && strategyId != 2) {
                String displayText = inputEventHandler.getInputBarState().buildDisplayText(false);
                if (displayText.length() <= result.length()) {
                    result = result.substring(0, result.length() - displayText.length());
                }
            }
        }
        return result;
    }

    @Override
    public void onInput(String inputString) {
        // Replaces the text from buildText, so prepareRequest and notifyResult work on the latest
        // input.
        this.editorString = inputString;
    }
}
