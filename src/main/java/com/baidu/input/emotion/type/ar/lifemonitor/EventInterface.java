/*
 * Marker type that both lifecycle event enums in LifeEvent implement.
 */
package com.baidu.input.emotion.type.ar.lifemonitor;

public interface EventInterface {

}
