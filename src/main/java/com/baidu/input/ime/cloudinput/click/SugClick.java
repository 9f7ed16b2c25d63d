/*
 * Handles a click on a cloud suggestion. It first writes the cloud log and a stats record. A
 * type-10 suggestion opens its content URL. Other types are dispatched on SugAction.type: commit
 * the text, search through the browser, search the word, or open an app through OpenAppClick. If a
 * listener returns false, the word is searched instead. handleClick always returns true.
 */
package com.baidu.input.ime.cloudinput.click;

import android.content.Intent;
import android.net.Uri;

import com.baidu.input.common.stats.Stats;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.cloudinput.SugAction;
import com.baidu.input.ime.cloudinput.manage.CloudDataManager;
import com.baidu.input.ime.front.utils.FrontUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.search.CSrc;
import com.baidu.input.search.SearchUtils;
import com.baidu.StatsReporter;

public class SugClick implements IClickListener {

    // 联想词对应的数据。
    private String word;
    // 联想词对应的Type。
    private int type;
    // 联想词对应的Server下发单独数据。
    private String data;
    // 联想词在列表中的位置。
    private int pos;
    // Url类型时联想词对应的url。
    private String contentUrl;
    // 点击行为描述。
    private SugAction action;
    // 视为网址的域名后缀。
    private static final String[] domainSuffixes = { ".com", ".cn", ".com.cn",
            ".net", ".org", ".org.cn" };

    /**
     * Copies the service's fields once, so later changes to the service do not affect this click.
     */
    public SugClick(CloudOutputService cloudOutputService) {
        this.word = cloudOutputService.word;
        this.type = cloudOutputService.type;
        this.data = cloudOutputService.data;
        this.pos = cloudOutputService.pos;
        this.contentUrl = cloudOutputService.contentUrl;
        this.action = cloudOutputService.getSugAction();
    }

    @Override
    public boolean handleClick() {
        // 记入云输入日志
        CloudDataManager.getInstance().setCloudLog(1, word, this.action);
        // 记入Stats
        logClickStats();
        // 针对Url类型做的处理
        if (type == 10) {
            // If a type-10 suggestion has no URL, the word is committed and the keyboard stays
            // open.
            if (contentUrl != null) {// 正常流程
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(contentUrl));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Global.imeService.startActivity(intent);
            } else {// 走普通的上屏操作
                new WordClick(word, type, false).handleClick();
            }
        } else {// 普通类型
            IClickListener listener = null;
            if (action != null) {
                switch (action.type) {
                case 0:// 文本上屏
                    listener = new WordClick(word, type, false);
                    break;
                case 1:// 搜索
                    // Matching is case-insensitive; for example, "Example.ORG" ends with ".org",
                    // so the word itself is searched.
                    if (this.isDomainUrl(word)) {// 如果是url后缀，则搜索原词
                        searchWord(word);
                        return true;
                    } else {// 搜索有数据的页面
                        searchCommand(action);
                        return true;
                    }
                case 2:// 搜索原词。
                    searchWord(word);
                    return true;
                // Types 3 and 4 open an app unless openCard is set; with openCard, listener stays
                // null and the click only logs.
                case 3:
                case 4:
                	if (!action.openCard) {
                        listener = new OpenAppClick(word, data, action,
                                action.command);
                	}
                    break;
                default:
                    listener = new WordClick(word, type, false);
                    break;
                }
            } else {
                listener = new WordClick(word, type, false);
            }
            // 若点击行为描述失败则直接搜索原词。
			if (listener != null && !listener.handleClick()) {
			    searchWord(word);
			}
        }
        return true;
    }

    private void logClickStats() {
        int type4log = 0;
        if (action != null) {
            type4log = action.type;
        }

        // The record is the word followed by "||||||2||", the action type (0 when there is no
        // action), and "||".
        Stats.get(StatsReporter.class).recordString((byte) 3, (byte) 18,
                word + "||||||2||"+type4log+"||");
    }

    /**
     * 判断输入命令是否为url。
     *
     * @param url 输入命令。
     * @return true: 是；false：不是。
     */
    private boolean isDomainUrl(String url) {
        if (url != null) {
            for (int i = 0; i < domainSuffixes.length; i++) {
                // The word is lowercased again on each loop pass; ".com.cn" and ".org.cn" are also
                // covered by the ".cn" check.
                if (url.toLowerCase().endsWith(domainSuffixes[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    private void searchWord(String word) {
        // Search works by committing the word with hideSoftAfter set, so WordClick submits the
        // host editor and hides the keyboard.
        IClickListener listener = new WordClick(word, type, true);
        listener.handleClick();
    }

    private void searchCommand(SugAction action) {
        String searchUrl = action.command;
        if (searchUrl != null) {
            // Each "**" in the command is replaced by the URL-encoded word before the URL is
            // formatted.
            if(searchUrl.indexOf("**")>-1){
                searchUrl=searchUrl.replace("**", Global.urlEncode(word));
            }
            // The URL is tagged with the SUGINPUT source and the AUTO input type.
            final String url = SearchUtils.formatSearchUrl(searchUrl,
                    new CSrc(CSrc.SubdivisionSource.SUGINPUT, CSrc.InputType.AUTO));
            openUrl(url);
        }
    }

    public void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The intent is limited to the configured browser package; if no activity can handle it,
        // the word is committed instead.
        intent.setPackage(Global.getBrowserPackage());
        if (FrontUtils.hasActivity(Global.imeService, intent)) {
            Global.imeService.startActivity(intent);
            // The keyboard is hidden only after the browser has been started.
            Global.imeService.hideSoft(true);
        } else {
            IClickListener listener = new WordClick(word, type, false);
            listener.handleClick();
        }
    }
}
