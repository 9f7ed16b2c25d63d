/*
 * Maps a stored byte to a keymap name mode: code 1 gives SIMPLE_MODE, and any other code gives
 * NORMAL_MODE.
 */
package com.baidu.input.ime.params.enumtype;

/**
 * 键盘名称模式
 * 
 */
public enum KeymapNameMode
{
	NORMAL_MODE,
	SIMPLE_MODE;
	
	private static final byte SIMPLE_MODE_CODE = 1;
	
	public static KeymapNameMode fromCode(byte code)
	{
		KeymapNameMode result = NORMAL_MODE;
		switch (code)
		{
			case SIMPLE_MODE_CODE:
				result = SIMPLE_MODE;
				break;
		}
		
		return result; 
	}
}
