/*
 * Opens a suggestion's URL. When the id is positive, a statistic is recorded first. The target is
 * chosen by browserType, which is read from preference 263. Type 2, an uninstalled package, or an
 * intent that no activity can handle leads to the built-in browse through
 * IntentManager.startBrowse. A null URL commits the word instead. handleClick always returns true.
 */
package com.baidu.input.ime.cloudinput.click;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.input.cocomodule.browser.BrowseParam;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.cloudinput.manage.CloudLxInfo;
import com.baidu.input.ime.front.utils.FrontUtils;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.StatisticsManager2;

/**
 * 薄荷网址点击事件，用于打开网页url。
 */
public class URLClick implements IClickListener {

	// 联想词
	private String word;
	// 用于打开的url。
	private String url;
    // id
    private int id;
    private int type;
    private int browserType;
    private boolean isInAssociate;

	public URLClick(CloudOutputService service) {
	    this.word = service.word;
		this.url = service.contentUrl;
        this.id = service.id;
        this.type = service.type;
        this.isInAssociate = service.isInAssociate;
        // browserType is read once at construction and defaults to 0.
        browserType = PreferenceManager.defaultPreference.getInt(263, 0);
	}

	@Override
	public boolean handleClick() {
        // Input state is reset before any branch runs, including the commit of the word.
        Global.imeService.inputEventHandler.resetState();
		if (url == null) {
			new WordClick(word, type, false).handleClick();
		} else {
		    // Only a positive id is recorded; in associate mode, "|" and the matched text are
		    // appended.
		    if (id > 0) {
                String packageClass = String.valueOf(id);
                if (isInAssociate) {
                    packageClass += "|" + CloudLxInfo.matchedText;
                }
    	        StatisticsManager2.getInstance().record(50052, packageClass);
		    }
		    String packageName = null;
    	    switch (browserType) {
    	    // Types 0 and 1 both target the same stock browser package.
    	    case 0:
    	    case 1:
    	        packageName = "com.android.browser";
    	        break;
    	    // Type 2 always uses the built-in browse and returns at once.
    	    case 2:
    	        Global.imeService.hideSoft(true);
                BrowseParam.Builder b = new BrowseParam.Builder(1).
                        setUrl(url).setName(Global.appName);
                IntentManager.startBrowse(Global.getAppContext(), b.build());
                return true;
    	    case 3:
    	        packageName = "com.baidu.searchbox";
                break;
    	    case 4:
    	        packageName = "com.baidu.browser.apps";
                break;
    	    }
    	    // If getPackageInfo returns null for the chosen package, the built-in browse is used
    	    // instead of an intent.
    	    if (Global.getPackageInfo(packageName, 0) == null) {
    	        Global.imeService.hideSoft(true);
                BrowseParam.Builder b = new BrowseParam.Builder(1).
                        setUrl(url).setName(Global.appName);
                IntentManager.startBrowse(Global.getAppContext(), b.build());
    	    } else {
    	        Intent intent = new Intent(Intent.ACTION_VIEW);
    	        // When packageName is empty, the view intent is not limited to any package.
    	        if (!TextUtils.isEmpty(packageName)) {
    	            intent.setPackage(packageName);
    	        }
    	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	        intent.setData(Uri.parse(url));
    	        // Checking with hasActivity first means an intent that cannot be resolved falls
    	        // back to the built-in browse instead of failing.
    	        if (FrontUtils.hasActivity(Global.imeService, intent)) {
    	            IntentManager.startIntent(Global.imeService, intent, (byte) 30);
    	        } else {
    	            if (browserType != 2) {
    	                Global.imeService.hideSoft(true);
        	            BrowseParam.Builder b = new BrowseParam.Builder(1).
        	                    setUrl(url).setName(Global.appName);
        	            IntentManager.startBrowse(Global.getAppContext(), b.build());
    	            }
    	        }
    	    }
		}
		return true;
	}
}
