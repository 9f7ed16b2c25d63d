package com.baidu;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lookups over an accessibility node tree.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class AccessibilityNodeUtils {

    private AccessibilityNodeUtils() {
    }

    /**
     * Appends one line per node, indented by its depth: class name, text and content description.
     */
    public static void appendTree(AccessibilityNodeInfo node, StringBuilder builder, int depth) {
        if (node == null) {
            return;
        }
        for (int i = 0; i < depth; i++) {
            builder.append("  ");
        }
        builder.append(node.getClassName()).append(" text: ").append(node.getText())
                .append(" desc: ").append(node.getContentDescription()).append("\n");
        for (int i = 0; i < node.getChildCount(); i++) {
            appendTree(node.getChild(i), builder, depth + 1);
        }
    }

    /**
     * Nodes whose text or content description contains text, as the framework matches them.
     */
    public static List<AccessibilityNodeInfo> findByText(AccessibilityNodeInfo root, String text) {
        if (root == null || TextUtils.isEmpty(text)) {
            return null;
        }
        return root.findAccessibilityNodeInfosByText(text);
    }

    public static List<AccessibilityNodeInfo> findByTextAndClass(AccessibilityNodeInfo root, String text,
            String className) {
        List<AccessibilityNodeInfo> nodes = findByText(root, text);
        if (nodes == null) {
            return null;
        }
        List<AccessibilityNodeInfo> result = new ArrayList<AccessibilityNodeInfo>();
        for (AccessibilityNodeInfo node : nodes) {
            if (node != null && TextUtils.equals(className, node.getClassName())) {
                result.add(node);
            }
        }
        return result;
    }

    public static List<AccessibilityNodeInfo> findByClassName(AccessibilityNodeInfo root, String className) {
        if (root == null) {
            return null;
        }
        List<AccessibilityNodeInfo> result = new ArrayList<AccessibilityNodeInfo>();
        collectByClassName(root, className, result);
        return result;
    }

    private static void collectByClassName(AccessibilityNodeInfo node, String className,
            List<AccessibilityNodeInfo> result) {
        if (node == null) {
            return;
        }
        if (TextUtils.equals(className, node.getClassName())) {
            result.add(node);
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            collectByClassName(node.getChild(i), className, result);
        }
    }
}
