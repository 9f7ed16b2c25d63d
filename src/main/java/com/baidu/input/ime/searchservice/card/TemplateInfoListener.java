/*
 * Callback handed a map of templates through its only method, onSuccess.
 */
package com.baidu.input.ime.searchservice.card;

import java.util.Map;

public interface TemplateInfoListener {

    void onSuccess(Map<String, TemplateWrapper> templates);
}
