/*
 * Base keymap for an AI voice panel that ties a subclass's voice handler to panel lifecycle
 * events. The constructor sets the keymap types, loads and binds the keymap, and registers for
 * panel-change and input-method-hide events. Hiding the input method, or switching away from this
 * panel, releases the handler. Switching to this panel calls onPanelSwitch, which by default
 * destroys the voice.
 */
package com.baidu.input.ai.view;

import com.baidu.input.eventbus.IEvent;
import com.baidu.input.eventbus.IPostEvent;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.eventbus.ThreadMode;
import com.baidu.input.ime.keymap.KeyMap;
import com.baidu.input.ime.params.KeymapLoaderWrapper;
import com.baidu.input.ime.params.event.PanelChangeEvent;
import com.baidu.input.ime.pubevent.InputMethodHideEvent;
import com.baidu.input.ime.voicerecognize.ui.AbsVoiceHandler;

public abstract class AbsAIKeymapVoice extends KeyMap implements IPostEvent {

    public AbsAIKeymapVoice() {
        requestedKeymapType = 21;
        initDone = false;
        keymapType = 19;
        // keymapType must be set before it is loaded and bound. Because registration happens here,
        // each instance needs clean() to unregister.
        KeymapLoaderWrapper.loadKeymap(keymapType);
        bindKeymapLoader(keymapType);
        InnerEventBus.getInstance().register(this, PanelChangeEvent.class, false, 0, com.baidu.input.eventbus.ThreadMode.PostThread);
        InnerEventBus.getInstance().register(this, InputMethodHideEvent.class, false, 0, com.baidu.input.eventbus.ThreadMode.PostThread);
    }

    @Override
    public void onEvent(IEvent event) {
        if (event instanceof InputMethodHideEvent) { //输入法隐藏
            getVoiceHandler().onRelease();
        }else if(event instanceof PanelChangeEvent){ //面板切换
            handlePanelChange((PanelChangeEvent) event);
        }
    }

    private void handlePanelChange(PanelChangeEvent event){
        // The entering case is checked first, so a change whose current and last types both equal
        // this keymap counts as entering.
        if(event.getCurrentType() == this.keymapType){ //切换到当前面板
            onPanelSwitch(event.getLastType());
        }else if (event.getLastType() == this.keymapType){ //从当前面板切换走
            getVoiceHandler().onRelease();
        }
    }

    /**
     * 切换到当前面板时调用
     * @param lastType 上次的键盘面板
     */
    public void onPanelSwitch(int lastType) {
        getVoiceHandler().onDestroyVoice();
    }

    @Override
    public void clean() {
        super.clean();
        // The handler is detached before the event registrations are removed.
        getVoiceHandler().onPresenterDetach();
        InnerEventBus.getInstance().unregister(this, PanelChangeEvent.class);
        InnerEventBus.getInstance().unregister(this, InputMethodHideEvent.class);
    }

    /**
     * 具体实现类返回一个VoiceHandler对象
     */
    public abstract AbsVoiceHandler getVoiceHandler();
}
