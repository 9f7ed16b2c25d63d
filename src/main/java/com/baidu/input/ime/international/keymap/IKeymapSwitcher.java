package com.baidu.input.ime.international.keymap;

public interface IKeymapSwitcher {
}
