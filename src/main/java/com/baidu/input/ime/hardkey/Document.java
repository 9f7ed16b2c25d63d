/*
 * Keeps separate undo and redo lists of StringBean entries, each backed by a LimitList.
 */
package com.baidu.input.ime.hardkey;

import java.util.List;

public class Document {
    
    private List<StringBean> undoItems = new LimitList<StringBean>();
    private List<StringBean> redoItems = new LimitList<StringBean>();
}
