package com.baidu.input.ime.international.util;

public class SkinCompatHelper {
}
