package com.baidu;

import com.baidu.mint.dom.Template;

/**
 * template result callback.
 */
public interface TemplateCallback {
    /**
     * Load完成回调，可以在这个时候处理模版创建
     *
     * @param template : Template实例
     */
    void onLoaded(Template template);

    /**
     * Called with a message when loading, fetching or rendering fails.
     */
    void onError(String error);
}
