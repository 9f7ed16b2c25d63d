/*
 * Builds a diagnostic ListView of two-line rows showing configuration values fetched from a
 * server, several local dictionary versions and a list of campaign events. refresh starts the
 * requests. Their callbacks, and netListener for commands 102, 31 and 92, turn results into row
 * maps keyed item1 (value text) and item2 (description). Those maps are posted to a main-thread
 * Handler, which appends them to the shared synchronized items list behind InfoAdapter.
 * ServerConfig builds the JSON body sent with command 102 and parses the reply into the ordered
 * configValues map; row descriptions come from ConfigDoc annotations on ServerConfig's methods,
 * read by reflection once in the constructor. A placeholder row stays on screen until a timer
 * fires four seconds after refresh.
 */
package com.baidu;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.cloudinput.whitelist.SugWhiteList;
import com.baidu.input.ime.event.OperatingBean;
import com.baidu.input.ime.event.OperatingBeanParser;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.network.CheckVerReq;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.OperatingCheckReq;
import com.baidu.input.network.bean.CheckBiWordCkBean;
import com.baidu.input.network.bean.CheckCategoryCkBean;
import com.baidu.input.network.manager.CheckUpdateManager;
import com.baidu.input.noti.NotificationRecord;
import com.baidu.input.pub.AccountManagerFactory;
import com.baidu.input.pub.CellInfo;
import com.baidu.input.pub.DeviceInforHandler;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.pub.SysInfo;
import com.baidu.util.Base64Encoder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the list view, its adapter and data, and the parsed configuration. Construct it once,
 * attach getListView() to a layout, then call refresh() to fill it.
 */
public class InfoListPanel {

    /**
     * Set true when refresh starts and cleared by the timer task four seconds later; volatile
     * because the timer's own thread does the clearing.
     */
    private static volatile boolean sChecking = false;

    private Context mContext = null;

    /**
     * Shared with the date field by formatTime; SimpleDateFormat and Date are both mutable, so
     * formatTime relies on calls not overlapping across threads. Output uses the device's default
     * locale and time zone.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private final Date date = new Date();

    /**
     * Backing list for InfoAdapter, which holds this same reference. Apart from the placeholder
     * added in the constructor, every change goes through a Runnable posted to mHandler, so the
     * data and notifyDataSetChanged change together on the main thread.
     */
    private final List<Map<String, String>> items = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private BaseAdapter adapter = null;

    private ListView listView = null;

    /**
     * Filled by ServerConfig.parse in the order its parse methods call put, and a LinkedHashMap
     * keeps that order, so configuration rows appear in parse order. A key written twice keeps its
     * first position but shows the last value.
     */
    private final Map<String, String> configValues = new LinkedHashMap<>();

    /**
     * Key to description text, built from the ConfigDoc pairs by loadDescriptions; keys missing
     * here get a fallback subtitle in netListener.
     */
    private final Map<String, String> configDescriptions = new HashMap<>();

    /**
     * Row shown until the timer fires. items.remove(Object) compares maps by content and drops the
     * first equal row; this map is the first row ever added, so it is the one that goes.
     */
    private final Map<String,String> placeholderItem = new HashMap<>();

    /**
     * Field initializers run in declaration order, so configValues is already set when it is
     * handed over here; ServerConfig writes straight into that map, which netListener then reads.
     */
    private ServerConfig configParser = new ServerConfig(configValues);

    /**
     * Bound to the main looper, so work posted from network callbacks or the timer thread runs on
     * the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Adds the placeholder before the adapter sees the list, so the first layout already shows one
     * row. Descriptions are loaded here, before any reply can arrive, so netListener's lookups
     * find them.
     */
    public InfoListPanel(final Context context) {
        this.mContext = context;

        placeholderItem.put("item1", "数据准备中,请稍候");
        placeholderItem.put("item2", "");
        items.add(placeholderItem);

        listView = new ListView(context);
        adapter = new InfoAdapter(context, items);
        listView.setAdapter(adapter);
        loadDescriptions();
    }

    /**
     * Each call appends new rows and never clears old ones, so calling it twice lists each value
     * twice. The placeholder is not re-added, so on a later call the timer's remove finds nothing.
     */
    public void refresh() {
        sChecking = true;
        // 配置信息
        requestConfig(true, netListener);
        // 三维词库
        CheckUpdateManager.checkBiWord(0, CheckVerReq.cateVersion, 6, new Callback() {
            // result is cast to CheckBiWordCkBean, so the manager must deliver that type for this
            // call.
            @Override
            public void onSuc(Object result) {
                handleBiWord((CheckBiWordCkBean) result);
            }

            @Override
            public void onFail(int code, String error) {
                ToastUtil.showText(mContext, "三维词库解析出错", Toast.LENGTH_SHORT);
            }

            public void handleBiWord(CheckBiWordCkBean result) {
                // A status above zero counts as a valid answer; zero or below shows the same toast
                // as a failed request.
                if (result.status > 0) {
                    Map<String, String> item = new HashMap<>();
                    item.put("item1", "ver: " + result.ver);
                    item.put("item2", "三维词库版本");
                    addItem(item);
                } else {
                    ToastUtil.showText(mContext, "三维词库解析出错", Toast.LENGTH_SHORT);
                }
            }
        });


        // 系统词库
        CheckUpdateManager.checkCategory(-1, Global.imeCore.PlCellGetSysVER(), new Callback() {
            // The result is cast to CheckCategoryCkBean, the type this check is expected to
            // return.
            @Override
            public void onSuc(Object result) {
                handleCategory((CheckCategoryCkBean) result);
            }

            @Override
            public void onFail(int code, String error) {
                ToastUtil.showText(mContext, "系统词库解析出错", Toast.LENGTH_SHORT);
            }

            public void handleCategory(CheckCategoryCkBean result) {
                // Same rule as the bi-word check: status above zero adds a row with lastversion,
                // anything else only toasts.
                if (result.status > 0) {
                    Map<String, String> item = new HashMap<>();
                    item.put("item1", "ver: " + String.valueOf(result.lastversion));
                    item.put("item2", "系统词库版本");
                    addItem(item);
                } else {
                    ToastUtil.showText(mContext, "系统词库解析出错", Toast.LENGTH_SHORT);
                }
            }
        });


        //92:运营活动
        new OperatingCheckReq(mContext, netListener) {
            // Overrides the raw-reply hook and sends the bytes through netListener as command 92,
            // so event parsing lives in one place. new String(bytes) decodes with the platform
            // default charset; a null body adds no row.
            @Override
            protected void handleBytes(byte[] bytes) throws Exception {
                if (bytes != null) {
                    netListener.toUI(92, new String[]{new String(bytes)});
                }
            }
        };

        // The placeholder row is removed at the 4000 ms mark.
        final Timer timer = new Timer();
        // Timer runs the task once on its own background thread after 4000 ms. Rows that arrive
        // later are still added, because addItem does not look at sChecking.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sChecking = false;
                // The list edit is posted rather than done here because this code runs on the
                // timer thread, not the UI thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        items.remove(placeholderItem);
                        adapter.notifyDataSetChanged();
                    }
                });
                // Cancelling from inside the only task lets the Timer's thread end instead of
                // waiting for more tasks.
                timer.cancel();
            }
        }, 4000);
    }


    /**
     * Returns the view built in the constructor; the caller must add it to a layout for rows to be
     * seen.
     */
    public ListView getListView() {
        return listView;
    }

    /**
     * Posts the add so the list change and notifyDataSetChanged run together on the main thread.
     * Rows show up in the order the posts run, not in the order refresh started the requests.
     */
    private void addItem(final Map<String, String> item) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                items.add(item);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Dispatches on the command number: 102 is the configuration reply, 31 a system dictionary
     * version, 92 the campaign event JSON. Other commands are ignored.
     */
    private final INetListener netListener = new INetListener() {
        @Override
        public void toUI(int command, String[] result) {
            if (command == 102) {
                // Reply layout for 102: result[0] is "success" and result[1] the JSON body; any
                // other result is dropped without a toast.
                if (result != null && result[0].equals("success")) {
                    String jsonStr = result[1];
                    // parse clears configValues first and then refills it, so on failure the map
                    // is left empty and only the toast shows.
                    if(configParser.parse(jsonStr)){

                        // Rows are copied out here so the posted Runnable never iterates
                        // configValues, which a later parse on another thread could clear at the
                        // same time.
                        final List<Map<String, String>> rows = new ArrayList<>();
                        for (Map.Entry<String, String> entry : configValues.entrySet()) {
                            Map<String, String> item = new HashMap<>();
                            String key = entry.getKey();
                            item.put("item1", key + ": " + entry.getValue());
                            // Keys without a ConfigDoc entry get the fallback text; for example
                            // wxpanelheight is written in parseBasicFields but listed in no
                            // annotation, so its subtitle is the fallback.
                            item.put("item2", configDescriptions.containsKey(key) ? configDescriptions.get(key) : "暂无介绍");
                            rows.add(item);
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                items.addAll(rows);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }else {
                        ToastUtil.showText(mContext, "通知中心解析出错", Toast.LENGTH_SHORT);
                    }
                }
            } else if (command == 31) {
                // Only a two-element array starting with "T" counts as success; result[1] is then
                // shown as the version.
                if ("T".equals(result[0]) && result.length == 2) {
                    Map<String, String> item = new HashMap<>();
                    item.put("item1", "ver: " + result[1]);
                    item.put("item2", "系统词库版本");
                    addItem(item);
                } else {
                    ToastUtil.showText(mContext, "系统词库解析出错", Toast.LENGTH_SHORT);
                }
            } else if (command == 92) {
                // result[0] is handed to OperatingBeanParser, and each bean adds a newline-led
                // "id: .. name: .." line. Two beans with ids 1 and 2 and names a and b give
                // "events: \nid: 1 name: a\nid: 2 name: b"; an empty list gives the no-events
                // text.
                String jsonStr = result[0];
                List<OperatingBean> infos = new OperatingBeanParser().parse(jsonStr);
                StringBuilder eventInfo = new StringBuilder();
                for (OperatingBean info : infos) {
                    eventInfo.append('\n').append("id: ").append(info.getId()).append(" name: ").append(info.getName());
                }

                Map<String, String> item = new HashMap<>();
                item.put("item1", "events: " + (eventInfo.length() > 0 ? eventInfo.toString() : "暂无活动"));
                item.put("item2", "运营活动");
                addItem(item);
            }
        }
    };

    /**
     * Adapter over the same list object the outer class mutates; its items field shadows the outer
     * one but refers to the same list.
     */
    class InfoAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private List<Map<String, String>> items;


        public InfoAdapter(Context context, List<Map<String, String>> data) {
            this.items = data;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id, so ids are not stable: removing the placeholder shifts
            // every later row down by one.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(android.R.layout.two_line_list_item, null);
                holder.title = (TextView) convertView.findViewById(android.R.id.text1);
                holder.subtitle = (TextView) convertView.findViewById(android.R.id.text2);
                holder.subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // item1 goes to the title line and item2 to the subtitle; a missing key shows as empty
            // text.
            holder.title.setText(items.get(position).get("item1"));
            holder.subtitle.setText(items.get(position).get("item2"));
            return convertView;
        }

        /**
         * Caches the two TextViews of one row view so getView skips findViewById on reuse.
         */
        public final class ViewHolder {
            public TextView title;
            public TextView subtitle;
        }
    }

    /**
     * Scans ServerConfig's declared methods for ConfigDoc, whose value is a flat array of key,
     * description pairs. The loop starts at 1 and steps by 2, taking (0,1), (2,3) and so on; with
     * {"a","A","b"}, a maps to A and the odd trailing b is dropped. A key listed on two methods
     * keeps whichever is read last, and getDeclaredMethods gives no fixed order.
     */
    private void loadDescriptions(){
        for (Method method : ServerConfig.class.getDeclaredMethods()) {
            if (method.isAnnotationPresent(ConfigDoc.class)) {
                ConfigDoc configDoc = method.getAnnotation(ConfigDoc.class);
                String [] keyValues = configDoc.value();
                for(int i=1;i<keyValues.length;i+=2){
                    configDescriptions.put(keyValues[i-1],keyValues[i]);
                }
            }
        }
    }


    /**
     * Inner, not static, so it can call the outer formatTime. It both parses the reply into the
     * map passed in and builds the request body via buildRequestJson.
     */
    class ServerConfig {
        /**
         * Same map object as the outer configValues; parse clears and refills it in place.
         */
        private Map<String, String> values = null;

        private ServerConfig(Map<String, String> values) {
            this.values = values;
        }

        @ConfigDoc(
                value = {
                        "ppi", "手机ppi",
                        "server_time", "服务器当前时间",
                        "maxnum", "通知中心最多保存消息条数",
                        "hwiconremind", "是否开启热词熊头提醒 0 不开启 1 开启",
                        "moplus", "moplus开关 0 关闭 1开启",
                        "local_words_max", "获得分类词库推送安装最大个数，默认为3个",
                        "uc_redi", "UC浏览器是否显示窗口及窗口大小 3种情况：没有 0，大的 1，小的 2",
                        "have_update", "手写模板是否有更新 1 有更新 0 无更新",
                        "search_float", "浏览器搜索浮层云开关 0:搜索浮层点击x才会收起 1:搜索浮层点击x和浮层外部区域会收回 2:搜索浮层关闭",
                        "cloud_input_link", "链接打开方式 1默认浏览器  2端内内置view 3.手机百度 4.百度浏览器"
                }
        )
        private void parseBasicFields(JSONObject root) {
            // optString gives "" for a missing cc, which parseFlags rejects at once, so no flag
            // rows appear. Calling it first puts the flag keys at the front of the row order.
            parseFlags(root.optString("cc"));
            values.put("wxpanelheight", root.optString("wxpanelheight"));
            // optLong yields 0 when the key is absent, and formatTime(0) prints the epoch start in
            // the local zone rather than a marker value.
            values.put("server_time", formatTime(root.optLong("server_time")));
            values.put("maxnum", root.optString("maxnum"));
            // Defaults used when the server omits a key: hwiconremind "1", local_words_max "3",
            // uc_redi "0" and, below, search_float "2". maxnum, moplus and cloud_input_link fall
            // back to "".
            values.put("hwiconremind", root.optString("hwiconremind","1"));
            values.put("moplus", root.optString("moplus"));
            values.put("local_words_max", root.optString("local_words_max","3"));
            values.put("uc_redi",root.optString("uc_redi", "0"));
            JSONObject handWrite = root.optJSONObject("handwrite");
            // have_update is written only when a handwrite object is present; inside it the
            // default is "0".
            if (handWrite != null) {
                values.put("have_update",handWrite.optString("have_update","0"));
            }
            values.put("search_float", root.optString("search_float","2"));
            values.put("cloud_input_link",root.optString("cloud_input_link"));

            // Sub-parsers run after the scalar keys, so their rows follow them in the list.
            parseSearchWithApp(root);
            parseContentVersions(root);

            parseEmoticonHot(root);
            parseSugConfig(root);

        }

        @ConfigDoc(
                value = {
                        "blacklist", "搜索导流的黑名单列表",
                        "app_name", "搜索导流应用包名参数",
                        "minver", "搜索导流应用最小版本号参数",
                        "maxver", "搜索导流应用最大版本号参数",
                        "intent", "搜索导流应用的intent信息"
                }
        )
        private void parseSearchWithApp(JSONObject extra) {
            // blacklist entries are joined with a space after each, e.g. ["a","b"] gives "a b ".
            // An empty or absent array writes no row.
            if (extra.has("search_with_app")) {
                JSONObject search_with_app = extra.optJSONObject("search_with_app");
                if (search_with_app != null) {
                    JSONArray arrays = search_with_app.optJSONArray("blacklist");
                    if (arrays != null) {
                        int len = arrays.length();
                        if (len > 0) {
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < len; i++) {
                                sb.append(arrays.optString(i, "")).append(" ");
                            }
                            values.put("blacklist", sb.toString());
                        }
                    }

                    arrays = search_with_app.optJSONArray("open_with_browser");
                    if (arrays != null) {
                        int len = arrays.length();
                        if (len > 0) {
                            // Each element overwrites app_name, minver, maxver and intent, so only
                            // the last element's values stay. An element without intent keys
                            // leaves the intent text from an earlier element.
                            for (int i = 0; i < len; i++) {
                                JSONObject obj = arrays.optJSONObject(i);
                                values.put("app_name", obj.optString("app_name"));
                                values.put("minver", obj.optString("minver"));
                                values.put("maxver", obj.optString("maxver"));

                                JSONObject intent = obj.optJSONObject("intent");
                                JSONArray names = intent != null ? intent.names() : null;
                                StringBuilder sb = new StringBuilder();
                                if (names != null && names.length() != 0) {
                                    int maxLen = names.length();
                                    // Each intent key adds one "name : value;" line, so an intent
                                    // with two keys produces two lines.
                                    for (int j = 0; j < maxLen; j++) {
                                        String name = names.optString(j, null);
                                        String value = intent.optString(name);
                                        sb.append(name).append(" : ").append(value).append(";").append('\n');
                                    }
                                    values.put("intent", sb.toString());
                                }
                            }
                        }
                    }
                }
            }
        }

        @ConfigDoc(
                value = {
                        "cangjiever", "仓颉最新版本，用于仓颉更新提醒",
                        "zhuyinver", "注音最新版本，用于注音更新提醒"
                }
        )
        private void parseCangjieVersions(JSONObject root) {
            // Both are copied as strings; a missing key gives "".
            values.put("cangjiever", root.optString("cangjiever"));
            values.put("zhuyinver", root.optString("zhuyinver"));
        }

        @ConfigDoc(
                value = {
                        "ver", "最热颜文字版本号",
                }
        )
        private void parseEmoticonHot(JSONObject root) {
            // Needs both the key and Global.option. The server value defaults to "-1" and is
            // followed by the local value read from option key 2628.
            if (root.has("emoticon_hot") && Global.option != null) {
                JSONObject emoticonHot = root.optJSONObject("emoticon_hot");
                if (emoticonHot != null) {
                    values.put("ver", emoticonHot.optString("ver", "-1") + "\n当前本地版本号: " + Global.option.getLong((short) 2628));
                }
            }
        }

        @ConfigDoc(
                value = {
                        "emoticons", "颜文字的最近时间",
                        "emojis", "emoji的最新打包时间",
                        "vir_tab", "emoji的最新更新时间",
                }
        )
        private void parseContentVersions(JSONObject root) {
            // Each pair shows the server time over the local time, both through formatTime; a
            // missing server value of -1 stays as the text "-1" because formatTime prints
            // negatives raw. The three sub-parsers below read from content_ver, not the root
            // object.
            if (root.has("content_ver")) {
                JSONObject content_ver = root.optJSONObject("content_ver");
                if (content_ver != null) {
                    long emoticons = content_ver.optLong("emoticons", -1);
                    long emoticonNow = Global.option.getLong((short) 2636);
                    values.put("emoticons", formatTime(emoticons) + "\n本地版本: " + formatTime(emoticonNow));

                    long emojis = content_ver.optLong("emojis", -1);
                    long emojiNow = Global.option.getLong((short) 2644);
                    values.put("emojis", formatTime(emojis) + "\n本地版本: " + formatTime(emojiNow));

                    long vir_tab = content_ver.optInt("vir_tab", -1);
                    long vir_tabNow= Global.option.getLong((short) 2652);
                    values.put("vir_tab", formatTime(vir_tab) + "\n本地版本: " + formatTime(vir_tabNow));

                    parseCorpora(content_ver);
                    parseEmojiInvert(content_ver);
                    parseScreenEggs(content_ver);
                }
            }
        }

        @ConfigDoc(
                value = {
                        "emoji_invert_ver", "Emoji转换版本",
                }
        )
        private void parseEmojiInvert(JSONObject root) {
            // Called with the content_ver object. A missing server value gives -1, shown raw; the
            // local value comes from option key 2687.
            long emoji_invert = root.optLong("emoji_invert_ver",-1);
            long emoji_invert_now = Global.option.getLong((short) 2687);
            values.put("emoji_invert_ver", formatTime(emoji_invert) + "\n本地版本: " + formatTime(emoji_invert_now));
        }

        @ConfigDoc(
                value = {
                        "corpora_ver", "懒人语料版本号",
                }
        )
        private void parseCorpora(JSONObject root) {
            // Plain integers with no time formatting; the server default is -1, printed beside the
            // local value from option key 2684.
            int corporaVer = root.optInt("corpora_ver",-1);
            int corporaLocalVer = Global.option.getInt(2684);
            values.put("corpora_ver", corporaVer + "\n本地版本: " + corporaLocalVer);
        }

        @ConfigDoc(
                value = {
                        "screeneggs_ver", "场景化数据版本号",
                }
        )
        private void parseScreenEggs(JSONObject root) {
            // Defaults to 0, not -1, so a missing value shows the epoch date instead of "-1".
            long screenEggsVer = root.optLong("screeneggs_ver");
            long screenEggsLocalVer = Global.option.getLong((short) 2732);
            values.put("screeneggs_ver", formatTime(screenEggsVer) + "\n本地版本: " + formatTime(screenEggsLocalVer));
        }

        @ConfigDoc(
                value = {
                        "BLACKLIST_VERSION", "剪切板黑名单版本号",
                        "BLACKLIST_LIST", "剪切板黑名单列表"
                }
        )
        private void parseClipboardBlacklist(JSONObject root) {
            // Runs only when the reply has a clipboard_blacklist object. The local version is a
            // record count; an IOException leaves it at 0, and 0 is shown as -1.
            JSONObject blacklist = root.optJSONObject("clipboard_blacklist");
            if (blacklist != null) {
                long localVersion = 0L;
                try {
                    localVersion = NotificationRecord.getInstance().getRecordCount("version");
                } catch (IOException e) {
                    // Ignored.
                }
                values.put("BLACKLIST_VERSION", formatTime(blacklist.optLong("version"))
                        + "\n本地版本: " + (localVersion == 0 ? -1L : localVersion));
                JSONArray arrays = blacklist.optJSONArray("black_list");
                StringBuilder black_list = new StringBuilder();
                // Each object entry adds "\nbrand: X model: Y"; entries that are not objects are
                // skipped, and a missing field is appended as the text null. No row is written for
                // an empty or absent array.
                if (arrays != null && arrays.length() != 0) {
                    int len = arrays.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject obj = arrays.optJSONObject(i);
                        if (obj != null) {
                            black_list.append('\n').append("brand").append(": ").append(obj.opt("brand"))
                                    .append(" ").append("model").append(": ").append(obj.opt("model"));
                        }
                    }
                    values.put("BLACKLIST_LIST", black_list.toString());
                }
            }
        }

        @ConfigDoc(
                value = {
                        "SOFT_VERSION", "输入法最新版本号",
                        "SOFT_CODE", "输入法最新版本值",
                }
        )
        private void parseSoftVersion(JSONObject root) {
            // Shows server version and vercode beside the local ones; dots in the local
            // versionName become hyphens, so 1.2.3 prints as 1-2-3, matching the hyphenated form
            // used in the request.
            JSONObject soft = root.optJSONObject("soft");
            if (soft != null) {
                values.put("SOFT_VERSION", soft.optString("version") + "\n本地版本号: " +
                        Global.versionName.replace('.', '-'));
                values.put("SOFT_CODE", soft.optString("vercode") + "\n本地版本号: " +
                        Global.versionCode);
            }
        }

        @ConfigDoc(
                value = {

                        "UPLOAD_NET_LEVEL_LONG_LOG", "长log上传的网络条件 2:2G；3:3G；4:4G；15：wifi",
                        "UPLOAD_NET_LEVEL_TRACE", "轨迹收集上传的网络条件 2:2G；3:3G；4:4G；15：wifi",
                        "UPLOAD_NET_LEVEL_HANDWRITING", "手写轨迹上传的网络条件 2:2G；3:3G；4:4G；15：wifi",
                        "UPLOAD_NET_LEVELTIME_REQUESTTIME", "耗时信息上传条件 2:2G；3:3G；4:4G；15：wifi",
                }
        )
        private int parseNetLevels(int startP, byte[] data) {
            // data[startP] is a length byte, read signed, so values above 127 come out negative.
            // The four levels are read only when that length is at least 8, the size of the
            // literal array, at offsets 1, 2, 4 and 7 past the byte after it. With
            // [8,a,b,c,d,e,f,g,h] at startP, the reads hit b, c, e and h and the method returns
            // startP + 9. Past the end, startP comes back unchanged.
            if (startP < data.length) {
                int index = startP, newLen = data[index++];
                if (new int[]{-1, 2016, 2017, -1, 2018, -1, -1, 2030}.length <= newLen) {
                    values.put("UPLOAD_NET_LEVEL_LONG_LOG", Byte.toString(data[index + 1]));
                    values.put("UPLOAD_NET_LEVEL_TRACE", Byte.toString(data[index + 2]));
                    values.put("UPLOAD_NET_LEVEL_HANDWRITING", Byte.toString(data[index + 4]));
                    values.put("UPLOAD_NET_LEVELTIME_REQUESTTIME", Byte.toString(data[index + 7]));
                }
                startP = index + newLen;
            }
            return startP;
        }

        @ConfigDoc(
                value = {
                        "CCFLAG_APP_FORCE", "是否强制更新",
                        "CCFLAG_VOICE_SYN", "是否在语音输入时同步上传语音文件",
                        "CCFLAG_SUBMIT_CLC", "是否收集长log",
                        "CCFLAG_TRACK_CLC", "是否收集输入轨迹",
                        "CCFLAG_INOF_CLC", "是否收集BBM信息",
                        "CCFLAG_SUBMIT_UPL", "是否上传长log",
                        "CCFLAG_TRACK_UPL", "是否上传输入轨迹",
                        "CCFLAG_INOF_UPL", "是否上传BBM数据",
                        "CCFLAG_CRASH_UPL", "是否上传崩溃记录",
                        "CCFLAG_CORE_UPL", "是否上传内核词库修复log",
                        "CCFLAG_HWTRACK_CLC", "是否收集手写轨迹",
                        "CCFLAG_HWTRACK_UPL", "是否上传手写轨迹",
                        "CCFLAG_NOTI_APP", "是否获取apk推广广告",
                        "CCFLAG_AD_WATERFLOW_CLC", "是否收集广告数据",
                        "CCFLAG_WATERFLOW_UPL", "是否上传广告数据",
                        "CCFLAG_SYM_UPL", "是否收集和上传符号",
                        "FLAG_8408_UPL", "是否收集广告的统计信息",
                        "FLAG_8409_UPL", "是否收集流水计数信息",
                        "FLAG_8410_UPL", "是否手机网络请求耗时信息",
                        "CC_UNLOAD_P", "数据上传周期",
                        "CC_UNLOAD_W", "WIFI下数据上传的周期（天）",
                        "NOTI_CHECK_FREQ", "通知中心刷新周期（分）",
                        "NOTI_SOFT_FREQ", "版本更新推送周期（天）",
                        "NOTI_WDU_FREQ", "二元词库推送周期（天）",
                        "ADV_THEME_FREQ", "主题广告推送检测周期（天）",
                        "WATERFLOW_UPL_WIFI_FREQ", "流水信息上传WIFI周期（小时）",
                        "WATERFLOW_UPL_34G_FREQ", "流水信息上传周期34g（小时）",
                        "WATERFLOW_UPL_2G_FREQ", "流水信息上传周期2g（小时）"
                }
        )
        private void parseFlags(String valueStr) {
            // Accepts only a non-empty, even-length hex string and turns each character pair into
            // one byte; any non-hex character ends the parse with nothing written.
            if (valueStr != null && valueStr.length() != 0 && valueStr.length() % 2 == 0) {
                byte[] data = new byte[valueStr.length() / 2];

                valueStr = valueStr.toLowerCase(Locale.US);

                for (int i = 0; i < valueStr.length(); i++) {
                    // char is unsigned, so characters below '0' wrap to large values and fail the
                    // range test. Letters are moved down by 39, so 'a' (49 past '0') becomes 10
                    // and 'g' becomes 16 and is rejected.
                    char ret = (char) (valueStr.charAt(i) - '0');
                    if (ret > 9) {
                        ret = (char) (ret - ('a' - '0' - 10));
                    }
                    if (ret < 0 || ret > 15) {
                        return;
                    }
                    // The first character of a pair lands in the low nibble and is shifted up when
                    // the second arrives: "a5" gives 0x0A, then 0xA0 + 5 = 0xA5. Compound
                    // assignment narrows back to byte implicitly.
                    data[i / 2] <<= 4;
                    data[i / 2] += ret;
                }

                // The first four bytes are a little-endian length that must equal the count of
                // bytes after them; e.g. bytes 02 00 00 00 followed by two more give fLen 2 and
                // total length 6, which passes.
                int fLen = (data[0] & 0xFF) | ((data[1] & 0xFF) << 8)
                        | ((data[2] & 0xFF) << 16) | ((data[3] & 0xFF) << 24);
                if (fLen + 4 == data.length) {
                    int index = 4;

                    // Two more little-endian bytes give the size of the flag block that begins at
                    // offset 6. Bits are tested from the most significant down, and index moves to
                    // the next byte only on the last test of each byte.
                    int newLen = (data[index++] & 0xFF) | ((data[index++] & 0xFF) << 8);
                    if (newLen >= 2) {
                        values.put("CCFLAG_APP_FORCE", Boolean.toString((data[index] & 0x80) != 0));
                        values.put("CCFLAG_VOICE_SYN", Boolean.toString((data[index] & 0x40) != 0));

                        values.put("CCFLAG_SUBMIT_CLC", Boolean.toString((data[index] & 0x10) != 0));
                        values.put("CCFLAG_TRACK_CLC", Boolean.toString((data[index] & 0x08) != 0));
                        values.put("CCFLAG_INOF_CLC", Boolean.toString((data[index] & 0x04) != 0));
                        values.put("CCFLAG_SUBMIT_UPL", Boolean.toString((data[index++] & 0x01) != 0));

                        values.put("CCFLAG_TRACK_UPL", Boolean.toString((data[index] & 0x80) != 0));
                        values.put("CCFLAG_INOF_UPL", Boolean.toString((data[index] & 0x40) != 0));
                        values.put("CCFLAG_CRASH_UPL", Boolean.toString((data[index] & 0x20) != 0));
                        values.put("CCFLAG_CORE_UPL", Boolean.toString((data[index] & 0x10) != 0));
                        values.put("CCFLAG_HWTRACK_CLC", Boolean.toString((data[index] & 0x08) != 0));
                        values.put("CCFLAG_HWTRACK_UPL", Boolean.toString((data[index] & 0x04) != 0));
                        values.put("CCFLAG_NOTI_APP", Boolean.toString((data[index] & 0x02) != 0));
                        values.put("CCFLAG_AD_WATERFLOW_CLC", Boolean.toString((data[index++] & 0x01) != 0));
                        boolean uploadFlag = (data[index] & 0x80) != 0;
                        values.put("CCFLAG_WATERFLOW_UPL", Boolean.toString(uploadFlag));
                        // With the upload bit off, the three FLAG_84xx rows are forced false; with
                        // it on they appear only if the pair list below sets them.
                        if (!uploadFlag) {
                            values.put("FLAG_8408_UPL", "false");
                            values.put("FLAG_8409_UPL", "false");
                            values.put("FLAG_8410_UPL", "false");
                        }

                        // The flag bytes start at offset 6; the upload period follows them.
                        index = 6 + newLen;
                        // 16-bit little-endian value; bytes 0x3C 0x00 give 60.
                        int ccUnloadP = (data[index + 0] & 0xFF) | ((data[index + 1] & 0xFF) << 8);
                        values.put("CC_UNLOAD_P", Integer.toString(ccUnloadP));

                        index += 2;
                        // Length in bytes of a list of two-byte pairs, walked two bytes at a time.
                        // CCFLAG_SYM_UPL starts false and turns true only if CCFLAG_INOF_UPL is
                        // "true" and a 0x05,0x84 pair is present; the three FLAG_84xx rows are
                        // matched only while option flag 1942 is set.
                        newLen = (data[index++] & 0xFF) | ((data[index++] & 0xFF) << 8);
                        values.put("CCFLAG_SYM_UPL", "false");
                        for (int i = 0; i < newLen; i += 2) {
                            // CCFLAG_INOF_UPL was written a few lines above on this same path, so
                            // get returns a value here.
                            if (values.get("CCFLAG_INOF_UPL").equals("true") && (data[index + i] & 0xFF) == 0x05 && (data[index + i + 1] & 0xFF) == 0x84) {
                                values.put("CCFLAG_SYM_UPL", "true");
                            }
                            if (Global.option.getFlag(1942)) {
                                if ((data[index + i] & 0xFF) == 0x08 && (data[index + i + 1] & 0xFF) == 0x84) {
                                    values.put("FLAG_8408_UPL", "true");
                                } else if ((data[index + i] & 0xFF) == 0x09 && (data[index + i + 1] & 0xFF) == 0x84) {
                                    values.put("FLAG_8409_UPL", "true");
                                } else if ((data[index + i] & 0xFF) == 0x10 && (data[index + i + 1] & 0xFF) == 0x84) {
                                    values.put("FLAG_8410_UPL", "true");
                                }
                            }
                        }

                        index += newLen;
                        // From here each 16-bit field is read only if two bytes remain, so a
                        // shorter payload just leaves out the trailing rows.
                        if (index + 2 <= data.length) {
                            int ccUnloadW = (data[index + 0] & 0xFF) | ((data[index + 1] & 0xFF) << 8);
                            values.put("CC_UNLOAD_W", Integer.toString(ccUnloadW));
                        }

                        index += 2;
                        if (index + 2 <= data.length) {
                            int notiCheckFreq = (data[index + 0] & 0xFF) | ((data[index + 1] & 0xFF) << 8);
                            values.put("NOTI_CHECK_FREQ", Integer.toString(notiCheckFreq));
                        }

                        index += 2;
                        if (index + 2 <= data.length) {
                            int notiSoftFreq = (data[index + 0] & 0xFF) | ((data[index + 1] & 0xFF) << 8);
                            values.put("NOTI_SOFT_FREQ", Integer.toString(notiSoftFreq));
                        }

                        index += 2;
                        if (index + 2 <= data.length) {
                            int notiWduFreq = (data[index + 0] & 0xFF) | ((data[index + 1] & 0xFF) << 8);
                            values.put("NOTI_WDU_FREQ", Integer.toString(notiWduFreq));
                        }

                        index += 2;
                        if (index + 2 <= data.length) {
                            int advThemeFreq = (data[index + 0] & 0xFF) | ((data[index + 1] & 0xFF) << 8);
                            values.put("ADV_THEME_FREQ", Integer.toString(advThemeFreq));
                        }


                        // Moves past ADV_THEME_FREQ plus four more bytes that are not shown.
                        index += 6;
                        if (index + 2 <= data.length) {
                            int waterflowUploadWifiFreq = (data[index + 0] & 0xFF) | ((data[index + 1] & 0xFF) << 8);
                            values.put("WATERFLOW_UPL_WIFI_FREQ", Integer.toString(waterflowUploadWifiFreq));
                        }


                        index += 2;
                        if (index + 2 <= data.length) {
                            int waterflowUploadG34Freq = (data[index + 0] & 0xFF) | ((data[index + 1] & 0xFF) << 8);
                            values.put("WATERFLOW_UPL_34G_FREQ", Integer.toString(waterflowUploadG34Freq));
                        }


                        index += 2;
                        if (index + 2 <= data.length) {
                            int waterflowUploadG2Freq = (data[index + 0] & 0xFF) | ((data[index + 1] & 0xFF) << 8);
                            values.put("WATERFLOW_UPL_2G_FREQ", Integer.toString(waterflowUploadG2Freq));
                        }

                        index += 2;
                        // The net-level block comes last; its returned offset is not used further.
                        index = parseNetLevels(index, data);
                        Global.option.save(false);
                    }
                }
            }
        }


        @ConfigDoc(
                value = {
                        "sug_switch", "服务器下发的sug总开关",
                        "sug_server", "sug的服务器选择 百度/小米/..",
                        "sug_min_net_level", "sug最低网络要求(0：代表异常；1：代表2G；2：代表3G；3：代表4G；4：代表wifi)",
                        "sug_version", "sug配置场景的版本号(-1表示有错误或本地无记录)",
                }
        )
        private void parseSugConfig(JSONObject root) {
            // Returns without writing when the reply has no sug key.
            if (root == null || !root.has("sug")) {
                return;
            }
            JSONObject root_sug = root.optJSONObject("sug");
            String sugSwitch = root_sug.optString("sug_switch", "true");
            values.put("sug_switch", sugSwitch);

            // sug_server and sug_min_net_level default to -1, and only non-negative values get a
            // row.
            int sugServer = root_sug.optInt("sug_server", -1);
            if (sugServer >= 0) {
                values.put("sug_server", "" + sugServer);
            }
            int sugMinNetLevel = root_sug.optInt("sug_min_net_level", -1);
            if (sugMinNetLevel >= 0) {
                values.put("sug_min_net_level", "" + sugMinNetLevel);
            }

            long sugServerVersion = root_sug.optLong("sug_version", 0);
            // Stays -99 if the field cannot be found or read; formatTime then prints "-99".
            long sugLocalVersion = -99;
            Field field = null;
            try {
                // The local version is read from the field named loadedVersion of the live
                // whitelist. Access is switched back off in finally.
                field = SugWhiteList.class.getDeclaredField("loadedVersion");
                field.setAccessible(true);
                // Reads the int field from the whitelist the running service currently holds, not
                // from a fresh instance.
                sugLocalVersion = field.getInt(Global.imeService.cloudRequester.getSugWhiteList());
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
            } finally {
                if (field != null) {
                    // Runs whether or not the read threw, so the field object is not left
                    // accessible.
                    field.setAccessible(false);
                }
            }
            // A missing or zero server version writes no sug_version row, even if a local version
            // was read.
            if (sugServerVersion != 0) {
                values.put("sug_version", formatTime(sugServerVersion) + "\n本地版本: " + formatTime(sugLocalVersion));
            }

        }

        private int getStatus(JSONObject jsonObj) {
            // A null object gives -1 and a missing status gives 0, the optInt default; since parse
            // treats 0 as success, a reply with no status field is accepted.
            return jsonObj == null ? -1 : jsonObj.optInt("status");
        }

        /**
         * Builds the notification-center request body; device strings such as model, brand and
         * resolution are Base64 encoded as UTF-8, and enfield lists the encoded fields. Any
         * exception ends the build and returns null, so buildNotiPayload sends no payload.
         */
        public String buildRequestJson(Context context, NotificationRecord nsRecord,
                                       boolean pm) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("platform", Global.platform);
                jsonObject.put("model", Base64Encoder.B64Encode(Build.MODEL, "UTF-8"));
                jsonObject.put("resolution", Base64Encoder.B64Encode(Global.keyboardWidthDefault
                        + "x" + Global.keyboardHeightDefault, "UTF-8"));
                jsonObject.put("ukey", AccountManagerFactory.getManager().getEncryptedUid());
                jsonObject.put("brand", Base64Encoder.B64Encode(Build.MANUFACTURER, "UTF-8"));
                jsonObject.put("imei", Base64Encoder.B64Encode(SysInfo.deviceInfo[1], "UTF-8"));
                jsonObject.put("area", Base64Encoder.B64Encode("0", "UTF-8"));
                jsonObject.put("channel", SysInfo.deviceInfo[0]);
                // The location block is added only when networkType is 3 and a geo manager exists;
                // a SecurityException leaves the block out.
                if (Global.networkType == 3 &&
                        Global.geoInforManager != null) {
                    try {
                        JSONObject location = new JSONObject();
                        location.put("mcc", Base64Encoder.B64Encode(String.valueOf(
                                Global.geoInforManager.getMcc()), "UTF-8"));
                        location.put("mnc", Base64Encoder.B64Encode(String.valueOf(
                                Global.geoInforManager.getMnc()), "UTF-8"));
                        location.put("lac", Base64Encoder.B64Encode(String.valueOf(
                                Global.geoInforManager.getLac()), "UTF-8"));
                        location.put("cid", Base64Encoder.B64Encode(String.valueOf(
                                Global.geoInforManager.getCid()), "UTF-8"));
                        jsonObject.put("location", location);
                    } catch (SecurityException e) {
                    }
                }

                // position is added only with the coarse-location permission; a null collection
                // result becomes an empty string, and any exception drops the block.
                if (Global.geoInforManager != null && PermissionUtils.checkSelfPermission(
                        "android.permission.ACCESS_COARSE_LOCATION")) {
                    try {
                        ApInfoCollector apInfoCollector = new ApInfoCollector(context);
                        String encodedApInfo;
                        String apInfo = apInfoCollector.collect();
                        if (apInfo != null) {
                            encodedApInfo = Base64Encoder.B64Encode(apInfo, "UTF-8");
                        } else {
                            encodedApInfo = "";
                        }
                        JSONObject position = new JSONObject();
                        position.put("apinfo", encodedApInfo);
                        jsonObject.put("position", position);
                    } catch (Exception e) {
                        // Ignored.
                    }
                }

                if (Global.imeService != null) {
                    JSONObject scene = new JSONObject();
                    scene.put("msgver", Global.imeService.sceneHandler.getSceneId());
                    jsonObject.put("scene", scene);
                }
                jsonObject.put("enfield", "model|resolution|brand|imei|area|location");
                // Installed version code of a fixed package name; getVersionCode returns -1 when
                // it is missing, and the key is left out.
                int wxVersionCode = getVersionCode(context, "com.tencent.mm");
                if (wxVersionCode > 0) {
                    jsonObject.put("wxversion", wxVersionCode);
                }
                if (pm) {
                    // With pm set, every stored record name and time is copied into message_time.
                    Map<String, Long> records = nsRecord.getNsRecords();

                    JSONObject pmJson = new JSONObject();
                    for (Map.Entry<String, Long> entry : records.entrySet()) {
                        pmJson.put(entry.getKey(), entry.getValue());
                    }
                    jsonObject.put("message_time", pmJson);
                }

                JSONObject softJson = new JSONObject();
                // getApkMd5 can return null, and org.json's put with a null value removes the key,
                // so usermd5 is then absent.
                softJson.put("usermd5", getApkMd5(Global.packageName));
                softJson.put("ver", "3-7-1-401".replace('.', '-'));
                softJson.put("vercode", 51);
                softJson.put("msgver", 0);
                softJson.put("msgtime", 0);
                softJson.put("msgrecord", 0);
                softJson.put("type", "apk");
                int originalType = 4;
                softJson.put("original_type", originalType);
                softJson.put("hwu", (Global.shouldShowTip(null)) ? 1 : 0);

                if (Global.packageName != null) {
                    softJson.put("package_name", Global.packageName);
                }
                // The stored value is divided by 1000, so milliseconds become seconds; 0 leaves
                // active_time out.
                long activeTime = Global.option.getLong((short) 44) / 1000;
                if (activeTime != 0) {
                    softJson.put("active_time", activeTime);
                }

                jsonObject.put("soft", softJson);

                JSONObject wordsJson = new JSONObject();
                wordsJson.put("pcver", 0);
                int count_c = 0;
                CellInfo cellWordInfo[] = null;
                if (Global.imeCore != null) {
                    // The count is read under the core's lock and the array sized from it; the
                    // second call's return value, taken under a fresh lock, bounds the loop, since
                    // the count can change between the two.
                    synchronized (Global.imeCore) {
                        count_c = Global.imeCore.PlCellCount();
                    }
                }
                cellWordInfo = new CellInfo[count_c];
                for (int i = 0; i < count_c; i++) {
                    cellWordInfo[i] = new CellInfo();
                }
                if (Global.imeCore != null) {
                    synchronized (Global.imeCore) {
                        count_c = Global.imeCore.PlCellGetinfo(cellWordInfo);
                    }
                }
                for (int i = 0; i < count_c; i++) {
                    JSONObject json = new JSONObject();
                    int id = cellWordInfo[i].server_guid;
                    int ver = cellWordInfo[i].inner_ver;
                    int version = ver;
                    // Versions above 1 are sent as 1, so inner_ver 7 is sent as 1 while 0 stays 0.
                    if (ver > 1) {
                        version = 1;
                    }
                    // Each dictionary is keyed "w" plus its server id, the same key used to look
                    // up its message version.
                    String key = "w" + id;
                    int msgver = nsRecord.getVersion(key);
                    json.put("ver", version);
                    msgver = (msgver > 1) ? 1 : msgver;
                    json.put("msgver", msgver);
                    int msgtime = 0;
                    json.put("msgtime", msgtime);
                    int msgrecord = 0;
                    json.put("msgrecord", msgrecord);
                    wordsJson.put(key, json);
                }

                JSONObject json = new JSONObject();
                int id = Global.imeCore.PlCellGetSysVER();
                int ver = Global.imeCore.PlCellGetVer(1);
                String key = "w" + id;
                int msgver = nsRecord.getVersion(key);
                // The system dictionary entry caps both ver and msgver at 1 and adds auto_upgrade
                // as 2 plus 1 when auto-upgrade is on, so 2 or 3.
                json.put("ver", ver > 1 ? 1 : ver);
                json.put("msgver", msgver > 1 ? 1 : msgver);
                int msgtime = 0;
                json.put("msgtime", msgtime);
                int msgrecord = 0;
                json.put("msgrecord", msgrecord);

                int autoUpgrade = ImePref.autoUpgradeEnabled ? 1 : 0;
                int auto = 0x2 + autoUpgrade;
                json.put("auto_upgrade", auto);
                wordsJson.put(key, json);

                json = new JSONObject();
                ver = Global.imeCore.PlCellGetVer(0);
                // Fixed key w1000 for the second core version; unlike the other entries, its
                // msgver is sent uncapped.
                String keyN = ("w" + 1000);
                msgver = nsRecord.getVersion(keyN);
                json.put("ver", ver > 1 ? 1 : ver);
                json.put("msgver", msgver);
                msgtime = 0;
                json.put("msgtime", msgtime);
                msgrecord = 0;
                json.put("msgrecord", msgrecord);
                int vtype = 1;
                json.put("vtype", vtype);
                wordsJson.put(keyN, json);

                json = new JSONObject();
                ver = Global.imeCore.PlGetGramVersion();
                int unloadver = (int) Global.option.getLong((short) 60);
                keyN = "wdu";
                msgver = nsRecord.getVersion(keyN);
                nsRecord.getTime(keyN);
                nsRecord.getRecordCount(keyN);
                json.put("ver", ver > 1 ? 1 : ver);
                json.put("unloadver", 0);
                json.put("msgver", msgver > 1 ? 1 : msgver);
                msgtime = 0;
                json.put("msgtime", msgtime);
                msgrecord = 0;
                json.put("msgrecord", msgrecord);
                // vtype here is the same cateVersion value the bi-word check in refresh sends.
                vtype = CheckVerReq.cateVersion;
                json.put("vtype", vtype);
                wordsJson.put(keyN, json);

                jsonObject.put("words", wordsJson);
                jsonObject.put("handwrite_version", 1);
                jsonObject.put("recomwid", 0);
                jsonObject.put("recomsid", 0);
                jsonObject.put("recomtid", 0);
                jsonObject.put("eventid", 0);
                jsonObject.put("lessonid", 0);
                jsonObject.put("recomappid", 0);

                IPreference spManager = PreferenceManager.defaultPreference;
                // With no preference store, all three recommendation blocks are included;
                // otherwise each is included unless its preference, which defaults to true, is
                // false.
                if (spManager == null || spManager.getBoolean(
                        PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_NOTI_HOTWORD_RECOMMEND), true)) {
                    json = new JSONObject();
                    json.put("msgver", nsRecord.getVersion("ad_hot_word"));
                    jsonObject.put("ad_hot_word", json);
                }
                if (spManager == null || spManager.getBoolean(
                        PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_NOTI_EMOJI_EMOTICON_RECOMMEND), true)) {
                    json = new JSONObject();
                    json.put("msgver", nsRecord.getVersion("ad_emoji"));
                    jsonObject.put("ad_emoji", json);

                    json = new JSONObject();
                    json.put("msgver", nsRecord.getVersion("ad_emoticon"));
                    jsonObject.put("ad_emoticon", json);
                }
                if (spManager == null || spManager.getBoolean(
                        PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_NOTI_SKIN_RECOMMEND), true)) {
                    json = new JSONObject();
                    json.put("msgver", nsRecord.getVersion("ad_skin"));
                    jsonObject.put("ad_skin", json);
                }

                json = new JSONObject();
                json.put("msgver", nsRecord.getVersion("ad_plugin"));
                // ad_plugin also carries total RAM and CPU information from DeviceInforHandler.
                DeviceInforHandler deviceInfo = new DeviceInforHandler();
                json.put("memory", deviceInfo.getTotalRam());
                json.put("cpu", deviceInfo.getCpuInfo());
                jsonObject.put("ad_plugin", json);

                json = new JSONObject();
                json.put("msgver", 0);
                jsonObject.put("clipboard_blacklist", json);


                jsonObject.put("cangjiever", Global.imeCore.PlGetCangjieVer());
                jsonObject.put("zhuyinver", Global.imeCore.PlGetZhuyinCzVer());

                // emoticon_hot sends the local version read from option key 2628, the same key
                // parseEmoticonHot shows as the local value.
                if (Global.option != null) {
                    json = new JSONObject();
                    json.put("ver", Global.option.getLong((short) 2628));
                    jsonObject.put("emoticon_hot", json);
                }

                // The three version blocks are sent only when the preference store exists, each
                // defaulting to 0.
                if (spManager != null) {
                    json = new JSONObject();
                    json.put("tab_oem_ver", spManager.getLong(
                            PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_APP_TAB_VERSION), 0L));
                    jsonObject.put("tab_oem", json);

                    json = new JSONObject();
                    json.put("icon_oem_ver", spManager.getLong(
                            PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_ICON_VERSION), 0L));
                    jsonObject.put("icon_oem", json);

                    json = new JSONObject();
                    json.put("skin_bear_oem_ver", spManager.getLong(
                            PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SKIN_BEAR_VERSION), 0L));
                    jsonObject.put("skin_bear_remind_oem", json);
                }
                return jsonObject.toString();
            } catch (Exception e) {

            }
            return null;
        }

        /**
         * Any exception, for example for a package that is not installed, leaves the result at -1;
         * callers treat values above zero as installed.
         */
        private int getVersionCode(Context context, String pkn) {
            int versionNumber = -1;
            try {
                versionNumber = Global.getPackageInfo(pkn, 0).versionCode;
            } catch (Exception e) {

            }
            return versionNumber;
        }

        /**
         * Returns the lowercase hex MD5 of the package's installed APK file, or null when the
         * service is absent, the name is null, the package is unknown or the read fails.
         */
        public String getApkMd5(String pkgn) {
            String md5 = null;
            if (Global.imeService != null && pkgn != null) {
                PackageManager pm = Global.imeService.getPackageManager();
                ApplicationInfo appInfo = null;
                try {
                    appInfo = pm.getApplicationInfo(pkgn, 0);
                } catch (Exception e) {
                    // An unknown package leaves appInfo null.
                }
                if (appInfo != null) {
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(appInfo.publicSourceDir);
                        byte[] bytes = SysInfo.md5Digest(fis);
                        String str = SysInfo.toHex(bytes);
                        md5 = str.toLowerCase(Locale.US);
                    } catch (Exception e) {

                    } finally {
                        // Closed in finally so the stream is released even when hashing throws.
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException e) {
                                // Ignored.
                            }
                        }
                    }
                }
            }
            return md5;
        }

        public boolean parse(String jsonData) {
            // Cleared first, so a failed parse leaves no stale values for netListener to show.
            values.clear();

            try {
                if (!TextUtils.isEmpty(jsonData)) {
                    JSONObject root = new JSONObject(jsonData);
                    // Parsers run in a fixed order (basic fields, cangjie, soft, clipboard), which
                    // sets the row order. Only a JSONException is caught here; true means status
                    // was 0 or absent.
                    if (getStatus(root) == 0) {
                        parseBasicFields(root);
                        parseCangjieVersions(root);
                        parseSoftVersion(root);
                        parseClipboardBlacklist(root);
                        return true;
                    }
                }
            } catch (JSONException e) {

            }
            return false;
        }
    }

    /**
     * Negative input is returned as plain digits, e.g. -1 gives "-1". Otherwise seconds are
     * multiplied by 1000 and formatted, so 0 gives the epoch start in the local zone.
     */
    private String formatTime(long seconds) {
        String time;
        if (seconds < 0L) {
            time = Long.toString(seconds);
        } else {
            date.setTime(seconds * 1000);
            time = dateFormat.format(date);
        }
        return time;
    }

    /**
     * 请求通知中心
     *
     * @param spFlag 是否含有pm信息
     */
    public void requestConfig(boolean spFlag, INetListener netListener) {
        // Sends sp, pm3 and ptime with command 102. refresh passes netListener, whose 102 branch
        // parses the reply. The parameter hides the field of the same name.
        Map<String, String> params = new HashMap<String, String>();
        params.put("sp", String.valueOf(Global.spCode));
        int pmFlag = buildPmFlags();
        params.put("pm3", String.valueOf(pmFlag));
        long beginTime = Global.timestamps[4];
        // Seconds since Global.timestamps[4], e.g. a stamp 90,500 ms ago gives 90; a zero stamp
        // sends -1.
        beginTime = beginTime != 0 ? (System.currentTimeMillis() - beginTime) / 1000
                : -1;
        params.put("ptime", String.valueOf(beginTime));
        CheckUpdateManager.postWithResult(102, params,
                buildNotiPayload(spFlag), netListener);

    }

    /**
     * Packs seven option tests into bits, most significant first: 1911 >= 1, 1907 >= 1, 1906 >= 1,
     * 1910 > 1, 1912 > 1, flag 1909, 1908 > 3. checkSoft is read before checkRes but placed below
     * it. With only 1911 and the 1908 test true, the mask is 64 + 1 = 65; the largest mask, 127,
     * is unchanged by the 0xFF mask.
     */
    private int buildPmFlags() {
        int pmFlag = 0;
        boolean isFlagP = (Global.option.getByte(1911) & 0xFF) >= 1;
        pmFlag += isFlagP ? 1 : 0;
        int checkSoft = Global.option
                .getInt(1906);
        pmFlag <<= 1;
        int checkRes = Global.option
                .getInt(1907);
        pmFlag += checkRes >= 1 ? 1 : 0;
        pmFlag <<= 1;
        pmFlag += checkSoft >= 1 ? 1 : 0;
        pmFlag <<= 1;
        int ccCellScrollPm = Global.option
                .getByte(1910) & 0xFF;
        pmFlag += ccCellScrollPm > 1 ? 1 : 0;
        ccCellScrollPm = Global.option
                .getByte(1912) & 0xFF;
        pmFlag <<= 1;
        pmFlag += ccCellScrollPm > 1 ? 1 : 0;
        boolean ccFlag = Global.option
                .getFlag(1909);
        pmFlag <<= 1;
        pmFlag += ccFlag ? 1 : 0;
        int ccCandSlipModePm = (int) Global.option
                .getByte(1908) & 0xFF;
        pmFlag <<= 1;
        pmFlag += ccCandSlipModePm > 3 ? 1 : 0;
        pmFlag = pmFlag & 0xFF;
        char[] decoded = SysInfo.md5(SysInfo.deviceInfo[1]);
        // The first five hex characters of the md5, e.g. "0001a..." gives 26, plus pmFlag.
        int intVal = Integer.parseInt(new String(decoded, 0, 5), 16);
        intVal = intVal + pmFlag;
        return intVal;
    }

    /**
     * 构建通知中心pm数据
     *
     * @param pm 是否加载pm数据
     * @return 通知中心需要的pm数据
     */
    public byte[] buildNotiPayload(boolean pm) {
        // The only checked exception here is IOException from NotificationRecord.getInstance,
        // since buildRequestJson catches its own exceptions and returns null. Either case yields a
        // null payload.
        String jsonStr = null;
        try {
            jsonStr = configParser.buildRequestJson(mContext, NotificationRecord.getInstance(), pm);
        } catch (IOException e) {

        }
        byte[] payload = null;
        if (jsonStr != null) {
            // The body is sent as a form-style noti= field followed by the JSON text, encoded as
            // UTF-8.
            String pmData = "noti=" + jsonStr;
            try {
                payload = pmData.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {

            }
        }
        return payload;
    }

    /**
     * Runtime retention is required: without it isAnnotationPresent in loadDescriptions finds
     * nothing and every row gets the fallback description.
     */
    @Retention(value = RetentionPolicy.RUNTIME)
    @interface ConfigDoc {
        /**
         * Flat array of alternating key and description strings; an odd trailing element is
         * ignored.
         */
        String[] value();
    }
}
