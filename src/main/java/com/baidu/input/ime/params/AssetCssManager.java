package com.baidu.input.ime.params;

public class AssetCssManager extends CssLoader {
}
