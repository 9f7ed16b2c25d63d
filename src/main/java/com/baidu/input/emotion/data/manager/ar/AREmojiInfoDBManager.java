/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.baidu.input.emotion.data.manager.ar;

public class AREmojiInfoDBManager {
}
