/*
 * Contract for binding JSON data into a template's node tree, implemented by
 * DefaultTemplateBinder.
 */
package com.baidu;

import com.baidu.mint.dom.Template;

import org.json.JSONObject;

public interface TemplateBinder {

    void bindData(final Template template,
                  final JSONObject data);

}
