package com.baidu;

import java.util.List;

/**
 * The view ids to look for in an app's window, by app name and content.
 */
public interface AcsIdProvider {

    List<String> getIds(String appName, String content);
}
