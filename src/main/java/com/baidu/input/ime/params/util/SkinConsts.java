/*
 * Declares only an empty public class with no members.
 */
package com.baidu.input.ime.params.util;

public class SkinConsts {
}
