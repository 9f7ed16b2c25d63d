package com.baidu.input.ime.searchservice.utils;

import android.view.inputmethod.InputConnection;

import com.baidu.input.ime.searchservice.SearchInputConnection;
import com.baidu.input.pub.Global;

/**
 * Writes into the search panel's own editor while the panel is in search mode: its text, the
 * category label in front of it and its hint.
 */
public class SearchEditorUtils {
    private static boolean searchMode;

    public static void setSearchMode(boolean on) {
        searchMode = on;
    }

    private static SearchInputConnection getConnection() {
        InputConnection ic = searchMode && Global.imeService != null ? Global.imeService.getFakeInputConnection() : null;
        return ic instanceof SearchInputConnection ? (SearchInputConnection) ic : null;
    }

    /**
     * Replaces the editor's text.
     */
    public static void commitText(CharSequence text) {
        SearchInputConnection connection = getConnection();
        if (connection != null) {
            connection.clearText(true);
            connection.commitText(text, 1);
        }
    }

    public static CharSequence getCategory() {
        SearchInputConnection connection = getConnection();
        return connection != null ? connection.getTextView().getText() : null;
    }

    public static void setCategory(String category) {
        SearchInputConnection connection = getConnection();
        if (connection != null) {
            connection.setDisplayText(category);
        }
    }

    public static void clearCategory() {
        setCategory("");
    }

    public static void setHintText(String hint) {
        SearchInputConnection connection = getConnection();
        if (connection != null) {
            connection.getEditorView().setHint(hint);
        }
    }
}
