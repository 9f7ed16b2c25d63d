package com.baidu.input.emotion.type.ar.armake.callbacks;

/**
 * The image picker's callback as the AR panel implements it.
 */
public interface IPickImageCallBack extends com.baidu.input.cocomodule.aradapter.IPickImageCallBack {
}
