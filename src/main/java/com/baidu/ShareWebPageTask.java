package com.baidu;

import com.baidu.browser.sailor.BdSailor;

class ShareWebPageTask implements Runnable {
    final JsUtilsFeature owner;
    final String url;
    final String title;

    ShareWebPageTask(final JsUtilsFeature owner, final String url, final String title) {
        this.owner = owner;
        this.url = url;
        this.title = title;
    }

    @Override
    public void run() {
        BdSailor.getInstance().getSailorClient().onShareWebPage(url, title);
    }
}
