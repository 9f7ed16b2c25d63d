package com.baidu.input.emotion.type.ar.armake.callbacks;

/**
 * Has no methods, so implementing it imposes no obligations.
 */
public interface IPickImageCallBack {
}
