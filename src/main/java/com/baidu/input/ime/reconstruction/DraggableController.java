/*
 * Declares an empty controller class with no fields or methods.
 */
package com.baidu.input.ime.reconstruction;

public class DraggableController
{
}
