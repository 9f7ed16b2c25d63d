/*
 * Describes one display region of a received notification that can carry a click action. parseJson
 * and parseJsonLite read the nested "click" object and ask the NotificationInfo's factory to build
 * the AbsNotiClick, by id for the full format and by name for the lite one, and toJson writes it
 * back under "click". NotiStatusBarZone adds title, content, ticker, layout, theme, a thumbnail
 * URL that is registered with the info for download, and up to two buttons; the two formats differ
 * in the button keys and in how the thumbnail URL is read. NotiCandZone adds nothing to the base.
 */
package com.baidu.input.noti;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收到服务端通知后，通知的某个显示区域
 *
 */
public abstract class AbsNotiZone implements IJsonConvert {
    
    /**
     * Stays null until a parse call finds both a factory and a "click" object.
     */
    protected AbsNotiClick click;
    
    public final AbsNotiClick getClick() {
        return click;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        if(click != null){
            json.put("click", click.toJson());
        }
        return json;
    }

    @Override
    public void parseJson(JSONObject json, NotificationInfo info) {
        // Both json and info must be non-null, since they are dereferenced before any check.
        INotiFactory factory = info.getFactory();
        JSONObject clickJson = json.optJSONObject("click");
        if(factory != null && clickJson != null){
            this.click = factory.createClickById(clickJson, info);
        }
    }

    @Override
    public void parseJsonLite(JSONObject json, NotificationInfo info) {
        INotiFactory factory = info.getFactory();
        JSONObject clickJson = json.optJSONObject("click");
        if(factory != null && clickJson != null){
            // use name instead
            this.click = factory.createClickByName(clickJson, info);
        }
    }
    
    /**
     * 系统通知栏显示区域
     *
     */
    public static final class NotiStatusBarZone extends AbsNotiZone {
        // 标题
        private String title;
        // 正文
        private String content;
        // 提示文本
        private String ticker;
        private int layout;
        private int theme;
        /**
         * 大图地址
         */
        private String thumb;
        // 按钮1
        private NotiButton button1;
        // 按钮2
        private NotiButton button2;
        
        public final String getTitle() {
            return title;
        }

        public final String getContent() {
            return content;
        }

        public final String getTicker() {
            return ticker;
        }

        public final int getLayout() {
            return layout;
        }

        public final int getTheme() {
            return theme;
        }

        /**
         * 大图地址
         */
        public final String getThumb() {
            return thumb;
        }
        
        public final NotiButton getButton1() {
            return button1;
        }

        public final NotiButton getButton2() {
            return button2;
        }

        @Override
        public JSONObject toJson() throws JSONException {
            // The base result already holds "click", and the fields below are added to it.
            JSONObject json = super.toJson();
            
            // JSONObject.put with a null value removes the key, so null strings are left out of
            // the output.
            json.put("title", title);
            json.put("content", content);
            json.put("ticker", ticker);
            json.put("layout", layout);
            json.put("theme", theme);
            json.put("thumb", thumb);
            
            if(button1 != null){
                // Writes the full-format keys "btn_1" and "btn_2", matching parseJson rather than
                // parseJsonLite.
                json.put("btn_1", button1.toJson());
            }
            if(button2 != null){
                json.put("btn_2", button2.toJson());
            }
            
            return json;
        }

        @Override
        public void parseJson(JSONObject json, NotificationInfo info) {
            super.parseJson(json, info);
            
            // Missing keys give "" for strings and 0 for layout and theme.
            title = json.optString("title");
            content = json.optString("content");
            ticker = json.optString("ticker");
            layout = json.optInt("layout");
            theme = json.optInt("theme");
            thumb = json.optString("thumb");
            
            // 图片资源需要下载
            info.addResource(this.thumb);
            
            JSONObject btn1Json = json.optJSONObject("btn_1");
            if(btn1Json != null){
                // A fresh NotiButton is made only when the key exists; otherwise any earlier
                // button stays.
                button1 = new NotiButton();
                button1.fromJson(btn1Json, info);
            }
            
            JSONObject btn2Json = json.optJSONObject("btn_2");
            if(btn2Json != null){
                button2 = new NotiButton();
                button2.fromJson(btn2Json, info);
            }
        }
        
        @Override
        public void parseJsonLite(JSONObject json, NotificationInfo info) {
            super.parseJsonLite(json, info);
            
            title = json.optString("title");
            content = json.optString("content");
            ticker = json.optString("ticker");
            layout = json.optInt("layout");
            theme = json.optInt("theme");
            // The lite format reads the thumbnail through NotificationParser.getImageUrl instead
            // of a plain optString.
            thumb = NotificationParser.getInstance().getImageUrl(json, "thumb");
            
            // 图片资源需要下载
            info.addResource(this.thumb);
            
            // The lite format names the buttons "bt_1" and "bt_2", unlike "btn_1" and "btn_2" in
            // the full format.
            JSONObject btn1Json = json.optJSONObject("bt_1");
            if(btn1Json != null){
                button1 = new NotiButton();
                button1.fromJson(btn1Json, info);
            }
            
            JSONObject btn2Json = json.optJSONObject("bt_2");
            if(btn2Json != null){
                button2 = new NotiButton();
                button2.fromJson(btn2Json, info);
            }
        }

    }
    
    /**
     * 候选区显示区域
     *
     */
    public static final class NotiCandZone extends AbsNotiZone {

    }
}
