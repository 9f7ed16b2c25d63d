/*
 * Declares no methods and serves only as a type.
 */
package com.baidu.input.emotion.type.ar.armake.callbacks;

public interface IPickImage {
}
