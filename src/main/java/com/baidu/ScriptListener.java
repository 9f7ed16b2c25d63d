package com.baidu;

/**
 * Told before and after the engine runs an expression of a card.
 */
public interface ScriptListener {

    void onStart(ScriptContext scriptContext, ScriptExpression scriptExpression);

    void onEnd(ScriptContext scriptContext, ScriptExpression scriptExpression);
}
