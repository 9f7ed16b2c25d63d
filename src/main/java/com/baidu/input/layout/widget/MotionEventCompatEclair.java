/*
 * Empty package-private class with no members or behaviour.
 */
package com.baidu.input.layout.widget;

class MotionEventCompatEclair {
}
