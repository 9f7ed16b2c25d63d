package com.baidu.input.cocomodule.browser;

public interface IBrowser {
}
