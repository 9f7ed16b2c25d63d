package com.baidu.input.ime.params;

public class AnimLoader {
}
