/*
 * Empty interface that declares no constants or methods.
 */
package com.baidu.input.emotion.type.ar.armake.panelview;

public interface IMakeViewConstants {
}
