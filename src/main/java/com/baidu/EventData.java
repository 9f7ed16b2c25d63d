package com.baidu;

/**
 * What a web view holds about the event being dispatched; an EventIntent decides from it whether
 * the event is handled.
 */
public class EventData {
}
