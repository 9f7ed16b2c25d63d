/*
 * Builds a ListView that browses a fixed directory tree on the device and shows each entry's name
 * above a subtitle made of a known-purpose description and the last-modified time. Nothing is
 * listed until getListView runs: it fills the description table, attaches the adapter and click
 * listener, and loads the root. browseDirectory refills the shared items and files lists together,
 * so position i in both always refers to the same entry, then notifies the adapter. Tapping a
 * directory or the parent row reloads the list for that directory.
 */
package com.baidu;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileBrowser {

    /**
     * Formats the last-modified line as year-month-day hour:minute:second, in the default locale
     * and time zone.
     */
    private final DateFormat dateFormat;
    /**
     * A single mutable Date that getFileDescription reuses, overwriting its time for each file
     * instead of allocating one per row.
     */
    private final Date modifiedDate;

    /**
     * Row data for the adapter, where each map holds "item1" as the title and "item2" as the
     * subtitle. The same list instance is handed to FileListAdapter, so clearing and refilling it
     * here changes what the adapter shows.
     */
    private final List<Map<String, String>> items;
    /**
     * Runs parallel to items: the File at index i is what row i opens, and for the back row it is
     * the parent directory.
     */
    private final ArrayList<File> files;
    /**
     * Maps a bare file name, not a path, to its description, so a matching name in any
     * subdirectory gets the same text.
     */
    private final Map<String, String> fileDescriptions;

    private ListView listView;
    private BaseAdapter adapter;

    /**
     * Only allocates here; the list stays empty until getListView is called.
     */
    public FileBrowser(Context context) {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        modifiedDate = new Date();

        items = new ArrayList<Map<String, String>>();
        files = new ArrayList<File>();
        fileDescriptions = new HashMap<String, String>();

        listView = new ListView(context);
        adapter = new FileListAdapter(context, items);
    }

    /**
     * Each call re-puts the same descriptions, sets the adapter and listener again and reloads the
     * root, so a second call resets browsing to the root.
     */
    public ListView getListView() {
        initFileDescriptions();
        setupListView();
        return listView;
    }

    private void setupListView() {
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes both parallel lists, which browseDirectory keeps the same
                // length.
                String filename = items.get(position).get("item1");
                File file = files.get(position);
                // Taps on regular files do nothing. The back row navigates without an isDirectory
                // check, and its File may be null when there is no parent, which browseDirectory
                // ignores.
                if (filename.equals("返回上级目录") || file.isDirectory()) {
                    browseDirectory(file);
                }
            }
        });

        // The first listing is the app's private data directory, which is also the one path where
        // the back row is left out.
        browseDirectory(new File("/data/data/com.baidu.aiboard"));
    }

    /**
     * Clears both lists before refilling so they stay index-aligned. A null dir returns early and
     * leaves the current listing in place.
     */
    private void browseDirectory(File dir) {
        if (dir == null) {
            return;
        }
        files.clear();
        items.clear();

        // The check compares path strings, so only this exact root has no back row. For example, a
        // subdirectory "files" under it gets a back row whose File is the root itself.
        if (!dir.getPath().equals("/data/data/com.baidu.aiboard")) {
            Map<String, String> item = new HashMap<String, String>();
            item.put("item1", "返回上级目录");
            item.put("item2", "");
            items.add(item);
            // Storing the parent here means tapping the back row calls browseDirectory(parent).
            files.add(dir.getParentFile());
        }

        // listFiles() 在目录不可读时返回 null
        File[] children = dir.listFiles();
        if (children != null) {
            // Rows appear in listFiles order, which is not sorted.
            for (File file : children) {
                Map<String, String> item = new HashMap<String, String>();
                item.put("item1", getDisplayName(file));
                item.put("item2", getFileDescription(file));
                items.add(item);
                files.add(file);
            }
        }
        // Notifies only after both lists are complete, so the adapter never sees a partial
        // listing.
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends an arrow marker to directory names so they stand apart from files in the title.
     */
    private String getDisplayName(File file) {
        String fileName = file.getName();
        if (file.isDirectory()) {
            fileName += " ↲";
        }
        return fileName;
    }

    private String getFileDescription(File file) {
        StringBuilder sb = new StringBuilder();
        // Uses a placeholder text when the name has no entry in the table.
        String description = fileDescriptions.containsKey(file.getName()) ? fileDescriptions.get(file.getName()) : "暂无介绍";
        sb.append(description).append('\n');

        // lastModified returns 0 for a missing or unreadable file, which formats as the epoch in
        // the local time zone.
        modifiedDate.setTime(file.lastModified());
        sb.append("最后修改: ").append(dateFormat.format(modifiedDate));
        return sb.toString();
    }

    /**
     * Fills the name-to-description table. Re-putting an existing key just replaces its value, so
     * repeated calls leave the same contents.
     */
    private void initFileDescriptions() {
        fileDescriptions.put("libchiperencoder_v1_2_1.so",  "数据或接口的加解密");
        fileDescriptions.put("libbdEASRAndroid.v1.8.8.so", "语音识别");
        fileDescriptions.put("libgaussblur_v1_0.so", "高斯模糊");
        fileDescriptions.put("libBDVoiceRecognitionClient_MFE_V1.so", "语音识别");
        fileDescriptions.put("libjnicrash.so", "内部崩溃抓取");
        fileDescriptions.put("libbdinput_gif_v1_0_10.so", "gif图片播放");
        fileDescriptions.put("com.android.opengl.shaders_cache", "与OpenGl相关的缓存文件");
        fileDescriptions.put(".config", "该目录不会与APP一起删除");
        fileDescriptions.put(".events", "运营活动目录");
        fileDescriptions.put("ads_log", "广告数据的统计文件,将会上传到服务器");
        fileDescriptions.put("adcount", "广告展现次数的统计（不上传）");
        fileDescriptions.put("adinfo", "将广告数据固化到本地保存");
        fileDescriptions.put("bh2.bin", "笔画查询词库");
        fileDescriptions.put("clipboard_blacklist", "剪切板功能不开启的黑名单");
        fileDescriptions.put("cxt.bin", "盲人辅助词库");
        fileDescriptions.put("contact.bin", "联系人词库");
        fileDescriptions.put("ch_cor2.bin", "中文纠错词库");
        fileDescriptions.put("cloud_keyword.bin", "云输入关键字文件");
        fileDescriptions.put("CLog", "Crash记录文件");
        fileDescriptions.put("en2.bin", "英文词库");
        fileDescriptions.put("emoji_invert_id", "服务器更新下来的emoji转换kwd文件的id");
        fileDescriptions.put("festival_logo_config", "节日熊头替换的配置文件");
        fileDescriptions.put("Ft.bin", "繁体字词库");
        fileDescriptions.put("gram_20140915.bin", "三维词库（内部称呼,本质仍是词库,记录词之间的三维关系）");
        fileDescriptions.put("globel_info.txt", "全局消息内容（与Tab相对,无从属关系)");
        fileDescriptions.put("hz_label.bin", "汉字场景化文件(内核)");
        fileDescriptions.put("hotwords.json", "搜索热词下载文件");
        fileDescriptions.put("hot_sym", "最热颜文字词库");
        fileDescriptions.put("Hz.bin", "汉字单字词库");
        fileDescriptions.put("inputcore_20180408", "输入法内核文件,存放了许多native方法");
        fileDescriptions.put("iptwt_20151202.bin", "手写汉字模板文件");
        fileDescriptions.put("ime.apk", "输入法更新安装文件");
        fileDescriptions.put("idmap.bin", "颜文字id的映射文件");
        fileDescriptions.put("kp.bin", "盲打拼音模板");
        fileDescriptions.put("keyword.bin", "关键字词库");
        fileDescriptions.put("log", "IOpition4Log.java使用到的记录文件");
        fileDescriptions.put("logcatkpop", "纠错相关的手写轨迹记录文件");
        fileDescriptions.put("logcatbm", "统计应用程序使用次数");
        fileDescriptions.put("logomenu_order", "熊头菜单的选项顺序");
        fileDescriptions.put("lazy_cat", "保存懒人语料的排序列表");
        fileDescriptions.put("libcuid.so", "手机唯一标识码cuid相关的so库（该库在第三方jar包galaxy_lite2.0.jar中使用）");
        fileDescriptions.put("msgVer.txt", "通知中心相关，记录已收到消息的最大版本");
        fileDescriptions.put("msgRecord.txt", "通知中心相关，记录收到msgVer消息对应的次数");
        fileDescriptions.put("msgTime.txt", "通知中心相关，记录各类消息最近一次收到的时间");
        fileDescriptions.put("noti_cell", "标示通知中心通送的静默安装的分类词库列表");
        fileDescriptions.put("ns", "保存已经静默安装的分类词库，通知安装的分类词库以及黑名单列表等信息");
        fileDescriptions.put("phrase.bin", "个性短语词库");
        fileDescriptions.put("PatchCandidates", "皮肤补丁");
        fileDescriptions.put("requesttime_log", "每一次网络请求的消耗时间（上传）");
        fileDescriptions.put("skinorder", "皮肤商店中,已下载的皮肤在本地列表中显示的顺序");
        fileDescriptions.put("searchlog", "搜索数据统计文件");
        fileDescriptions.put("shown_msg_info.txt", "tab（屏幕下方的一排按键）上显示的消息（服务器下发）内容");
        fileDescriptions.put("shown_global_info.txt", "已显示的全局消息内容（无从属关系)");
        fileDescriptions.put("msg_info.txt", "各Tab对应的消息列表");
        fileDescriptions.put("symcc", "最近使用的符号（Max:32个）,详见RecentSymbolManger.java");
        fileDescriptions.put("sym2.bin", "符号词库");
        fileDescriptions.put("syml.bin", "符号联想的词库");
        fileDescriptions.put("sym_cell_id", "保存内置颜文字安装到内核的cellID");
        fileDescriptions.put("sug_whitelist", "sug白名单的保存文件");
        fileDescriptions.put("scene_data", "场景数据文件（场景指根据APP的性质得出不同的候选词结果）");
        fileDescriptions.put("sp26.ini", "26键双拼-设置项存储文件");
        fileDescriptions.put("setting", "设置项存储文件");
        fileDescriptions.put("skin.token", "保存当前适应的皮肤的token");
        fileDescriptions.put("token", "输入法更新安装文件的签名文件,见ime.apk");
        fileDescriptions.put("ue2.bin", "英文自造词库");
        fileDescriptions.put("Uz2.bin", "中文自造词库");
        fileDescriptions.put("vkword.bin", "上屏词与输入码的映射文件");
        fileDescriptions.put("Wb.bin", "五笔词库");
        fileDescriptions.put("Wb98.bin", "98五笔词库");
        fileDescriptions.put("xhy.bin", "歇后语词库");
        fileDescriptions.put("port", "竖屏皮肤文件夹");
        fileDescriptions.put("land", "横屏皮肤文件夹");
        fileDescriptions.put("gen.ini", "自定义全局默认键盘布局");
        fileDescriptions.put("bh.ini", "笔画面板");
        fileDescriptions.put("def_26.ini", "自定义26键面板");
        fileDescriptions.put("def_9.ini", "自定义9键");
        fileDescriptions.put("en_9.ini", "英文9键小写");
        fileDescriptions.put("en_9s.ini", "英文9键大写");
        fileDescriptions.put("en_26.ini", "英文26键小写");
        fileDescriptions.put("en_26s.ini", "英文26键大写");
        fileDescriptions.put("num_9.ini", "数字T9");
        fileDescriptions.put("num_26.ini", "数字26");
        fileDescriptions.put("py_9.ini", "拼音T9");
        fileDescriptions.put("py_26.ini", "拼音26");
        fileDescriptions.put("hw_grid.ini", "手写非全屏面板");
        fileDescriptions.put("hw_full.ini", "手写全屏面板");
        fileDescriptions.put("dial.ini", "拨号面板");
        fileDescriptions.put("net.ini", "网址输入和密码输入框键盘（Android）");
        fileDescriptions.put("net_shift.ini", "网址输入和密码输入框大写键盘（Android）");
        fileDescriptions.put("bh_pad.ini", "笔画9键的pad键盘");
        fileDescriptions.put("def_9_pad.ini", "五笔9键的pad键盘");
        fileDescriptions.put("py_9_pad.ini", "拼音9键的pad键盘");
        fileDescriptions.put("en_9_pad.ini", "英文小写9键的pad键盘");
        fileDescriptions.put("en_9s_pad.ini", "英文大写9键的pad键盘");
        fileDescriptions.put("emojiorder.txt", "表情在左侧List中的顺序");
        fileDescriptions.put("mmlog", "特殊皮肤的轨迹记录文件");
        fileDescriptions.put("sapi_system.xml", "passport-百度帐号登录相关");
        fileDescriptions.put("com.baidu.input_guideswitch.xml", "从百度输入法AI探索版切换到非百度时,服务器下发的参数文件");
        fileDescriptions.put("com.baidu.input_preferences.xml", "系统的设置项文件");
        fileDescriptions.put("mac.xml", "存放设备Mac地址（加密）");
        fileDescriptions.put(".mta-wxop.xml", "微信相关");
        fileDescriptions.put("webview.db", "浏览器");
        fileDescriptions.put("webview.db-wal", "浏览器");
        fileDescriptions.put("webviewCookiesChromium.db", "浏览器");
        fileDescriptions.put("pri_wxop_tencent_analysis.db", "微信");
        fileDescriptions.put("webview.db-shm", "浏览器");
        fileDescriptions.put("pri_wxop_tencent_analysis.db-journal", "微信");
        fileDescriptions.put("wxop_tencent_analysis.db", "微信");
        fileDescriptions.put("wxop_tencent_analysis.db-journal", "微信");
        fileDescriptions.put("webviewCookiesChromiumPrivate.db", "浏览器");

        fileDescriptions.put("clipborad_records.db", "剪切板和便签的具体数据（桌面屏幕边缘的小图标）");
        fileDescriptions.put("clipborad_records.db-journal", "db.journal由系统自动生成,跟数据库的事务维护等相关");

    }


    /**
     * Reads rows straight from the shared list given to it, so its count always matches the
     * current listing. getItemId is simply the position.
     */
    class FileListAdapter extends BaseAdapter {

        private List<Map<String, String>> items;
        private LayoutInflater inflater;

        public FileListAdapter(Context context, List<Map<String, String>> items) {
            this.items = items;
            inflater = LayoutInflater.from(context);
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflates the platform two-line layout with no parent, so no parent layout params
                // are applied at inflation.
                convertView = inflater.inflate(android.R.layout.two_line_list_item, null);
                holder.titleView = (TextView) convertView.findViewById(android.R.id.text1);
                holder.subtitleView = (TextView) convertView.findViewById(android.R.id.text2);
                holder.subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleView.setText(items.get(position).get("item1"));
            holder.subtitleView.setText(items.get(position).get("item2"));
            return convertView;
        }

        /**
         * Caches the layout's two TextViews so recycled rows skip findViewById.
         */
        public final class ViewHolder {
            public TextView titleView;
            public TextView subtitleView;
        }

    }

}
