package com.baidu.input.emotion;

import android.content.Context;
import android.view.inputmethod.InputConnection;

import com.baidu.ServiceLocator2;
import com.baidu.ViewFactory2;
import com.baidu.aiboard.ImeService;
import com.baidu.input.cocomodule.panel.IPanel;
import com.baidu.input.emotion.cocomodule.ArSubType;
import com.baidu.input.emotion.cocomodule.EmotionAttribute;
import com.baidu.input.emotion.cocomodule.EmotionConfiguration;
import com.baidu.input.emotion.cocomodule.IEmotion;
import com.baidu.input.emotion.common.WindowHiddenEvent;
import com.baidu.input.emotion.type.EmotionManager;
import com.baidu.input.emotion.type.tietu.search.TietuSearchCandView;
import com.baidu.input.emotion.view.cand.DefaultEmotionCandView;
import com.baidu.input.emotion.view.soft.DefaultEmotionSoftView;
import com.baidu.input.ime.viewmanager.KeymapViewManager;
import com.baidu.input.modular.ImeAbstractObserver;
import com.baidu.input.modular.ImeLifecycleModule;
import com.baidu.input.modular.ObservableImeService;
import com.baidu.input.pub.Global;
import com.hwangjr.rxbus.RxBus;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;

/**
 * 表情模块，注册表情面板的候选区与软键盘区视图，并为模块内部提供输入法的上下文与面板管理。
 */
public class Emotion extends ImeLifecycleModule implements IEmotion {

    private static final String CAND_EMOTION = "cand/emotion";
    private static final String SOFT_EMOTION = "soft/emotion";
    private static final String CAND_SEARCH = "cand/emotion/search";

    private static Emotion instance;

    private final EmotionManager manager = new EmotionManager();

    public Emotion() {
        instance = this;
        // Emoji, symbols and tietu open at their first page, AR at its first (1-based) tab.
        manager.applyConfiguration(new EmotionConfiguration(Arrays.asList(
                new EmotionAttribute(0, 0, true),
                new EmotionAttribute(1, 0, true),
                new EmotionAttribute(2, 0, true),
                new EmotionAttribute(3, ArSubType.toPosition(0), true)), 0));
    }

    @Override
    public void initViews() {
        ViewFactory2.registerView(CAND_EMOTION, DefaultEmotionCandView.class);
        ViewFactory2.registerView(SOFT_EMOTION, DefaultEmotionSoftView.class);
        ViewFactory2.registerView(CAND_SEARCH, TietuSearchCandView.class);
    }

    @Override
    protected ImeAbstractObserver createLifecycleObserver(ObservableImeService imeService) {
        return new ImeAbstractObserver(imeService) {
            @Override
            protected ExecutorService getExecutor() {
                return null;
            }

            @Override
            public void onWindowHidden() {
                RxBus.get().post(new WindowHiddenEvent());
            }
        };
    }

    public static Emotion getInstance() {
        return instance;
    }

    public static EmotionManager getManager() {
        return instance.manager;
    }

    public static ImeService getIme() {
        return Global.imeService;
    }

    public static InputConnection getInputConnection() {
        return getIme().getCurrentInputConnection();
    }

    /**
     * The application the module was attached to; before attach, the application context of the
     * input method.
     */
    public static Context getAppContext() {
        if (instance != null && instance.context != null) {
            return instance.context;
        }
        return Global.getAppContext();
    }

    /**
     * The input method service while it runs, else the application context.
     */
    public static Context getContext() {
        Context ime = getIme();
        return ime != null ? ime : getAppContext();
    }

    public static KeymapViewManager getKeymapViewManager() {
        return ServiceLocator2.get(IPanel.class).getKeymapViewManager();
    }

    /**
     * Starts the tietu search: a keyboard input controller is created for the search box and the
     * candidate area shows the search bar.
     */
    public void openSearch() {
        manager.initInput();
        ServiceLocator2.get(IPanel.class).getViewSwitchManager().switchCandView(IEmotion.class, CAND_SEARCH, null);
    }

    @Override
    public void switchTab(int type) {
        manager.switchToType(type);
    }

    @Override
    public void detach() {
        ViewFactory2.releaseView(CAND_EMOTION);
        ViewFactory2.releaseView(SOFT_EMOTION);
        ViewFactory2.releaseView(CAND_SEARCH);
    }
}
