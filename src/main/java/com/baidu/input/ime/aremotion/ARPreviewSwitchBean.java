/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.baidu.input.ime.aremotion;

public class ARPreviewSwitchBean {
}
