/*
 * An empty class, marked deprecated, that declares no members.
 */
package com.baidu.input.pub;

@Deprecated
public class ImePreferenceKeys {

}
