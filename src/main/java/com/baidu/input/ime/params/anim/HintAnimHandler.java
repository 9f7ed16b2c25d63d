package com.baidu.input.ime.params.anim;

public class HintAnimHandler {
}
