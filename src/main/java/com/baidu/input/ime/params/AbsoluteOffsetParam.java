package com.baidu.input.ime.params;

public class AbsoluteOffsetParam implements OffsetParam {
}
