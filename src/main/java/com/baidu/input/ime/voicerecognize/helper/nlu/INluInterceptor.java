/*
 * Contract for an interceptor that sees NLU results and final text before the host's normal
 * handling; IComposingFunction lets it finish or clear the host's composing text and read start
 * parameters.
 */
package com.baidu.input.ime.voicerecognize.helper.nlu;

import com.baidu.input.voice.presenter.nlu.NluResult;
import com.baidu.input.voice.presenter.voiceparam.StartParam;

public interface INluInterceptor {
    /**
     * @return 不能处理这一条时返回 Integer.MIN_VALUE
     */
    int handleResult(NluResult nluResult);

    void reset();

    boolean isInterceptable(String s);

    /**
     * @return 是否拦截了这一条文本
     */
    boolean interceptText(String s);

    /**
     * 取消操作
     */
    void cancel();

    interface IComposingFunction {
        void finishComposing();

        void clearComposingText();

        StartParam getStartParam();
    }
}
