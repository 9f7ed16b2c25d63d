/*
 * Gives the ACS client a list of ids for an app name and content by asking
 * SmartReplyWidgetStrategy for a matching strategy, returning null when none matches.
 */
package com.baidu.input.ime.searchservice.acs;

import com.baidu.AcsIdProvider;

import java.util.List;

public class AcsIDUpdater implements AcsIdProvider {
    @Override
    public List<String> getIds(String appName, String content) {
        SmartReplyWidgetStrategy.Strategy strategy =
                SmartReplyWidgetStrategy.getInstance().findStrategy(appName, content);
        if (strategy == null) {
            return null;
        }
        return strategy.getIdList();
    }
}
