/*
 * Declares evaluation of a script string with parameters, returning an untyped result.
 */
package com.baidu;

/**
 * Script evaluator.
 */
public interface ScriptEvaluator {

    Object evaluate(String script, Object params);

}
