package com.baidu.input.cocomodule.aradapter;

/**
 * Hears the image that the picker chose: its path, or null when nothing was chosen.
 */
public interface IPickImageCallBack {

    void setImagePath(String path);
}
