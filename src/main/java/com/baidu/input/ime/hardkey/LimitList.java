package com.baidu.input.ime.hardkey;

import java.util.ArrayList;

/**
 * The history list of a Document.
 */
public class LimitList<E> extends ArrayList<E> {
}
