/*
 * Loads the template map bundled in the app assets and hands it straight to the listener, null or
 * empty included, since notifySuccess does not filter the map.
 */
package com.baidu.input.ime.searchservice.card.tasks;

import com.baidu.input.ime.searchservice.card.TemplateInfoListener;
import com.baidu.input.ime.searchservice.card.TemplateInfoUtil;
import com.baidu.input.ime.searchservice.card.TemplateWrapper;

import java.util.Map;

public class TemplateInfoLocalInitTask extends BaseTemplateInfoTask{

    public TemplateInfoLocalInitTask(TemplateInfoListener listener) {
        super(listener);
    }

    @Override
    protected void execute() {
        Map<String, TemplateWrapper> localInfos = TemplateInfoUtil.loadFromAssets();
        notifySuccess(localInfos);
    }
}
