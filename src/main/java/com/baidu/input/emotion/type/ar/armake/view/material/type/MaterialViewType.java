/*
 * Empty marker interface; it declares no members.
 */
package com.baidu.input.emotion.type.ar.armake.view.material.type;

public interface MaterialViewType {
}
