/*
 * Menu icon built from operating data; the constructor stores the item's fields and turns the uri
 * into an Intent. A click reports event 50050, appends the id to the comma-separated list in
 * preference 268, hides floating-window content and the soft keyboard, then opens either an app
 * tab or a browser page. isVisible reads the same preference, so a clicked icon stops showing;
 * otherwise it shows only when menuShowType is 1 or 2. Equality and hashing use only id.
 */
package com.baidu.input.ime.editor.popupdelegate.logomenu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.baidu.DeviceIdHelper;
import com.baidu.TextCodec;
import com.baidu.input.cocomodule.browser.BrowseParam;
import com.baidu.input.ime.event.OperatingManager;
import com.baidu.input.ime.front.floatwindow.FloatWindowManager;
import com.baidu.input.ime.reconstruction.DraggableManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.AppTabList;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.tab.TabIndex;
import com.baidu.input.theme.ThemeArranger;
import com.baidu.util.Base64Encoder;
import com.baidu.StatisticsManager2;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OperatingIcon implements IMenuIcon {
    public int id;
    public String name;
    public String desc;
    public String url;
    public int priority;
    public long[] times;
    public String clickType;
    public String tabKey;
    public String backupUrl;
    public int position;
    public Intent intent;
    public boolean draggable;
    public int menuShowType;
    private ArrayList<String> skinToken;
    public OperatingIcon(Context context, int id, String name, String desc, String url, int priority,
                         long[] times, String clickType, String tabKey, String backupUrl, int position,
                         boolean draggable, String uri, int menuShowType, ArrayList<String> skinToken) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.url = url;
        this.priority = priority;
        this.times = times;
        this.clickType = clickType;
        this.tabKey = tabKey;
        this.backupUrl = backupUrl;
        this.position = position;
        this.draggable = draggable;
        this.intent = parseIntent(uri);
        this.menuShowType = menuShowType;
        this.skinToken = skinToken;
    }

    @Override
    public void performClick() {
        StatisticsManager2.getInstance().reportEvent(50050, id);
        //记录已点击过的运营icon id
        String ids = PreferenceManager.defaultPreference.getString(268, null);
        // Each click appends, so ids can repeat: clicking id 5, then 7, then 5 again stores
        // "5,7,5".
        if (ids != null) {
            ids = ids + "," + id;
        } else {
            ids = String.valueOf(id);
        }
        PreferenceManager.defaultPreference.putString(268, ids);
        PreferenceManager.defaultPreference.apply();

        // Floating-window content and the soft keyboard are hidden before the target opens, and
        // only when the IME service exists.
        if (Global.imeService != null) {
            FloatWindowManager.getInstance(Global.imeService).hideContent();
            Global.imeService.hideSoft(true);
        }
        // Only a clickType of exactly "tab" opens a tab; any other value, including null, goes to
        // the browser path.
        if ("tab".equals(clickType)) {
            // AppTabList splits tabKey into main and sub indexes, which are sent as "index" and
            // "focus" in the JSON string passed to startTarget.
            TabIndex tabIndex = AppTabList.parseTabIndex(tabKey);
            int tabIndexValue = tabIndex.main;
            int tabFocusValue = tabIndex.sub;
            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("index", tabIndexValue);
                jsonParam.put("focus", tabFocusValue);
            } catch (JSONException e) {
                // ignore
            }
            IntentManager.startTarget(Global.getAppContext(), (byte) 88, jsonParam.toString());
        } else {
            String url1 = null;
            // A non-empty backupUrl takes priority; url is used when backupUrl is null or empty.
            if (!TextUtils.isEmpty(backupUrl)) {
                url1 = backupUrl;
            }else{
                url1 = url;
            }
            // Only a non-empty token equal to the current theme name adds the cuid (encrypted,
            // then Base64) and the skintoken query to the chosen url.
            if (skinToken!=null && skinToken.size() != 0){
                for (String token :skinToken){
                    boolean isToken = false;
                    if (!TextUtils.isEmpty(token)) {
                        isToken = token.equals(ThemeArranger.getCurrentThemeName());
                    }
                    if(isToken){
                        StringBuilder sb = new StringBuilder();
                        String cuid = DeviceIdHelper.getCUID(Global.getAppContext());
                        String encodeCuid = Base64Encoder.B64Encode(TextCodec.encryptAes(cuid), "UTF-8");
                        sb.append(url1).append("?").append("cuid=").append(encodeCuid)
                                .append("&skintoken=").append(token);
                        url1 = sb.toString();
                    }
                }
            }
            // desc becomes the page name, and id is passed as the share item id.
            BrowseParam browseParam = new BrowseParam.Builder(1).
                    setUrl(url1).
                    setName(desc).
                    setShareModuleItemId(id).
                    setSourceId(1).build();
            IntentManager.startBrowse(Global.imeService, browseParam);
        }
    }


    private BitmapDrawable drawable;

    public BitmapDrawable getDrawable() {
        return drawable;
    }

    public void setDrawable(BitmapDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public MenuFunction getMenuFunction() {
        return MenuFunction.CLICK_INDEX_OTHER;
    }

    @Override
    public boolean isToggleable() {
        return false;
    }

    @Override
    public Object getIconDrawable() {
        return getDrawable();
    }

    @Override
    public Bitmap getIconBitmap() {
        // Null until a drawable has been set through setDrawable.
        return getDrawable() != null ? getDrawable().getBitmap() : null;
    }

    /**
     * 获取运营数据对应的key
     */
    public String getOperatingKey() {
        // Non-draggable icons use bean path type 2; draggable ones use 2 only when the logo
        // version is 1, and 3 otherwise.
        if (!draggable) {
            return OperatingManager.getBeanPath((byte) 2, id);
        }

        if (DraggableManager.getLogoVersion() == 1) {
            return OperatingManager.getBeanPath((byte) 2, id);
        } else {
            return OperatingManager.getBeanPath((byte) 3, id);
        }
    }

    @Override
    public boolean isCloseOnClick() {
        return false;
    }

    /**
     * Stays 0 until setCode is called.
     */
    private short code;

    public void setCode(short code) {
        this.code = code;
    }

    @Override
    public short getCode() {
        return code;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (o == null || !(o instanceof OperatingIcon)) {
            return false;
        }

        OperatingIcon icon = (OperatingIcon) o;
        // Two icons are equal when their ids match, whatever their other fields hold.
        if (this.id != icon.id) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Example: id 5 gives 17 * 31 + 5 = 532. Only id is used, which keeps this consistent with
        // equals.
        int hash = 17;
        hash = hash * 31 + this.id;
        return hash;
    }

    public int getPosition() {
        return position;
    }

    /**
     * A null uri, or one that Intent.parseUri rejects, leaves the result null.
     */
    private Intent parseIntent(String uri) {
        Intent intent = null;
        if (uri != null) {
            try {
                intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            } catch (Exception e) {
                //ignore
            }
        }
        return intent;
    }

    @Override
    public boolean isVisible() {
        String ids = PreferenceManager.defaultPreference.getString(268, null);
        int[] iconlast = null;
        // A null or empty preference means no icon has been clicked, so only menuShowType decides.
        if (ids != null && ids.length() > 0) {
            String[] idArr = ids.split(",");
            iconlast = new int[idArr.length];
            for (int i = 0; i < idArr.length; i++) {
                // Each comma-separated entry is parsed as an int; the entries written by
                // performClick are plain decimal ids.
                iconlast[i] = Integer.valueOf(idArr[i]);
            }
        }
        if (iconlast != null) {
            for (int last : iconlast) {
                if (this.id == last) {
                    return false;
                }
            }
        }
        // Only menuShowType 1 or 2 shows the icon; any other value, such as 0, hides it.
        if (menuShowType == 2 || menuShowType == 1) {
            return true;
        }
        return false;
    }
    public ArrayList<String> getSkinToken(){
        return skinToken;
    }
}
