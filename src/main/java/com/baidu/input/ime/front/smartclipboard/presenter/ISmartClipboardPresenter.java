package com.baidu.input.ime.front.smartclipboard.presenter;

/**
 * 智能剪切板
 */
public interface ISmartClipboardPresenter {

    /**
     * 设置剪切板初始内容
     */
    ISmartClipboardPresenter setContentClipboard(String content);

    /**
     * 请求对内容分词
     */
    void workToSeg(String content);

    /**
     * 把分词内容添加到输入框
     */
    void sendToCommitText(String content);
}
