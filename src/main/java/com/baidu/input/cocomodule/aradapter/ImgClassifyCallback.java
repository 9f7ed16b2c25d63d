/*
 * Gets the outcome of online image classification, either an error message or an integer category
 * code.
 */
package com.baidu.input.cocomodule.aradapter;

public interface ImgClassifyCallback {
    void onFailure(String msg);
    void onCategory(int category);
}
