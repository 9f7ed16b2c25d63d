package com.baidu;

import com.baidu.input.common.utils.Scheme;
import com.baidu.mint.dom.Attribute;

import java.io.File;

/**
 * Makes the resource paths of a template absolute: a src or background-image value without a
 * scheme is a file beside the template, so it becomes a file:// uri under the template's origin
 * path.
 */
public final class AttributeRewriter {
    private AttributeRewriter() {
    }

    public static String rewrite(Attribute attribute, String originPath) {
        String value = attribute.getValue();
        String key = attribute.getKey();
        if (value == null || value.isEmpty() || originPath == null
                || !("src".equalsIgnoreCase(key) || "background-image".equalsIgnoreCase(key))
                || Scheme.ofUri(value) != Scheme.UNKNOWN) {
            return value;
        }
        return Scheme.FILE.wrap(new File(originPath, value).getPath());
    }
}
