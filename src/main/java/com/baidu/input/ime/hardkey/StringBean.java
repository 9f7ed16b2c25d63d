package com.baidu.input.ime.hardkey;

/**
 * One text state kept in a Document's undo or redo history.
 */
public class StringBean {
}
