/*
 * Lifecycle observer that records the EditorInfo of each started input in ImeBaseGlobal, so other
 * code can read the current field's attributes; it supplies no executor of its own.
 */
package com.baidu.input.cocomodule.input;

import android.view.inputmethod.EditorInfo;

import com.baidu.input.modular.ImeAbstractObserver;
import com.baidu.input.modular.ObservableImeService;
import com.baidu.input.pub.ImeBaseGlobal;

import java.util.concurrent.ExecutorService;

/**
 * 开始输入时记录当前的EditorInfo
 */
public final class ImeBaseObserver extends ImeAbstractObserver {

    /**
     * 构造输入法状态监听器。
     *
     * @param imeService 输入法服务对象
     */
    public ImeBaseObserver(final ObservableImeService imeService) {
        super(imeService);
    }

    @Override
    public void onStartInput(final EditorInfo editorInfo, final boolean restarting) {
        // Stored on every start, restarts included, so the global holds the latest field.
        ImeBaseGlobal.setEditorInfo(editorInfo);
    }

    @Override
    protected ExecutorService getExecutor() {
        return null;
    }

}
