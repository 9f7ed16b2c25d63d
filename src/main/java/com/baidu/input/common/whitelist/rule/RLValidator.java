package com.baidu.input.common.whitelist.rule;

import com.baidu.input.common.whitelist.validator.IValidator;

import java.util.List;
import java.util.Map;

/**
 * Validates a parameter map against a list of rules: it passes when any rule matches, and the
 * result is that of the first matching rule.
 */
public class RLValidator implements IValidator {
    private final List<WLRule> rules;

    public RLValidator(List<WLRule> rules) {
        this.rules = rules;
    }

    private WLRule firstMatch(Object params) {
        if (rules == null || !(params instanceof Map)) {
            return null;
        }
        for (WLRule rule : rules) {
            if (rule.matches((Map<String, ?>) params)) {
                return rule;
            }
        }
        return null;
    }

    @Override
    public boolean validate(Object params) {
        return firstMatch(params) != null;
    }

    @Override
    public Object getResult(Object params) {
        WLRule rule = firstMatch(params);
        return rule == null ? null : rule.getResult();
    }
}
