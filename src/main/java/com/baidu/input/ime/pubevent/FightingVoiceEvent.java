/*
 * Empty marker class with no fields, so its type alone identifies the event.
 */
package com.baidu.input.ime.pubevent;

public class FightingVoiceEvent {
}
