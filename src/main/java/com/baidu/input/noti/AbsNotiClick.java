/*
 * Models what happens when a notification is tapped. Each subclass carries a NotiClickAction tag,
 * fills its fields from a JSON object plus the owning NotificationInfo through parseJson or
 * parseJsonLite, writes them back with toJson, and acts in handleClick. Every handleClick override
 * first calls the base handleClick, which records a statistics event for click types 0 to 3 and
 * returns false, so the subclass's own launch step runs next. Subclasses open the notification
 * center, a browser or app screens through IntentManager with the application context. toJson
 * stores the action as its ordinal, which fromOrdinal maps back, while fromName maps the action
 * string instead.
 */
package com.baidu.input.noti;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.input.cocomodule.browser.BrowseParam;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.LabelRecorder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知点击行为
 *
 */
public abstract class AbsNotiClick implements IJsonConvert {
    /**
     * Fixed by each subclass constructor; toJson writes its ordinal under "action".
     */
    protected NotiClickAction clickAction;
    /**
     * Stays -1 until a parse call receives a non-null NotificationInfo; handleClick logs it as
     * text, so an unparsed click is recorded as "-1".
     */
    protected int notiId = -1;
    
    /**
     * Declaration order matters: toJson stores ordinal(), so reordering or inserting constants
     * changes which action previously stored JSON decodes to.
     */
    public static enum NotiClickAction {
        DEFAULT("noti_detail"),
        BROWSE("browse"),
        DETAIL("detail"), // 打开详情
        VIEW("view"); // 打开首页或者应用中心
        
        public final String action;
        
        private NotiClickAction(String action){
            this.action = action;
        }
        
        /**
         * Matches the action string, not the enum constant name, and the match is case-sensitive:
         * "browse" gives BROWSE, while "BROWSE", null, "" or an unknown string all give DEFAULT.
         */
        public static NotiClickAction fromName(String name){
            if(!TextUtils.isEmpty(name)){
                for(NotiClickAction action : values()){
                    if(name.equals(action.action)){
                        return action;
                    }
                }
            }
            
            return DEFAULT;
        }
        
        public static NotiClickAction fromOrdinal(int ordinal){
            NotiClickAction[] actions = NotiClickAction.values();
            // Out-of-range values such as -1 or 4 yield DEFAULT instead of throwing.
            return (ordinal >= 0 && ordinal < actions.length) ? actions[ordinal] : DEFAULT;
        }
    }
    
    protected AbsNotiClick(NotiClickAction action){
        this.clickAction = action;
    }
    
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // The ordinal, e.g. 1 for BROWSE, is written rather than the action string.
        json.put("action", clickAction.ordinal());
        return json;
    }

    @Override
    public void parseJson(JSONObject json, NotificationInfo info) {
        if(info != null){
            this.notiId = info.getNotiId();
        }
    }

    @Override
    public void parseJsonLite(JSONObject json, NotificationInfo info) {
        if(info != null){
            this.notiId = info.getNotiId();
        }
    }
    
    /**
     * 记录点击统计，返回点击是否已被处理
     */
    public boolean handleClick(int clickType){
        // Click types 0 to 3 pass through unchanged; any other value leaves type at -1 so nothing
        // is recorded, e.g. clickType 5 logs no event.
        int type = -1;
        switch (clickType) {
            case 0:
                type = 0;
                break;
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            case 3:
                type = 3;
                break;
            default: // nothing
        }
        
        if(type >= 0){
            LabelRecorder.getInstance().record(2, 17, type, 0, String.valueOf(notiId));
        }
        
        // Always false, so every subclass override goes on to perform its own launch.
        return false;
    }
    
    /**
     * 默认点击行为
     */
    public static final class NotiDefaultClick extends AbsNotiClick {
        /**
         * Taken from info.key and passed to startNotiCenter; stays 0 if no parse call got a
         * non-null info.
         */
        private int key;
        
        public NotiDefaultClick() {
            super(NotiClickAction.DETAIL);
        }

        @Override
        public boolean handleClick(int clickType) {
            boolean result = false;
            // The base call records the event and returns false, so startNotiCenter's result
            // becomes the return value.
            if(!(result = super.handleClick(clickType))){
                result = IntentManager.startNotiCenter(Global.getAppContext(), key);
            }
            return result;
        }

        @Override
        public void parseJson(JSONObject json, NotificationInfo info) {
            super.parseJson(json, info);
            if(info != null){
                this.key = info.key;
            }
        }

        @Override
        public void parseJsonLite(JSONObject json, NotificationInfo info) {
            super.parseJsonLite(json, info);
            if(info != null){
                this.key = info.key;
            }
        }
    }
    
    /**
     * 浏览网页or其他应用的点击行为
     *
     */
    public static class NotiBrowseClick extends AbsNotiClick {
        private String url;
        /**
         * Package names tried in listed order; stays null when the JSON has no "browsers" array or
         * an empty one.
         */
        private String[] browsers;

        public NotiBrowseClick() {
            super(NotiClickAction.BROWSE);
        }

        @Override
        public void parseJson(JSONObject json, NotificationInfo info) {
            super.parseJson(json, info);
            
            if(json != null){
                // optString yields "" when "url" is missing, and handleClick then launches
                // nothing.
                url = json.optString("url");
                JSONArray array = json.optJSONArray("browsers");
                // An empty or missing array leaves any earlier browsers value in place.
                if(array != null && array.length() > 0){
                    browsers = new String[array.length()];
                    for(int i=0; i<browsers.length; i++){
                        browsers[i] = array.optString(i);
                    }
                }
            }
        }

        @Override
        public JSONObject toJson() throws JSONException {
            JSONObject json = super.toJson();
            if(json != null){
                json.put("url", url);
                // The key is left out when there are no packages, so parsing the output back keeps
                // browsers null.
                if(browsers != null && browsers.length > 0){
                    JSONArray array = new JSONArray();
                    for(String pkg : browsers){
                        array.put(pkg);
                    }
                    json.put("browsers", array);
                }
            }
            return json;
        }
        
        @Override
        public void parseJsonLite(JSONObject json, NotificationInfo info) {
            super.parseJsonLite(json, info);
            
            if(json != null){
                url = json.optString("url");
                JSONArray array = json.optJSONArray("browsers");
                if(array != null && array.length() > 0){
                    browsers = new String[array.length()];
                    for(int i=0; i<browsers.length; i++){
                        browsers[i] = array.optString(i);
                    }
                }
            }
        }
        
        @Override
        public boolean handleClick(int clickType) {
            boolean result = false;
            if(!(result = super.handleClick(clickType))){
                // With an empty url nothing is launched and false is returned, so the click counts
                // as unhandled.
                if(!TextUtils.isEmpty(url)){
                    Context context = Global.getAppContext();
                    Intent intent = buildBrowseIntent(url);
                    
                    // Packages are tried in order until one launch succeeds; meeting this app's
                    // own package name stops the loop there, so later entries are skipped and the
                    // built-in browse fallback below runs unless an earlier entry already
                    // succeeded.
                    if(browsers != null && browsers.length > 0){
                        for(String pkg : browsers){
                            if(context.getPackageName().equals(pkg)){
                                break;
                            }else{
                                // The same intent is reused, and each call's setPackage overwrites
                                // the package set by the previous attempt.
                                result = startBrowser(intent, pkg);
                                if(result){
                                    break;
                                }
                            }
                        }
                    }else{
                        // No package list: the intent is sent without a package and the system
                        // picks the handler.
                        result = startBrowser(intent, null);
                    }
                    
                    // Reached when every listed package failed or the own-package entry ended the
                    // loop, or the unpackaged intent could not start.
                    if(!result){
                        // 手动跳转启动
                        IntentManager.startBrowse(context, new BrowseParam.Builder(1)
                            .setUrl(url).build());
                    }
                    
                    // Once url is non-empty the click is reported handled, whether or not any
                    // launch above succeeded.
                    result = true;
                }
            }
            return result;
        }
        
        /**
         * 调起第三方浏览器
         */
        private boolean startBrowser(Intent intent, String pkg){
            // An empty pkg leaves the intent's package untouched.
            if(!TextUtils.isEmpty(pkg)){
                intent.setPackage(pkg);
            }
            return IntentManager.startIntent(Global.getAppContext(), intent, (byte) 30);
        }
        
        @SuppressLint("InlinedApi")
        private Intent buildBrowseIntent(String url){
            // Built as a VIEW intent in the BROWSABLE category so only components that accept
            // browsable links of this URI match.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(url));
            // FLAG_INCLUDE_STOPPED_PACKAGES is added only above HONEYCOMB (API 12 and up), and
            // FLAG_ACTIVITY_CLEAR_TASK only above GINGERBREAD_MR1 (API 11 and up).
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            // NEW_TASK is always needed because the intent is started from the application
            // context, not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }
    }
    
    /**
     * 点击后拉取通知详情的行为
     */
    static abstract class AbsNotiDetailClick extends AbsNotiClick {
        /**
         * Read from the "args" and "tab" keys; tab falls back to -1 when the key is absent.
         */
        protected String detailArgs;
        protected int tab;
        
        /**
         * Private, so only the nested classes in this file can extend it.
         */
        private AbsNotiDetailClick() {
            super(NotiClickAction.DETAIL);
        }
        
        @Override
        public void parseJson(JSONObject json, NotificationInfo info) {
            super.parseJson(json, info);
            if(json != null){
                detailArgs = json.optString("args");
                tab = json.optInt("tab", -1);
            }
        }

        @Override
        public JSONObject toJson() throws JSONException {
            JSONObject json = super.toJson();
            if(json != null){
                json.put("args", detailArgs);
                json.put("tab", tab);
            }
            return json;
        }

        @Override
        public void parseJsonLite(JSONObject json, NotificationInfo info) {
            super.parseJsonLite(json, info);
            if(json != null){
                detailArgs = json.optString("args");
                tab = json.optInt("tab", -1);
            }
        }
    }
    
    /**
     * 点击后拉取广告类NativeAd的行为
     */
    public static class NotiDetailAdEmojiClick extends AbsNotiDetailClick {
    	
    	/**
    	 * Comes from the NotificationInfo, not from json; stays 0 when info is not an
    	 * AdEmojiNotificationInfo.
    	 */
    	private int emojiId;

        @Override
        public boolean handleClick(int clickType) {
        	boolean isConsume = false;
        	if( (isConsume = super.handleClick(clickType)) == false){
        		// Same call as the YAN click below except for the trailing index argument: 1 here,
        		// 2 there.
        		isConsume = IntentManager.startAppMainForIndex(Global.getAppContext(), emojiId, 1);
        	}
        	return isConsume;
        }

        @Override
        public void parseJson(JSONObject json, NotificationInfo info) {
            super.parseJson(json, info);
            if(info != null && info instanceof NotificationInfo.AdEmojiNotificationInfo){
            	emojiId = ((NotificationInfo.AdEmojiNotificationInfo) info).getEmojiId();
            }
        }
        
        @Override
        public void parseJsonLite(JSONObject json, NotificationInfo info) {
            super.parseJsonLite(json, info);
            if(info != null && info instanceof NotificationInfo.AdEmojiNotificationInfo){
            	emojiId = ((NotificationInfo.AdEmojiNotificationInfo) info).getEmojiId();
            }
        }
    }
    
    /**
     * 点击后拉取广告类NativeAd的行为
     */
    public static class NotiDetailAdYANClick extends AbsNotiDetailClick {
    	
    	/**
    	 * Filled through AdYANNotificationInfo.getEmojiId; stays 0 for other info types.
    	 */
    	private int yanId;

        @Override
        public boolean handleClick(int clickType) {
        	boolean isConsume = false;
        	if( (isConsume = super.handleClick(clickType)) == false){
        		isConsume = IntentManager.startAppMainForIndex(Global.getAppContext(), yanId, 2);
        	}
        	
        	return isConsume;
        }

        @Override
        public void parseJson(JSONObject json, NotificationInfo info) {
            super.parseJson(json, info);
            if(info != null && info instanceof NotificationInfo.AdYANNotificationInfo){
            	yanId = ((NotificationInfo.AdYANNotificationInfo) info).getEmojiId();
            }
        }
        
        @Override
        public void parseJsonLite(JSONObject json, NotificationInfo info) {
            super.parseJsonLite(json, info);
            if(info != null && info instanceof NotificationInfo.AdYANNotificationInfo){
            	yanId = ((NotificationInfo.AdYANNotificationInfo) info).getEmojiId();
            }
        }
    }
    
    /**
     * 点击后拉取广告类NativeAd的行为
     */
    public static class NotiDetailAdSkinClick extends AbsNotiDetailClick {
    	private int skinType;
    	private int skinId;
    	private String skinToken;
    	
    	/**
    	 * Only 1 is kept; every other value, including 0, 2 or a negative one, becomes 0.
    	 */
    	private static int toSkinTypeFlag(int skinType){
    		int type = 0; // default
    		switch (skinType) {
			case 1:
				type = 1;
				break;

			default://nothing
			}
    		
    		return type;
    	}

        @Override
        public boolean handleClick(int clickType) {
        	boolean result = false;
        	// Skin fields come from the NotificationInfo, while tab comes from the "tab" key of
        	// json (-1 if absent) and is converted by toSkinType before the launch.
        	if(!(result = super.handleClick(clickType))){
        		Bundle extras = new Bundle();
        		extras.putInt("skin_type", toSkinTypeFlag(skinType));
        		extras.putInt("skin_id", skinId);
        		extras.putString("skin_token", skinToken);
        		
        		result = IntentManager.startAppMain(Global.getAppContext(), 0,
                        NotificationInfo.AdSkinNotificationInfo.toSkinType(tab), extras);
        	}
        	
        	return result;
        }

        @Override
        public void parseJson(JSONObject json, NotificationInfo info) {
            super.parseJson(json, info);
            if(info != null && info instanceof NotificationInfo.AdSkinNotificationInfo){
            	skinType = ((NotificationInfo.AdSkinNotificationInfo) info).getSkinType();
            	skinId = ((NotificationInfo.AdSkinNotificationInfo) info).getSkinId();
            	// The token is taken from the shared NotificationInfo field rather than from json.
            	this.skinToken = info.token;
            }
        }
        
        @Override
        public void parseJsonLite(JSONObject json, NotificationInfo info) {
            super.parseJsonLite(json, info);
            if(info != null && info instanceof NotificationInfo.AdSkinNotificationInfo){
            	skinType = ((NotificationInfo.AdSkinNotificationInfo) info).getSkinType();
            	skinId = ((NotificationInfo.AdSkinNotificationInfo) info).getSkinId();
            	this.skinToken = info.token;
            }
        }
    }
    
    /**
     * 点击后打开应用/分发中心的行为
     *
     */
    static abstract class AbsNotiViewClick extends AbsNotiClick {
        /**
         * Read from "tab" with -1 as the fallback; only the skin subclass uses it.
         */
        protected int tab;
        
        /**
         * Private, so only the nested classes in this file can extend it.
         */
        private AbsNotiViewClick() {
            super(NotiClickAction.VIEW);
        }

        @Override
        public void parseJson(JSONObject json, NotificationInfo info) {
            super.parseJson(json, info);
            if(json != null){
                tab = json.optInt("tab", -1);
            }
        }

        @Override
        public JSONObject toJson() throws JSONException {
            JSONObject json = super.toJson();
            if(json != null){
                json.put("tab", tab);
            }
            return json;
        }

        @Override
        public void parseJsonLite(JSONObject json, NotificationInfo info) {
            super.parseJsonLite(json, info);
            if(json != null){
                tab = json.optInt("tab", -1);
            }
        }
        
    }
    
    /**
     * 广告类表情包通知点击事件
     *
     */
    public static class NotiViewAdEmojiClick extends AbsNotiViewClick {

        @Override
        public boolean handleClick(int clickType) {
            boolean result = false;
            if(!(result = super.handleClick(clickType))){
                // The startTarget result is not kept, so this always reports the click as handled.
                IntentManager.startTarget(Global.getAppContext(), (byte) 42, null);
            }
            
            return true;
        }
    }
    
    /**
     * 广告类表情包通知点击事件
     *
     */
    public static class NotiViewAdYANClick extends AbsNotiViewClick {

        @Override
        public boolean handleClick(int clickType) {
            boolean result = false;
            if(!(result = super.handleClick(clickType))){
                // Differs from the emoji view click only in the target code passed; it likewise
                // always returns true.
                IntentManager.startTarget(Global.getAppContext(), (byte) 76, null);
            }
            
            return true;
        }
    }
    
    /**
     * 广告类皮肤通知点击事件
     *
     */
    public static class NotiViewAdSkinClick extends AbsNotiViewClick {
        @Override
        public boolean handleClick(int clickType) {
            boolean result = false;
            if(!(result = super.handleClick(clickType))){
                // The parsed tab is converted by AdSkinNotificationInfo.toSkinType; no extras are
                // passed.
                result = IntentManager.startAppMain(Global.getAppContext(), 0,
                        NotificationInfo.AdSkinNotificationInfo.toSkinType(tab), null);
            }
            
            return result;
        }
    }
    
    /**
     * 广告类热词通知点击事件
     *
     */
    public static class NotiViewAdHotwordClick extends AbsNotiViewClick {

        @Override
        public boolean handleClick(int clickType) {
            boolean result = false;
            if(!(result = super.handleClick(clickType))){
                // Ignores the parsed tab and always passes 2 and -1 with no extras.
                result = IntentManager.startAppMain(Global.getAppContext(),
                        2, -1, null);
            }
            
            return result;
        }
    }
}
