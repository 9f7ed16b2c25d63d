/*
 * Holds a toast payload: a persistence flag, a duration and one or more text items, each with an
 * optional click listener. It also carries an integer tag, which is the only value that can change
 * after construction.
 */
package com.baidu.input.cocomodule.robot;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Container of the Toast message text, duration, etc.
 */
public class ToastMessage {

    /**
     * One text segment of a toast; its listener may be null, as the single-text constructor
     * passes.
     */
    public static class ToastItem {
        private final String text;
        private final View.OnClickListener clickListener;

        public ToastItem(String text, View.OnClickListener clickListener) {
            this.text = text;
            this.clickListener = clickListener;
        }

        public String getText() {
            return text;
        }

        public View.OnClickListener getClickListener() {
            return clickListener;
        }
    }

    private final boolean persistent;
    private final List<ToastItem> items;
    private final int duration;
    /**
     * Stays 0 until setTag is called.
     */
    private int tag;

    /**
     * Wraps the text in a one-item list whose click listener is null.
     */
    public ToastMessage(boolean persistent, String text, int duration) {
        List<ToastItem> items = new ArrayList<>();
        items.add(new ToastItem(text, null));
        this.items = items;
        this.persistent = persistent;
        this.duration = duration;
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list show through getItems.
     */
    public ToastMessage(boolean persistent, List<ToastItem> items, int duration) {
        this.persistent = persistent;
        this.items = items;
        this.duration = duration;
    }


    public boolean isPersistent() {
        return persistent;
    }

    public List<ToastItem> getItems() {
        return items;
    }


    public int getDuration() {
        return duration;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
