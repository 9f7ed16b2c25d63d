/*
 * Resolves the template map through a fallback chain: the map passed in if it has entries, else
 * TemplateInfoUtil.loadTemplateInfo, else the asset copy, and finally a remote fetch. The first
 * source that yields a non-empty map is sent to the listener via notifySuccess.
 */
package com.baidu.input.ime.searchservice.card.tasks;

import com.baidu.input.ime.searchservice.card.TemplateInfoListener;
import com.baidu.input.ime.searchservice.card.TemplateInfoUtil;
import com.baidu.input.ime.searchservice.card.TemplateWrapper;

import java.util.Map;

public class TemplateInfoReadTask extends BaseTemplateInfoTask {

    private Map<String, TemplateWrapper> templates;

    public TemplateInfoReadTask(Map<String, TemplateWrapper> templates, TemplateInfoListener listener) {
        super(listener);
        this.templates = templates;
    }

    @Override
    protected void execute() {
        if (templates == null || templates.isEmpty()) {
            Map<String, TemplateWrapper> localInfos = TemplateInfoUtil.loadTemplateInfo();
            if (localInfos == null || localInfos.isEmpty()) {
                localInfos = TemplateInfoUtil.loadFromAssets();
                if (localInfos == null || localInfos.isEmpty()) {
                    //assets中没有，读取模板表查询
                    TemplateInfoRemoteUpdateTask updateTask = new TemplateInfoRemoteUpdateTask(templates, listener);
                    // run() is called directly, so the remote request and its latch wait block
                    // this same thread; the remote task receives the null or empty map, which
                    // makes it reset the stored pull time to 0.
                    updateTask.run();
                } else {
                    templates = localInfos;
                    notifySuccess(templates);
                }
            } else {
                templates = localInfos;
                notifySuccess(templates);
            }
        } else {
            notifySuccess(templates);
        }
    }

}
