/*
 * Registers twelve interface-to-class pairs with ServiceLocator2 through its static register
 * method. The registry keeps no state of its own and does nothing until init is called.
 */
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
     * Each interface is paired with its implementing class in ServiceLocator2. Only Class objects
     * are passed here, so ServiceLocator2 decides when and how each module is built. Adding a module
     * means adding one register call with its interface and its class.
     */
    public static void init() {
        // Each call binds the interface passed first to the concrete class passed second. Changing
        // an implementation means editing only its line here.
        ServiceLocator2.register(IPanel.class, PanelModule.class);
        ServiceLocator2.register(IRobotManagerFactory.class, RobotManagerFactoryModule.class);
        // AIInputModule is the only implementation here imported from outside the cocomodule
        // package tree; its interface still lives under cocomodule.ai.
        ServiceLocator2.register(IAIInput.class, AIInputModule.class);
        ServiceLocator2.register(IAccount.class, AccountModule.class);

        ServiceLocator2.register(IInputCore.class, InputCoreModule.class);
        ServiceLocator2.register(IAssistant.class, AssistantModule.class);
        // The interface and class names differ here, so this call alone ties settings lookups to
        // GlobalSettingsModule.
        ServiceLocator2.register(ISettings.class, GlobalSettingsModule.class);
        ServiceLocator2.register(IBrowser.class, BrowserModule.class);
        ServiceLocator2.register(IBaseInput.class, BaseInputModule.class);
        ServiceLocator2.register(IShare.class, ShareModule.class);
        ServiceLocator2.register(IIntl.class, IntlModule.class);
        // ARAdapter is registered like the others even though its name has no Module suffix.
        ServiceLocator2.register(IARAdapter.class, ARAdapter.class);
    }
}
