package com.baidu.simeji.dictionary.engine;

import com.baidu.simeji.annotations.NoProguard;

/**
 * One key press that the native engine reads together with the buffer it converts.
 */
@NoProguard
public class KeyStroke {
}
