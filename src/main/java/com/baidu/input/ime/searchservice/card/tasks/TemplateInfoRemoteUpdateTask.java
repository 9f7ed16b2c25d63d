/*
 * Fetches template info over the network as a synchronous call. execute() issues a
 * TemplateInfoUpdateReq with itself as the INetListener, then waits on a one-count latch until
 * toUI releases it. The first string of the response is parsed, indexed by id and sent to the
 * listener.
 */
package com.baidu.input.ime.searchservice.card.tasks;

import com.baidu.input.ime.searchservice.card.TemplateInfoListener;
import com.baidu.input.ime.searchservice.card.TemplateInfoParser;
import com.baidu.input.ime.searchservice.card.TemplateInfoUtil;
import com.baidu.input.ime.searchservice.card.TemplateWrapper;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.TemplateInfoUpdateReq;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class TemplateInfoRemoteUpdateTask extends BaseTemplateInfoTask implements INetListener {

    private Map<String, TemplateWrapper> templates;
    private CountDownLatch latch;

    public TemplateInfoRemoteUpdateTask(Map<String, TemplateWrapper> templates, TemplateInfoListener listener) {
        super(listener);
        this.templates = templates;
        this.latch = new CountDownLatch(1);
    }

    @Override
    protected void execute() {
        long pull_info_time;
        // With no known templates, the value stored under preference key 245 is zeroed and 0 is
        // sent; otherwise the saved value is sent along with the current map.
        if (templates == null || templates.isEmpty()) {
            PreferenceManager.defaultPreference.putLong(245, 0L).apply();
            pull_info_time = 0;
        } else {
            pull_info_time = PreferenceManager.defaultPreference.getLong(245, 0L);
        }

        new TemplateInfoUpdateReq(this, "1.1.0.0", pull_info_time, templates);
        try {
            // execute() does not return until toUI counts the latch down or the waiting thread is
            // interrupted.
            latch.await();
        } catch (InterruptedException e) {
            latch.countDown();
        }
    }

    @Override
    public void toUI(int requestId, String[] result) {
        // The latch is released before parsing, so execute() may return while the listener is
        // still being notified; a null or empty result releases the waiter without calling the
        // listener.
        latch.countDown();
        if (result != null && result.length != 0 && result[0] != null) {
            TemplateInfoParser parser = new TemplateInfoParser();
            notifySuccess(TemplateInfoUtil.indexById(parser.parse(result[0])));

        }
    }
}
