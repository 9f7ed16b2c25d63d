/*
 * Declares an empty public class with no members.
 */
package com.baidu.input.aremotion.framework;

public class CPUMonitor {
}
