/*
 * Declares a public class with no fields, methods or constructors.
 */
package com.baidu.input.view.container;

public class FloatingLayerPriority {
}
