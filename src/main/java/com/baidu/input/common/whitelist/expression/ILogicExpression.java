package com.baidu.input.common.whitelist.expression;

import java.util.Map;

public interface ILogicExpression {
    boolean evaluate(Map<String, ?> params);
}
