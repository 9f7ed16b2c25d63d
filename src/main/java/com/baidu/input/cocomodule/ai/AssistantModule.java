/*
 * Opens the assistant by passing the request straight to the global assistant manager.
 */
package com.baidu.input.cocomodule.ai;

import com.baidu.BaseComponent;
import com.baidu.input.pub.Global;

public class AssistantModule extends BaseComponent implements IAssistant {
    @Override
    public void openAssistant() {
        Global.getAssistantManager().openAssistant();
    }
}
