/*
 * Contract the presenter uses to drive the clipboard card: it sets the content, shows segments or
 * a failure state, and closes the card. The styling setters return the view so they can be chained
 * before the card is shown.
 */
package com.baidu.input.ime.front.smartclipboard.view;

import android.text.SpannableStringBuilder;

import com.baidu.input.ime.front.smartclipboard.callback.SmartClipCallback;

import java.util.List;

public interface ISmartClipboardView {

    /**
     * 设置初始剪切板文字
     */
    ISmartClipboardView setInitContent(String content);

    /**
     * 设置处理后的剪切板文字
     */
    void setTextClip(SpannableStringBuilder spannableStringBuilder);

    /**
     * 将一组分词添加到流式布局中
     */
    void addAllItemToSegFlowLayout(List<String> listSegs);

    /**
     * 设置分词前的文本
     */
    ISmartClipboardView setSegBefore(String initContent);

    /**
     * 请求对文本分词
     */
    ISmartClipboardView setSegAfter(String segContent);

    /**
     * Receiver of close requests. The implementation's dismiss calls its close, so it has to be
     * set before anything dismisses the card.
     */
    void setSmartClipCallback(SmartClipCallback callback);

    /**
     * 展示分词结果
     */
    void displayAfterSeg();

    /**
     * 设置底部背景色
     */
    ISmartClipboardView setSegUiBottomColor(int color);

    /**
     * Called by the presenter when the formatted clip text reports a click, as well as by the
     * view's own close buttons.
     */
    void dismiss();

    /**
     * 展示分词失败时的错误界面
     */
    void displaySegFail(String message);

    ISmartClipboardView setHeight(int height);

    ISmartClipboardView setBgRes(int resources);

    ISmartClipboardView setSegUiTextColor(int color);

    ISmartClipboardView setSegUiSymbolTextColor(int color);

    ISmartClipboardView setSegUiBgDrawable(int drawableId);

    ISmartClipboardView setSegSymbolUiBgDrawable(int drawableId);

    ISmartClipboardView setFinishBgColor(int color);

}
