/*
 * Public holder for a version number, hash, raw content and word list.
 */
package com.baidu.input.layout.ciku;

import java.util.ArrayList;

public final class FreshWordParser {
    public int version = 0;
    public String hash = null;

    public String content = null;

    public ArrayList<String> words = null;
}
