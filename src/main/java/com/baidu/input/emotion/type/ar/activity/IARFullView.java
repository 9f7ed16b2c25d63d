/*
 * Marker interface with no members, implemented by ARSquareFullView.
 */
package com.baidu.input.emotion.type.ar.activity;

public interface IARFullView {
}
