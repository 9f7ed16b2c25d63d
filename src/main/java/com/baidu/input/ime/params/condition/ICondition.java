/*
 * Single-method interface whose isMet reports whether a condition holds.
 */
package com.baidu.input.ime.params.condition;

/**
 * 条件判断接口
 */
public interface ICondition {
	boolean isMet();
}
