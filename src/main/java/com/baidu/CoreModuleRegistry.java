package com.baidu;

import com.baidu.input.ai.AIInputModule;
import com.baidu.input.cocomodule.account.AccountModule;
import com.baidu.input.cocomodule.account.IAccount;
import com.baidu.input.cocomodule.ai.AssistantModule;
import com.baidu.input.cocomodule.ai.IAIInput;
import com.baidu.input.cocomodule.ai.IAssistant;
import com.baidu.input.cocomodule.aradapter.ARAdapter;
import com.baidu.input.cocomodule.aradapter.IARAdapter;
import com.baidu.input.cocomodule.browser.BrowserModule;
import com.baidu.input.cocomodule.browser.IBrowser;
import com.baidu.input.cocomodule.core.IInputCore;
import com.baidu.input.cocomodule.core.InputCoreModule;
import com.baidu.input.cocomodule.input.BaseInputModule;
import com.baidu.input.cocomodule.input.IBaseInput;
import com.baidu.input.cocomodule.international.IIntl;
import com.baidu.input.cocomodule.international.IntlModule;
import com.baidu.input.cocomodule.panel.IPanel;
import com.baidu.input.cocomodule.panel.PanelModule;
import com.baidu.input.cocomodule.robot.IRobotManagerFactory;
import com.baidu.input.cocomodule.robot.RobotManagerFactoryModule;
import com.baidu.input.cocomodule.settings.GlobalSettingsModule;
import com.baidu.input.cocomodule.settings.ISettings;
import com.baidu.input.cocomodule.share.IShare;
import com.baidu.input.cocomodule.share.ShareModule;

/**
 * Registry for core components
 */
public class CoreModuleRegistry {

    /**
     * Each interface is paired with its implementing class in ModuleManager. Only Class objects
     * are passed here, so ModuleManager decides when and how each module is built. Adding a module
     * means adding one register call with its interface and its class.
     */
    public static void init() {
        ModuleManager.register(IPanel.class, PanelModule.class);
        ModuleManager.register(IRobotManagerFactory.class, RobotManagerFactoryModule.class);
        ModuleManager.register(IAIInput.class, AIInputModule.class);
        ModuleManager.register(IAccount.class, AccountModule.class);

        ModuleManager.register(IInputCore.class, InputCoreModule.class);
        ModuleManager.register(IAssistant.class, AssistantModule.class);
        ModuleManager.register(ISettings.class, GlobalSettingsModule.class);
        ModuleManager.register(IBrowser.class, BrowserModule.class);
        ModuleManager.register(IBaseInput.class, BaseInputModule.class);
        ModuleManager.register(IShare.class, ShareModule.class);
        ModuleManager.register(IIntl.class, IntlModule.class);
        ModuleManager.register(IARAdapter.class, ARAdapter.class);
    }
}
