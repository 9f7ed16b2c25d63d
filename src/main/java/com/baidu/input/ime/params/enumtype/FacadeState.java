package com.baidu.input.ime.params.enumtype;

/**
 * 按键外观状态
 */
public enum FacadeState
{
	NORMAL,
	PRESSED,
	DISABLED,
	FIRST_PRESSED_ON_PANEL
}
