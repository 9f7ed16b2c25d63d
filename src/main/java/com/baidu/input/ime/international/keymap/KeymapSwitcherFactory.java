package com.baidu.input.ime.international.keymap;

public class KeymapSwitcherFactory {
}
