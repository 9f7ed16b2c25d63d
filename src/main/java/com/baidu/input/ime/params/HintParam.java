package com.baidu.input.ime.params;

public class HintParam extends IniParam {
}
