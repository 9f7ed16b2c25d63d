package com.baidu;

/**
 * A view whose items the user picks; the picked items come back as one text.
 */
public interface Selectable {

    String getSelectedText();
}
