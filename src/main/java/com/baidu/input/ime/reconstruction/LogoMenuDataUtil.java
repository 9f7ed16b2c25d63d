package com.baidu.input.ime.reconstruction;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input.ime.reconstruction.data.IMenuIconCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Maps the stored codes of the logo menu icons to their functions and back. A built-in function
 * is stored as 3865 plus its ordinal, the short codes of older versions as 3840 plus it; codes from
 * 7936 on are operating icons (CLICK_INDEX_OTHER).
 */
public class LogoMenuDataUtil {
    private static final int LEGACY_BASE = 3840;
    private static final int FUNCTION_BASE = 3865;
    private static final int OPERATING_BASE = 7936;

    public static MenuFunction toMenuFunction(short code) {
        if (code >= OPERATING_BASE) {
            return MenuFunction.CLICK_INDEX_OTHER;
        }
        int ordinal = code - (code >= FUNCTION_BASE ? FUNCTION_BASE : LEGACY_BASE);
        MenuFunction[] functions = MenuFunction.values();
        return ordinal >= 0 && ordinal < functions.length ? functions[ordinal] : null;
    }

    public static MenuFunction toFunction(short code) {
        return toMenuFunction(code);
    }

    public static MenuFunction getFunction(short code) {
        return toMenuFunction(code);
    }

    public static MenuFunction findFunction(short code) {
        return toMenuFunction(code);
    }

    public static MenuFunction getFunctionId(short code) {
        return toMenuFunction(code);
    }

    public static short toItemId(MenuFunction function) {
        return function == null ? 0 : (short) (function.ordinal() + FUNCTION_BASE);
    }

    public static short getCode(MenuFunction function) {
        return toItemId(function);
    }

    public static short toIconId(MenuFunction function) {
        return toItemId(function);
    }

    public static short getFunctionIndex(MenuFunction function) {
        return toItemId(function);
    }

    public static short getIndex(MenuFunction function) {
        return toItemId(function);
    }

    /**
     * Puts back the items whose place the user fixed, in the order of their positions.
     */
    public void restoreItems(List<Short> items, IMenuIconCategory category) {
        Map<Short, Integer> positions = category.getItemPositions();
        if (items == null || positions == null) {
            return;
        }
        List<Map.Entry<Short, Integer>> entries = new ArrayList<>(positions.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<Short, Integer>>() {
            @Override
            public int compare(Map.Entry<Short, Integer> lhs, Map.Entry<Short, Integer> rhs) {
                return lhs.getValue() - rhs.getValue();
            }
        });
        for (Map.Entry<Short, Integer> entry : entries) {
            if (items.remove(entry.getKey())) {
                items.add(Math.min(Math.max(entry.getValue(), 0), items.size()), entry.getKey());
            }
        }
    }

    /**
     * Replaces each two-state item by the state to show now, in place.
     */
    public void reorderItems(List<Short> items) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            MenuFunction function = toMenuFunction(items.get(i));
            if (MenuFunction.hasToggle(function)) {
                items.set(i, toItemId(MenuFunction.resolveDisplayFunction(function)));
            }
        }
    }
}
