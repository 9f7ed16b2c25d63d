/*
 * Caches a wrapped condition's result: isMet returns the value taken at the last refresh, which is
 * false before any refresh or when no condition is set.
 */
package com.baidu.input.ime.params.condition;

/**
 * 组合式条件判断器
 */
public class ConditionComposer implements ICondition{
    private ICondition condition;
    boolean enabled = false;
    @Override
    public boolean isMet() {
        return enabled;
    }
    
    public void setCondition(ICondition condition) {
        this.condition = condition;
    }
    
    public void refresh() {
        enabled = false;
        if (condition != null) {
            enabled = condition.isMet();
        }
    }
}
