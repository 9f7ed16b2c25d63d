/*
 * Callback given a trigger type code and a trigger identifier.
 */
package com.baidu.input.aremotion.framework;

public interface ITriggerAction {

    void onTrigger(int triggerType, String triggerId);
}
