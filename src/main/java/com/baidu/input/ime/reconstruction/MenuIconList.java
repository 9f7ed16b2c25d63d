package com.baidu.input.ime.reconstruction;

import com.baidu.input.ime.editor.popupdelegate.logomenu.IMenuIcon;

import java.util.ArrayList;
import java.util.List;

/**
 * The logo menu's icons in display order, with the stored codes they were built from.
 */
public class MenuIconList {

    private final List<IMenuIcon> icons = new ArrayList<>();
    private List<Short> codes = new ArrayList<>();

    public void clear() {
        icons.clear();
    }

    /**
     * A null icon is not added.
     */
    public void append(IMenuIcon icon) {
        if (icon != null) {
            icons.add(icon);
        }
    }

    /**
     * An index past the end appends.
     */
    public void insert(int index, IMenuIcon icon) {
        icons.add(Math.max(0, Math.min(index, icons.size())), icon);
    }

    public IMenuIcon removeAt(int index) {
        return icons.remove(index);
    }

    public int indexOf(IMenuIcon icon) {
        return icons.indexOf(icon);
    }

    public boolean contains(IMenuIcon icon) {
        return icons.contains(icon);
    }

    public int size() {
        return icons.size();
    }

    public IMenuIcon get(int index) {
        return icons.get(index);
    }

    public List<IMenuIcon> getIcons() {
        return icons;
    }

    public void setCodes(List<Short> codes) {
        this.codes = codes;
    }
}
