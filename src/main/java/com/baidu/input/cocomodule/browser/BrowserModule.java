package com.baidu.input.cocomodule.browser;

import com.baidu.BaseComponent;

/**
 * 浏览器 COCO 模块实现
 */
public class BrowserModule extends BaseComponent implements IBrowser {
}
