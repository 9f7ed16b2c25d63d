package com.baidu.input.tab;

import android.content.Intent;
import android.net.Uri;

import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;

/**
 * A message shown on the app's tab bar: "web" messages open their path as a link, "tab" messages
 * open the app's tab at their index. It is shown after its delay and dropped once expired.
 */
public class BaseInfo {

    private String id;
    private String type;
    private String tabName;
    private String path;
    private int index;
    private boolean clicked;
    private boolean cancel;
    private long expiredTime;
    private long delay;

    public BaseInfo() {
    }

    public BaseInfo(String id, String type, String tabName, String path, int index,
            long expiredTime, long delay) {
        this.id = id;
        this.type = type;
        this.tabName = tabName;
        this.path = path;
        this.index = index;
        this.expiredTime = expiredTime;
        this.delay = delay;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public boolean hasAction() {
        return "tab".equals(type);
    }

    public boolean hasLink() {
        return "web".equals(type) && path != null && path.length() > 0;
    }

    public void onClicked() {
        if (hasLink()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Global.getAppContext().startActivity(intent);
        } else if (hasAction()) {
            IntentManager.startAppMain(Global.getAppContext(), index, 0, null);
        }
    }
}
