/*
 * Empty interface; implementing it adds no methods to a class.
 */
package com.baidu.input.ai.view;

public interface IKeymapLifeCycle {

}
