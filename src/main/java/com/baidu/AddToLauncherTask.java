package com.baidu;

import com.baidu.browser.sailor.BdSailor;

class AddToLauncherTask implements Runnable {
    final JsUtilsFeature owner;
    final String infoUrl;

    AddToLauncherTask(final JsUtilsFeature owner, final String infoUrl) {
        this.owner = owner;
        this.infoUrl = infoUrl;
    }

    @Override
    public void run() {
        BdSailor.getInstance().getSailorClient().onAddToLauncher(infoUrl);
    }
}
