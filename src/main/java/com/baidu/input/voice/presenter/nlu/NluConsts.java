/*
 * Empty interface implemented by NluResult and NluResultElement.
 */
package com.baidu.input.voice.presenter.nlu;

public interface NluConsts {
}
