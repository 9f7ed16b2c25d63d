package com.baidu.input.ime.international.adapter;

public class InputTypeLeafNodeAdapter {
}
