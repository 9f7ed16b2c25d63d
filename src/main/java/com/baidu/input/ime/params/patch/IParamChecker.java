/*
 * Predicate over an IniParam subtype; KeyRule uses it to pick keys.
 */
package com.baidu.input.ime.params.patch;

import com.baidu.input.ime.params.IniParam;

public interface IParamChecker<T extends IniParam> {
  boolean check(T target);
}
