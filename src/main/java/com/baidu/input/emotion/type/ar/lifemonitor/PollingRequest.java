/*
 * Abstract class with no members, usable only as a base type.
 */
package com.baidu.input.emotion.type.ar.lifemonitor;

public abstract class PollingRequest {

}
