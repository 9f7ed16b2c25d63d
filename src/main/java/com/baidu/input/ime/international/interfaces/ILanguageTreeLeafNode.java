package com.baidu.input.ime.international.interfaces;

public interface ILanguageTreeLeafNode {
}
