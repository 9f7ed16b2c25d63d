/*
 * Subscribes to RxBus events tagged InputAlertDialogMessage and forwards each one to the alert
 * handler of the service's input event handler. It calls onAlertShow when the message says a
 * dialog is shown and onAlertHide otherwise. register and unregister are guarded by a flag, so
 * repeated calls are harmless.
 */
package com.baidu.input.rxbus;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.baidu.aiboard.ImeService;
import com.baidu.input.ime.InputEventHandler;
import com.baidu.input.ime.editor.InputAlertDialogMessage;
import com.hwangjr.rxbus.thread.EventThread;

/**
 * RxBus 订阅者，在 AlertDialog 显示状态变化时通知输入事件处理器
 */

public class InputAlertDialogMessageBus {
    /**
     * Tracks whether this instance is on the RxBus singleton, so register and unregister never act
     * twice in a row.
     */
    private boolean registered;
    private final ImeService imeService;

    public InputAlertDialogMessageBus(ImeService imeService) {
        this.imeService = imeService;
    }

    //register RxBus
    public void register() {
        if (!registered) {
            RxBus.get().register(this);
            registered = true;
        }
    }

    //unregister RxBus
    public void unregister() {
        if (registered) {
            RxBus.get().unregister(this);
            registered = false;
        }
    }

    /**
     * 处理 AlertDialog 显示状态变化
     * @param inputAlertDialogMessage 弹框状态消息
     */
    @Subscribe(
            tags = {
                    @Tag("InputAlertDialogMessage")
            },
            thread = EventThread.TRAMPOLINE
    )
    public void handleMessage(final InputAlertDialogMessage inputAlertDialogMessage) {
        // A null message falls to the else branch, so it is treated the same as a hide.
        if (inputAlertDialogMessage != null && inputAlertDialogMessage.getShown()) {
            if (getInputEventHandler() != null && getInputEventHandler().mAlertHandler != null) {
                getInputEventHandler().mAlertHandler.onAlertShow();
            }
        } else {
            if (getInputEventHandler() != null && getInputEventHandler().mAlertHandler != null) {
                getInputEventHandler().mAlertHandler.onAlertHide();
            }
        }
    }

    /**
     * Returns null when no service was given, letting handleMessage skip the call instead of
     * throwing.
     */
    private InputEventHandler getInputEventHandler() {
        return this.imeService == null ? null : this.imeService.inputEventHandler;
    }

}
