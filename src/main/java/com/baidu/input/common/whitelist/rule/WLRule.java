package com.baidu.input.common.whitelist.rule;

import com.baidu.input.common.whitelist.expression.ILogicExpression;

import java.util.Map;

/**
 * A rule of a whitelist: the expression decides whether the parameters match; a matching rule
 * gives its result.
 */
public class WLRule {
    private final ILogicExpression expression;
    private final Result result;

    public WLRule(ILogicExpression expression) {
        this(expression, null);
    }

    public WLRule(ILogicExpression expression, Result result) {
        this.expression = expression;
        this.result = result;
    }

    public boolean matches(Map<String, ?> params) {
        return expression != null && expression.evaluate(params);
    }

    public Result getResult() {
        return result;
    }

    public enum Optional {
        RESULT
    }

    public static class Result {
        private final Optional optional;
        private final Map<String, ?> data;

        public Result(Optional optional, Map<String, ?> data) {
            this.optional = optional;
            this.data = data;
        }

        public Optional getOptional() {
            return optional;
        }

        public Map<String, ?> getData() {
            return data;
        }
    }
}
