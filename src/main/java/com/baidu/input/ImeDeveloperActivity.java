/*
 * Runs a developer tools screen: a ListView shows one row per DeveloperItems constant in
 * declaration order, and a click maps the row position back to its constant and calls a private
 * handler. Handlers share the dialogBuilder, the single progressDialog and itemTitles. They also
 * use global singletons such as Global.option, StrGroup.uriList, NotificationArranger, the stats
 * reporters and the input core. Work that may finish off the main thread usually posts its toasts
 * and dismissals to the main looper. FPSTracker records frame timing through Choreographer, and
 * the disk cache demo's manager is flushed in onPause and closed in onDestroy.
 */
package com.baidu.input;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Choreographer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.DeviceInfo;
import com.baidu.FileBrowser;
import com.readystatesoftware.chuck.Chuck;
import com.baidu.ImeConfigUploadTask;
import com.baidu.InfoListPanel;
import com.baidu.LogcatSuStats;
import com.baidu.LogcatSxStats;
import okhttp3.ResponseBody;
import com.baidu.CrashLogUploadTask;
import com.baidu.AcsUploadTask;
import com.baidu.CrashReporter2;
import com.baidu.ExceptionReporter2;
import com.baidu.StatsReporter;
import com.baidu.android.common.util.DeviceId;
import com.baidu.developer.ImeShowBBMInfo;
import com.baidu.developer.ImeSkinPalette;
import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.ad.AdInfoManager;
import com.baidu.input.ad.info.AdInfo;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.stats.Stats;
import com.baidu.input.common.stats.uploader.StatsUploadCallback;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.common.utils.ZipLoader;
import com.baidu.input.db.SettingsSearchInputDatabaseHelper;
import com.baidu.input.db.SettingsSearchTablesHelperImpl;
import com.baidu.input.emojis.EmojiPkgManager;
import com.baidu.input.ime.cloudinput.CloudInfo;
import com.baidu.input.ime.cloudinput.manage.CloudDataManager;
import com.baidu.input.location.GeoInforManager;
import com.baidu.input.manager.DiskCacheManager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.retrofit.beans.HotPatchClassicBean;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.noti.NotificationArranger;
import com.baidu.input.notification.ad.AdNotificationRunner;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.Option;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.pub.SysInfo;
import com.baidu.input.theme.update.ThemeUpdateReq;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImeDeveloperActivity extends Activity implements AdapterView.OnItemClickListener
{
    /**
     * Each constant is one menu row, and its ordinal is the ListView position that onItemClick
     * receives. Inserting, removing or reordering constants therefore changes both which row runs
     * which handler and which title each handler's dialogs show. The section banners only group
     * the declarations and have no effect at run time.
     */
    enum DeveloperItems
    {
        /*-------------------------------------------服务器------------------------------------------*/
        CHANGE_SERVER_URL("更换服务器地址"),
        FORCE_LINK_NOTI_CENTER("强制链接通知中心"),

        /*-------------------------------------------插件-------------------------------------------*/
        INSTALL_PLUGINS("插件安装"),

        /*---------------------------------------日志收集/统计功能-----------------------------------*/
        SEND_BBM_DATA("发送BBM数据文件"),
        SHOW_BBM_DATA("查看BBM数据"),
        SHOW_SERVER_CONFIG("查看服务器相关配置资源"),
        SHOW_CLOG("查看奔溃CLog"),

        /*-----------------------------------------符号/词库----------------------------------------*/
        EXPORT_SYMBOL_LIST("导出符号列表"),
        IMPORT_SYMBOL_LIST("导入符号列表"),

        /*-----------------------------------------表情/大型颜文字/鲸鱼表情-----------------------*/
        DECODE_EMOJI_YAN_WHOLE("解码表情符、大型颜文字、鲸鱼表情"),
        ENCODE_EMOJI_YAN_WHOLE("编码表情符、大型颜文字、鲸鱼表情"),
        INSTALL_EMOJI("表情安装"),

        CLEAR_LOG("清空log数据"),

        /*---------------------------------------通知栏广告--------------------------------*/
        FORCE_GET_NOTI_ADS("强制获取通知栏广告"),
        EMULATE_PUSH_NOTI_CENTER_DATA("模拟下发通知中心数据"),
        FORCE_SHOW_ADS_IN_NOTIFICATION("强制在通知栏展示通知中心通知"),

        /*---------------------------------------信息流信息搜集开关--------------------------------*/
        FORCE_OPEN_WHATERFLOW_CONFIG("强制打开流水信息收集开关"),
        SEND_WHATERFLOW_DATA("强制上传流水信息"),

        /*---------------------------------------工程日志统计---------------------------------------*/
        SEND_CLOG("强制上传Crash数据"),

        /*---------------------------------------插件文件检查-------------------------------------*/
        CHECK_PLUGIN_FILES("检查插件文件的合法性"),

        /*----------------------------------------皮肤相关---------------------------------------*/
        FORCE_LINK_SKIN_UPDATE("强制访问皮肤升级接口"),

        SHOW_TRACE("轨迹反馈查看"),
        EXPORT_KERNEL_CIKU("导出内核关键词词库"),

        DEMO_DISK_CACHE_MANGER("磁盘缓存管理器demo"),

        GENERATE_SETTING_DB("生成设置项查询数据库"),
        MONITOR_UI("监控UI流畅度"),

        SHOW_SUG_PARAM("SUG参数"),

        EXPORT_ACCESSI_DATA("盲人输入法数据导出"),
        SHOW_IME_FILES("输入法目录"),

        BROWSER_SDK("浏览SDK测试"),
        BROWSER_IME("WebView测试"),

        DYNAMIC_TEMPLATE("进入动态模板测试"),

        SHOW_STATISTICAL_IFO("显示8402/8409统计信息"),
        SKIN_PALETTE("皮肤调色板"),

        HOTPATCH("热修复补丁"),

        FORCE_SEND_KP_TRACE("强制上传轨迹数据"),
        FORCE_SEND_LONG_LOG("强制上传长log数据"),
        FORCE_SEND_PERFORMANCE_LOG("强制上传性能数据"),
        FORCE_SEND_HW_TRACE("强制上传手写轨迹数据"),
        ICE_CHUCK_FLOW("详细网络日志"),
        ;
        /**
         * Row label, also used as the title of every dialog the item opens; onCreate copies it
         * into itemTitles.
         */
        private String mTitle;

        DeveloperItems(String title)
        {
            this.mTitle = title;
        }
    }

    enum BrowserLoadType
    {
        IMEBROWSER, SDKBROWSER
        ;
    }

    /**
     * Labels for the single-choice list in changeServerUrl. A label's index is the `which` value
     * that list's switch handles: 0 production, 1 sandbox, 2 test, 3 pre-release. Adding a label
     * means adding a matching case, or it falls through to the toast with no table change.
     */
    private String[] serverUrlNames = new String[]
    {
        "正式地址",
        "沙盒地址",
        "测试地址",
        "预发布地址",
    };

    /**
     * Row titles in enum order, indexed by the same position onItemClick gets, so handlers look up
     * their titles with that position.
     */
    private ArrayList<String> itemTitles;

    /**
     * Some handlers replace this builder with a fresh one and others keep adding to the current
     * one. When a handler adds to it, any title, view or button it does not set again keeps the
     * value an earlier item left there.
     */
    private AlertDialog.Builder dialogBuilder;
    private DiskCacheManager diskCacheManager;
    /**
     * One progress dialog serves every long-running item, so two items running at once share it
     * and whichever finishes first dismisses it.
     */
    private ProgressDialog progressDialog;

    /**
     * Folder that the emoji encode and decode items scan. It is static, so a later onCreate
     * overwrites it for every instance; it stays null if storage permission is missing.
     */
    private static String emojiDirPath;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // getFilePath throws when storage permission is missing. finish() only asks for the
        // activity to close, so the rest of onCreate still runs and builds the list.
        try {
            emojiDirPath = FilesManager.getInstance().getFilePath("/bigemoji/");
        } catch (StoragePermissionException e){
            finish();
        }

        // The shared builder and progress dialog that most items show their panels through.
        dialogBuilder = new AlertDialog.Builder(this);
        progressDialog = new ProgressDialog(this);
        itemTitles = new ArrayList<String>();
        // Titles are added in ordinal order, which is what lets onItemClick turn a list position
        // straight back into its constant.
        for (DeveloperItems item : DeveloperItems.values()) {
            itemTitles.add(item.mTitle);
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, itemTitles));
        listView.setOnItemClickListener(this);
        setContentView(listView);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // diskCacheManager exists only after the disk cache demo has run, so this flush, and the
        // close in onDestroy, do nothing unless that item was used.
        if(diskCacheManager != null)
        {
            diskCacheManager.flush();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Closing the manager and clearing the field ensures nothing in this instance uses a
        // closed manager afterwards.
        if(diskCacheManager != null)
        {
            diskCacheManager.close();
            diskCacheManager = null;
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // values() returns a fresh array in declaration order, so position N selects the Nth
        // constant, the same order used for the titles. The title lookups in every handler rely on
        // this match.
        DeveloperItems i = DeveloperItems.values()[position];
        switch(i)
        {
            case CHANGE_SERVER_URL: // 更换服务器地址
            {
                changeServerUrl(position);
                break;
            }

            case FORCE_LINK_NOTI_CENTER:
            { // 拉取通知中心
                forceLinkNotiCenter(position);
                break;
            }

            case FORCE_LINK_SKIN_UPDATE:
            { // 拉取皮肤升级接口
                forceLinkSkinUpdate(position);
                break;
            }

            case SEND_BBM_DATA:
            { // 发送BBM数据文件
                sendBbmData(position);
                break;
            }

            case SHOW_BBM_DATA:
            { // 查看BBM数据
                showBbmData(position);
                break;
            }

            case SHOW_SERVER_CONFIG:
            { // 查看服务器相关配置资源
                showServerConfig(position);
                break;
            }

            case SHOW_CLOG:
            { // 查看奔溃CLog
                showClog(position);
                break;
            }

            case EXPORT_SYMBOL_LIST:
            { // 导出符号列表
                exportSymbolList(position);
                break;
            }

            case IMPORT_SYMBOL_LIST:
            { // 导入符号列表
                importSymbolList(position);
                break;
            }

            case DECODE_EMOJI_YAN_WHOLE:
            { // 解码表情、大型颜文字、鲸鱼表情
                decodeEmojiYan(position);
                break;
            }

            case ENCODE_EMOJI_YAN_WHOLE:
            { // 编码表情、大型颜文字、鲸鱼表情
                encodeEmojiYan(position);
                break;
            }

            case INSTALL_EMOJI:
            { // 表情安装
                installEmoji(position);
                break;
            }

            case CLEAR_LOG:
            { // 清空log数据
                clearLog(position);
                break;
            }

            case FORCE_GET_NOTI_ADS:
            {
                forceGetNotiAds(position);
                break;
            }

            case EMULATE_PUSH_NOTI_CENTER_DATA:
            {
                emulatePushNotiData(position);
                break;
            }
            case FORCE_SHOW_ADS_IN_NOTIFICATION:
            {
                forceShowAdsInNotification(position);
                break;
            }

            case FORCE_OPEN_WHATERFLOW_CONFIG:
            {
                forceOpenWaterflowConfig(position);
                break;
            }

            case SEND_WHATERFLOW_DATA:
            {
                sendWaterflowData(position);
                break;
            }

            case SEND_CLOG:
            {
                sendCrashLog(position);
                break;
            }
            case SHOW_TRACE:
            {
                showTrace(position);
                break;
            }
            case EXPORT_KERNEL_CIKU:
            { // 导出内核关键词词库
                exportKernelCiku(position);
                break;
            }
            case DEMO_DISK_CACHE_MANGER:
            { // 磁盘缓存管理器demo
                demoDiskCache(position);
                break;
            }
            case GENERATE_SETTING_DB:
            { // 生成设置项查询数据库
                generateSettingDb();
                break;
            }
            case MONITOR_UI:
            { // 帧率监控
                monitorUi();
                break;
            }

            case SHOW_SUG_PARAM:
                showSugParams(position);
                break;

            case EXPORT_ACCESSI_DATA:
                exportAccessibilityData(position);
                break;

            case SHOW_IME_FILES:
                showImeFiles(position);
                break;
            case DYNAMIC_TEMPLATE: // 动态模板测试
                openDynamicTemplate();
                break;
            case SHOW_STATISTICAL_IFO:
                showStatisticalInfo(position);
                break;
            case SKIN_PALETTE: // 皮肤调色板
                showSkinPalette(position);
                break;
            case HOTPATCH:
                runHotPatch(position);
                break;
            case CHECK_PLUGIN_FILES:
                break;
            case FORCE_SEND_KP_TRACE:
                sendKpTrace(position);
                break;
            case FORCE_SEND_LONG_LOG:
                sendLongLog(position);
                break;
            case FORCE_SEND_PERFORMANCE_LOG:
                sendPerformanceLog(position);
                break;
            case FORCE_SEND_HW_TRACE:
                sendHwTrace(position);
                break;
            case ICE_CHUCK_FLOW:
                openIceChuckFlow(position);
                break;
            case INSTALL_PLUGINS:
            default:
                break;
        }
    }

    /**
     * Opens the Chuck screen that lists captured HTTP traffic; the position is not used.
     */
    private void openIceChuckFlow(int position) {
        startActivity(Chuck.getLaunchIntent(this));
    }

    /**
     * Requests the patch list with both arguments 0 and, on success, installs at most one patch:
     * the first item of the response, if its network requirement is met. Items after the first are
     * ignored.
     */
    private void runHotPatch(int position){
        APIWrapper.fetchPatchClassic(0,0)
                .subscribe(new Callback() {
                    @Override
                    public void onSuc(Object s) {
                        // The Callback is raw, so the result arrives as Object and is cast to
                        // HotPatchClassicBean before use.
                        applyPatch((HotPatchClassicBean) s);
                    }
                    private void applyPatch(HotPatchClassicBean s) {
                        if(s != null){
                            List<HotPatchClassicBean.HotPatchItemBean> pathchItem = s.getData();
                            // A null bean, a null or empty list, or a null first item all end here
                            // without any install or message.
                            if(pathchItem != null && !pathchItem.isEmpty()){
                            HotPatchClassicBean.HotPatchItemBean item = pathchItem.get(0);
                            if(item != null){
                                int id = item.getPatchId();
                                int version = item.getVersionCode();
                                String md5 = item.getMd5();
                                String url = item.getFile();
                                int netTye = item.getNetType();
                                // Refreshes the network state first so the comparison below reads
                                // a current Global.networkType.
                                NetworkStateUtils.refreshNetworkState(Global.getAppContext());
                                // netType 0 means any network will do. Otherwise the patch
                                // installs only when the refreshed Global.networkType is at least
                                // the required value: a requirement of 2 with a current value of 1
                                // skips the install, while a current value of 3 installs it.
                                if (netTye == 0 || netTye<= Global.networkType) {
                                    DeviceInfo.installPatch(id, version, md5, url);
                                }
                            }
                        }
                    }
                    }
                    // Failed requests are dropped silently, with no toast or log.
                    @Override
                    public void onFail(int interval, String reason) {

                    }
                });
    }


    /**
     * Shows FileBrowser's list in a freshly built dialog whose only button closes it.
     */
    private void showImeFiles(int position) {
        FileBrowser fileBrowser = new FileBrowser(this);
        ListView listView = fileBrowser.getListView();
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(listView);
        dialogBuilder.setTitle(itemTitles.get(position));
        dialogBuilder.setPositiveButton(R.string.bt_close, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        final AlertDialog dlg = dialogBuilder.create();
        dlg.show();
    }

    /**
     * Builds a read-only snapshot of suggestion-related settings and three action buttons in a new
     * dialog. The snapshot text is taken once when the dialog opens, so changes made through the
     * buttons show only after the item is opened again.
     */
    private void showSugParams(int position){
        dialogBuilder = null;
        dialogBuilder = new AlertDialog.Builder(this);
        ScrollView sv = new ScrollView(this);
        sv.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // Two preference stores are read here: defaultPreference, keyed by ints, and
        // mmkvPreference, keyed by strings. A missing key shows the default passed in the call
        // (false, 0 or -1).
        final IPreference mPref = PreferenceManager.defaultPreference;
        IPreference mPrefMmkv = PreferenceManager.mmkvPreference;
        StringBuilder getDataStr = new StringBuilder();
        getDataStr.append("SUG开关：\n");
        getDataStr.append("SUG开关=" + Global.option.getFlag(2696) +
            ";SUG服务器=" + Global.option.getInt(2697) +
            ";SUG_MI统计开关=" + mPrefMmkv.getBoolean("sug_mi_statistic", false) +
            ";发起SUG最小网络值=" +  Global.option.getInt(2698) +
            "APP场景统计比例=" + mPrefMmkv.getInt("sug_mi_statistic_ratio_app", 0) +
            "搜索场景统计比例=" + mPrefMmkv.getInt("sug_mi_statistic_ratio_search", 0) +
            "小米sug卡片展示开关=" + mPref.getInt(320, -1) +
            "小米sug卡片提醒框展示周期=" + mPref.getInt(322, -1) +
            "小米sug卡片提醒框最大展示次数=" + mPref.getInt(324, -1) +
            ";城市="+ GeoInforManager.city
        );
        getDataStr.append('\n');

        getDataStr.append("ua=" + Global.userAgent);
        // The cuid line is added only when SysInfo.deviceInfo is non-null, and it is read from
        // index 4 of that array.
        if (SysInfo.deviceInfo != null) {
            getDataStr.append('\n');
            getDataStr.append("cuid=" + SysInfo.deviceInfo[4]);
        }
        // Global.imeService, its cloudRequester and the white-list object are dereferenced without
        // null checks, so this item expects the input service to be running.
        getDataStr.append('\n')
            .append("当前包名=" + Global.getCurrentPackageName() + "||框id=" + CloudInfo.getEditorId())
            .append('\n')
            .append("SUG白名单=" + Global.imeService.cloudRequester.getSugWhiteList().getSourceJson())
            .append('\n')
            .append(CloudDataManager.getInstance().test())
            .append('\n');

        TextView tv = new TextView(this);
        tv.setVerticalScrollBarEnabled(true);
        tv.setText(getDataStr.toString());


        Button btnUpload = new Button(this);
        btnUpload.setText("强制上传sug数据至小米服务器");
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IPreference mPref = PreferenceManager.defaultPreference;
                // Writes 0 under the key that PreferenceKeys maps for
                // PREF_KEY_MI_SUG_STATISTIC_UPLOAD_TIME, then commits it with apply().
                mPref.putLong(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_MI_SUG_STATISTIC_UPLOAD_TIME), 0);
                mPref.apply();
            }
        });

        // The buttons sit above the ScrollView in a vertical layout, and only the TextView is
        // inside the ScrollView, so the buttons stay in place while the text scrolls.
        LinearLayout ll  = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);

        sv.addView(tv);
        ll.addView(btnUpload);

        Button btnResetPopup = new Button(this);
        btnResetPopup.setText("清除小米sug提醒的数据");
        btnResetPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IPreference mPref = PreferenceManager.defaultPreference;
                // Resets default-preference keys 325, 321 and 323 to 0, 0 and false, then commits
                // all three with a single apply().
                mPref.putLong(325, 0);
                mPref.putInt(321, 0);
                mPref.putBoolean(323, false);
                mPref.apply();
            }
        });
        ll.addView(btnResetPopup);

        final Button btnEngine = new Button(this);
        // Option 2697 is treated as two-state here: -1 selects one label and any other value
        // selects the other.
        int engineFlag = Global.option.getInt(2697);
        btnEngine.setText("应用场景连接服务器是:" + (engineFlag == -1 ? "百度":"小米")  + "，点击切换服务器");
        btnEngine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle rule: a stored -1 becomes 0, and any other value becomes -1. The label is
                // rebuilt from the new value rather than the old one, so it always shows what was
                // just stored.
                int newEngineFlag = -1;
                if (Global.option.getInt(2697) == -1) {
                    newEngineFlag = 0;
                }
                Global.option.setInt(2697, newEngineFlag);
                btnEngine.setText("应用场景连接服务器是:" + (newEngineFlag == -1 ? "百度":"小米")  + "，点击切换服务器");
            }
        });
        ll.addView(btnEngine);
        ll.addView(sv);


        dialogBuilder.setView(ll);
        dialogBuilder.setTitle(itemTitles.get(position));
        dialogBuilder.setPositiveButton(R.string.bt_close, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        final AlertDialog dlg = dialogBuilder.create();
        dlg.show();
    }

    /**
     * Edits StrGroup.uriList, the shared URL table, in place. The user can load a preset table,
     * move chosen entries to the test host, restore defaults, or apply a custom prefix.
     * selectedUrls holds the indexes checked in the test-host picker and lasts for this one
     * opening of the dialog.
     */
    private void changeServerUrl(final int position) {
        final HashMap<Integer, Integer> selectedUrls = new HashMap<>();
        // 寻找当前的服务器地址
        int currentUrlId = 0;
        // Works out the choice to preselect. If any entry is already on the test host, the choice
        // is 2. Otherwise the first entry's host decides: production 0, sandbox 1, preview 3, and
        // any unrecognised host falls back to 2.
        for (int i = 0; i < StrGroup.uriList.length; ++i)
        {
            if (StrGroup.uriList[i].contains("iptest.example"))
            {
                currentUrlId = 2;
                break;
            }
        }

        if (currentUrlId == 0){
            // Production keeps the initial 0, so this branch has no body.
            if (StrGroup.uriList[0].contains("prod.example")){
            }
            else if(StrGroup.uriList[0].contains("sandbox.example"))
                currentUrlId = 1;
            else if(StrGroup.uriList[0].contains("preview.example")){
                currentUrlId = 3;
            }
            else{
                currentUrlId = 2;
            }
        }

        dialogBuilder = null;
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(itemTitles.get(position));

        dialogBuilder.setSingleChoiceItems(serverUrlNames, currentUrlId, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Choices 0, 1 and 3 swap the whole table for one built from resources; choice 1
                // loads getUrlTestArray. Choice 2 instead opens a second dialog for per-entry
                // edits and returns early, so the toast and table listing below follow only the
                // whole-table switches.
                switch(which)
                {
                    case 0:
                        StrGroup.uriList = StrGroup.getUriArray(getResources());
                        break;

                    case 1:
                        StrGroup.uriList = StrGroup.getUrlTestArray(getResources());
                        break;

                    case 3:
                        StrGroup.uriList = StrGroup.getUrlPreviewArray(getResources());
                        break;

                    case 2:
                        dialog.dismiss();
                        // The labels are added to a clone so the live table is not changed just by
                        // being displayed. An entry already on the test host is marked with T
                        // brackets, so index 3 reads 【T3T】 followed by its URL; other entries read
                        // [3].
                        String[] urlList = StrGroup.uriList.clone();
                        for (int i = 0; i < urlList.length; i++) {
                            if (urlList[i].contains("iptest.example"))
                                urlList[i] = "【T" + i + "T】.  " + urlList[i];
                            else
                                urlList[i] = "[" + i + "].  " + urlList[i];
                        }
                        AlertDialog.Builder testurlDialogBuilder = new AlertDialog.Builder(ImeDeveloperActivity.this);
                        testurlDialogBuilder.setTitle("请选择需要更换为测试地址的URL");
                        // No item starts checked. The map is used as a set of checked indexes,
                        // with every value 1; unchecking removes the index again.
                        testurlDialogBuilder.setMultiChoiceItems(urlList, null, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                if (isChecked) {
                                    if (!selectedUrls.containsKey(which)) {
                                        selectedUrls.put(which, 1);
                                    }
                                } else {
                                    if (selectedUrls.containsKey(which)) {
                                        selectedUrls.remove(which);
                                    }
                                }
                            }
                        });
                        testurlDialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ToastUtil.showText(
                                        getApplicationContext(),
                                        "选中地址已经切换到【测试地址】",
                                        Toast.LENGTH_LONG
                                );
                                dialog.dismiss();
                                // For each checked index, the text before the first version marker
                                // is replaced by the test-host prefix for that marker, which uses
                                // one port for v4 and another for v5. The text from the marker
                                // onward is kept, so an entry ending in v5/sug becomes the v5 test
                                // prefix followed by v5/sug.
                                for (Map.Entry<Integer, Integer> entry : selectedUrls.entrySet()) {
                                    Integer uri_index = entry.getKey();
                                    // indexOf finds the first occurrence, so a v4 or v5 that
                                    // appears earlier in the URL, for example inside the host
                                    // name, becomes the cut point.
                                    int v4index = StrGroup.uriList[uri_index].indexOf("v4");
                                    int v5index = StrGroup.uriList[uri_index].indexOf("v5");
                                    // only URLs matching exactly one of v4/v5 are replaced
                                    if (((v4index != -1) || (v5index != -1)) && ((v4index == -1) || (v5index == -1))) {
                                        if (v4index != -1) {
                                            StrGroup.uriList[uri_index] = "http://iptest.example:8001/" + StrGroup.uriList[uri_index].substring(v4index,StrGroup.uriList[uri_index].length());
                                        }
                                        if (v5index != -1) {
                                            StrGroup.uriList[uri_index] = "http://iptest.example:8890/" + StrGroup.uriList[uri_index].substring(v5index,StrGroup.uriList[uri_index].length());
                                        }
                                    }
                                }
                            }
                        });
                        AlertDialog tdialog = testurlDialogBuilder.create();
                        tdialog.show();
                        return;

                    default:
                        break;
                }

                // which indexes serverUrlNames, so the toast names the preset that was just
                // loaded.
                ToastUtil.showText(
                    getApplicationContext(),
                    "已经切换到【" + serverUrlNames[which] + "】",
                    Toast.LENGTH_LONG
                );
                dialog.dismiss();

                // Lists the resulting table as [index]url lines in a new result dialog, so the
                // switch can be checked.
                StringBuilder resultSb = new StringBuilder();
                for (int i = 0; i < StrGroup.uriList.length; i++)
                {
                    resultSb.append("[" + i + "]");
                    resultSb.append(StrGroup.uriList[i]);
                    resultSb.append("\n");
                }
                showResultDialog(resultSb.toString(), position, false);
            }
        });

        dialogBuilder.setPositiveButton("恢复默认", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Reloads the production table from resources, discarding both per-entry and
                // custom-prefix edits.
                StrGroup.uriList = StrGroup.getUriArray(getResources());
                dialog.dismiss();
            }
        });

        dialogBuilder.setNegativeButton("自定义", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Opens a separate dialog that rewrites every versioned entry with a typed prefix.
                showCustomUrlDialog(position);
            }
        });

        final AlertDialog dlg = dialogBuilder.create();
        dlg.show();
    }

    // 生成设置项查询数据库
    private void generateSettingDb()
    {
        // Deletes any earlier database file so the tables are created from scratch. The helper's
        // onCreate then runs directly on a raw database, which is stamped with user version 1 and
        // closed. SQLiteOpenHelper treats a database at version 0 as new.
        File file = new File(SettingsSearchInputDatabaseHelper.dbPath);
        if(file.exists())
        {
            FileUtils.delete(file);
        }

        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(SettingsSearchInputDatabaseHelper.dbPath, null);
        SettingsSearchTablesHelperImpl helper = new SettingsSearchTablesHelperImpl();
        helper.onCreate(db);
        db.setVersion(1);
        db.close();

        ToastUtil.showText(
            this,
            "设置项数据库生成路径--->" + SettingsSearchInputDatabaseHelper.dbPath,
            Toast.LENGTH_SHORT
        );
    }

    /**
     * Each call switches FPS recording on or off. Choreographer frame callbacks need API 16, so on
     * older systems the item does nothing.
     */
    private void monitorUi(){
        if (RomUtil.isSdkAtLeast16()) {
            FPSTracker.toggleTracking();
        }
    }

    /**
     * Records the time between consecutive frames, plus an FPS value for each window of about one
     * second, into two text files. A static instance exists while tracking is on, and the frame
     * callback checks it to decide whether to keep running. All file writes go through one worker
     * thread, so they stay off the UI thread and keep their order.
     */
    @TargetApi(16)
    static class FPSTracker {
        private static FPSTracker instance;

        // start time
        private long startFrameTime = -1;
        // last frame time
        private long lastFrameTime = -1;
        // elapsed frames
        private int frameCount;

        // fps data writer
        private BufferedWriter fpsWriter;
        // single frame time writer
        private BufferedWriter frameTimeWriter;
        // data record thread
        private ExecutorService executor;

        /**
         * Both file names share one date-time suffix so each pair of files can be matched. If
         * either file cannot be opened because storage permission is missing, the constructor
         * returns with executor still null, and toggleTracking treats that as a failed start.
         */
        private FPSTracker() {
            String suffix = java.text.DateFormat.getDateTimeInstance().format(new Date());
            String fpsFileName = "fps_" + suffix + ".txt";
            try {
                fpsWriter = IOUtils.toBufferedWriter(new IOUtils.AutoCloseWriter(
                    new OutputStreamWriter(FileUtils.openOutputStream(FilesManager.getInstance().getFilePath(fpsFileName), false))));
            } catch (StoragePermissionException e) {
                return;
            }
            String frameTimeFileName = "frame_time_" + suffix + ".txt";
            try {
                frameTimeWriter = IOUtils.toBufferedWriter(new IOUtils.AutoCloseWriter(
                    new OutputStreamWriter(FileUtils.openOutputStream(FilesManager.getInstance().getFilePath(frameTimeFileName), false))));
            } catch (StoragePermissionException e) {
                return;
            }
            // One thread with an unbounded queue writes every record in the order frames produced
            // it, so a burst of frames never gets rejected.
            executor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            startTracking();
        }

        /**
         * The first call creates and starts a tracker, or drops it again if setup failed; the next
         * call releases it. Synchronizing on the class stops two quick toggles from creating two
         * trackers.
         */
        public static synchronized void toggleTracking() {
            if (instance == null) {
                instance = new FPSTracker();
                if (instance.executor == null) {
                    instance = null;
                }
            } else {
                instance.release();
            }
        }

        /**
         * Posting one frame callback starts the chain, and each doFrame call posts the next.
         */
        private void startTracking() {
            ToastUtil.showText(Global.getAppContext(), "Start FPS track", Toast.LENGTH_SHORT);
            Choreographer.getInstance().postFrameCallback(new FPSTrackCallback());
        }

        /**
         * Clearing instance first makes the next doFrame stop reposting itself. The FPS writer
         * closes at once, and FPSRunner skips writing once the field is null. Queued frame-time
         * writes get up to 300 ms to drain before the executor is forced down, and the frame-time
         * writer closes only after that, in the finally block, together with resetting the
         * counters for a later start.
         */
        private void release() {
            instance = null;
            ToastUtil.showText(Global.getAppContext(), "Stop FPS track", Toast.LENGTH_SHORT);
            IOUtils.closeQuietly(fpsWriter);
            fpsWriter = null;
            executor.shutdown();
            try {
                if (!executor.awaitTermination(300, TimeUnit.MILLISECONDS)) {
                    executor.shutdownNow();
                }
            } catch (InterruptedException e) {
                executor.shutdownNow();
            } finally {
                IOUtils.closeQuietly(frameTimeWriter);
                frameTimeWriter = null;
                startFrameTime = -1;
                lastFrameTime = -1;
                frameCount = 0;
            }
        }

        @TargetApi(16)
        class FPSTrackCallback implements Choreographer.FrameCallback {

            @Override
            public void doFrame(long frameTimeNanos) {
                try {
                    if (instance != null) {
                        if (startFrameTime < 0) {
                            startFrameTime = frameTimeNanos;
                            lastFrameTime = frameTimeNanos;
                            frameCount = 0;
                        } else {
                            frameCount ++;
                            // The int casts hold differences of up to about 2.147 s expressed in
                            // nanoseconds.
                            int frameTime = (int)(frameTimeNanos - lastFrameTime);
                            int elapsedTime = (int) (frameTimeNanos - startFrameTime);
                            // save frame time data
                            executor.execute(new FrameTimeRunner(frameTime));
                            lastFrameTime = frameTimeNanos;
                            if (elapsedTime >= 1000000000) {
                                float fps = (float) (frameCount * (double) 1000000000 / elapsedTime);
                                // save fps data
                                executor.execute(new FPSRunner(fps));
                                startFrameTime = frameTimeNanos;
                                frameCount = 0;
                            }
                        }
                        // The callback reposts itself only while instance is set, which is how
                        // release() ends the loop.
                        Choreographer.getInstance().postFrameCallback(this);
                    }
                } catch (Exception e) {
                    // Any exception while measuring or queueing stops tracking and closes both
                    // files.
                    FPSTracker.this.release();
                }
            }
        }

        /**
         * Writes one line of the form "FPS: value" on the worker thread. An IOException releases
         * the tracker, which also stops the frame loop.
         */
        class FPSRunner implements Runnable {
            private float fps;

            FPSRunner(float fps) {
                this.fps = fps;
            }
            @Override
            public void run() {
                try {
                    String data = "FPS: " + fps;
                    if (fpsWriter != null) {
                        fpsWriter.write(data);
                        fpsWriter.newLine();
                    }
                } catch (IOException e) {
                    FPSTracker.this.release();
                }
            }
        }

        /**
         * Writes one frame-gap line on the worker thread; an IOException releases the tracker.
         */
        class FrameTimeRunner implements Runnable {

            private int frameTime;

            FrameTimeRunner(int time) {
                frameTime = time;
            }
            @Override
            public void run() {
                try {
                    // Prints whole milliseconds, a dot, then the remaining nanoseconds, so
                    // 16,666,667 ns prints as 16.666667(ms).
                    String data = "Frame time: " + frameTime / 1000000 + "." + frameTime % 1000000 + "(ms)";
                    if (frameTimeWriter != null) {
                        frameTimeWriter.write(data);
                        frameTimeWriter.newLine();
                    }
                } catch (IOException e) {
                    FPSTracker.this.release();
                }
            }
        }
    }

    private void forceLinkSkinUpdate(final int pos){
        // Starts a theme update check with the constructor flag set to true. Nothing is shown here
        // when it finishes.
        new ThemeUpdateReq(true).checkThemeUpdates();
    }

    // 发送BBM数据文件
    private void sendBbmData(final int position)
    {
        // The progress text warns that the upload needs one successful connection to the
        // notification center first. The dialog stays up until a callback posts its toast and
        // dismissal together.
        progressDialog.setTitle(itemTitles.get(position));
        progressDialog.setMessage("【注意】需要一次成功的链接到通知中心！\n" + itemTitles.get(position) + " " + getString(R.string.loading));
        AcgfontUtils.showDialog(progressDialog);

        ImeConfigUploadTask uploadTask = new ImeConfigUploadTask();
        uploadTask.upload(this, new StatsUploadCallback()
        {
            @Override
            public void onSuccess()
            {
                // Upload callbacks may arrive off the main thread, so all UI work is posted to the
                // main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ToastUtil.showText(
                            ImeDeveloperActivity.this,
                            itemTitles.get(position) + " upload bbm success...",
                            Toast.LENGTH_LONG
                        );
                        progressDialog.dismiss();
                    }
                });
            }

            @Override
            public void onFailure()
            {
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ToastUtil.showText(
                            ImeDeveloperActivity.this,
                            itemTitles.get(position) + " upload bbm fail...",
                            Toast.LENGTH_LONG
                        );
                        progressDialog.dismiss();
                    }
                });
            }
        });
    }

    // 查看BBM数据
    private void showBbmData(final int position)
    {
        // Shows the device IMEI, the current hour stamp and an editable decoder URL built from
        // them. On confirm, the URL is fetched and the response body is shown as HTML.
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new ImeTextView(this);
        String imei = DeviceId.getIMEI(this);
        tv.setText("IMEI：" + imei);
        tv.setTextSize(20);

        TextView time = new ImeTextView(this);
        // An hour-resolution stamp in yyyy-MM-dd-HH form; the same value goes into the query
        // string.
        CharSequence dateTime = DateFormat.format("yyyy-MM-dd-HH", new Date());
        time.setText("TIME："+dateTime);
        time.setTextSize(20);

        TextView url = new ImeTextView(this);
        url.setText("BBM URL:");
        url.setTextSize(20);

        // The IMEI is placed in the query reversed, so 123456 becomes 654321.
        String imei_reverse = new StringBuffer(imei).reverse().toString();

        final EditText et = new EditText(this);
        et.setText("http://203.0.113.45:8016/bbm/BbmDecoder.php?t=" + dateTime + "&imei=" + imei_reverse);

        linearLayout.addView(tv);
        linearLayout.addView(time);
        linearLayout.addView(url);
        linearLayout.addView(et);

        // This adds to the shared builder instead of creating a new one, so parts it does not set
        // keep their earlier state.
        dialogBuilder.setTitle(itemTitles.get(position));
        dialogBuilder.setView(linearLayout);

        dialogBuilder.setPositiveButton(R.string.bt_confirm, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();

                String uri = et.getText().toString();
                // An emptied field only produces a toast; the input dialog has already been
                // dismissed.
                if(TextUtils.isEmpty(uri))
                {
                    ToastUtil.showText(
                        ImeDeveloperActivity.this,
                        "Please input url!!!!!!!!!!!",
                        Toast.LENGTH_LONG
                    );
                }
                else
                {
                    progressDialog.setTitle(itemTitles.get(position));
                    progressDialog.setMessage(itemTitles.get(position) + " " + getString(R.string.loading));
                    AcgfontUtils.showDialog(progressDialog);

                    // The request runs on the IO scheduler, and responseBody.string() reads the
                    // whole body on that thread. Only the finished string is passed to the main
                    // thread for display.
                    APIWrapper.fetchByKey(uri).schedule(RxUtils.getIoScheduler()).subscribe(new Callback<ResponseBody>()
                    {
                        @Override
                        public void onSuc(ResponseBody responseBody)
                        {
                            try
                            {
                                final String content = responseBody.string();
                                new Handler(Looper.getMainLooper()).post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        progressDialog.dismiss();
                                        showHtmlDialog(content, position);
                                    }
                                });
                            }
                            catch(IOException e) {
                                // Reading the body can fail even after a successful response. Both
                                // that case and onFail go through the same posted failure toast.
                                dismissProgressWithFailure(position);
                            }
                        }
                        @Override
                        public void onFail(int interval, String reason) {
                            dismissProgressWithFailure(position);
                        }
                    });
                }
            }
        });

        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    // 查看服务器相关配置
    private void showServerConfig(final int position)
    {
        InfoListPanel infoListPanel = new InfoListPanel(this);
        ListView listView = infoListPanel.getListView();
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(listView);
        dialogBuilder.setTitle(itemTitles.get(position));
        dialogBuilder.setPositiveButton(R.string.bt_close, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        final AlertDialog dlg = dialogBuilder.create();
        dlg.show();
        // refresh() runs after the dialog is shown, so the list fills in place inside the open
        // dialog.
        infoListPanel.refresh();
    }

    // 查看CLog
    private void showClog(final int position)
    {
        final EditText editText = new EditText(this);
        try {
            // Without storage permission the item returns without showing anything.
            editText.setText(FilesManager.getInstance().getFilePath("CLog"));
        } catch (StoragePermissionException e){
            return;
        }

        dialogBuilder.setView(editText);
        dialogBuilder.setTitle(itemTitles.get(position));
        dialogBuilder.setPositiveButton(R.string.bt_open, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Checks run in order: empty path, missing file, then empty or unreadable content.
                // Each failure stops with its own toast; otherwise the bytes are shown as text in
                // a result dialog.
                String path = editText.getText().toString();
                if(TextUtils.isEmpty(path))
                {
                    ToastUtil.showText(
                        ImeDeveloperActivity.this,
                        "Please input CLOG file path!!!!!!!!!!!",
                        Toast.LENGTH_LONG
                    );
                    return;
                }
                if(!new File(path).exists())
                {
                    ToastUtil.showText(
                        ImeDeveloperActivity.this,
                        "File not found!!!!!!!!!!!",
                        Toast.LENGTH_LONG
                    );
                    return;
                }
                byte[] content = FileSys.readFile(path, false);
                if(content == null || content.length == 0){
                    ToastUtil.showText(
                            ImeDeveloperActivity.this,
                            "No Crash data!!!!!!!!!!!",
                            Toast.LENGTH_LONG
                    );
                    return;
                }
                // Bytes are decoded with the platform default charset.
                String dataString = new String(content);
                showResultDialog(dataString, position, false);
            }
        });

        dialogBuilder.setNegativeButton(R.string.bt_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        dialogBuilder.create().show();
    }

    // 查看轨迹日志数据
    private void showTrace(final int position)
    {
        final EditText editText = new EditText(this);
        // Starts from the path of the default files directory, which the user edits to point at a
        // trace file. The checks and display that follow are the same as in the CLog viewer.
        editText.setText(FilesManager.getDefaultDir(this).getPath());

        dialogBuilder.setView(editText);
        dialogBuilder.setTitle(itemTitles.get(position));
        dialogBuilder.setPositiveButton(R.string.bt_open, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String path = editText.getText().toString();
                if(TextUtils.isEmpty(path))
                {
                    ToastUtil.showText(
                        ImeDeveloperActivity.this,
                        "Please input TraceLog file path!!!!!!!!!!!",
                        Toast.LENGTH_LONG
                    );
                    return;
                }
                if(!new File(path).exists())
                {
                    ToastUtil.showText(
                        ImeDeveloperActivity.this,
                        "File not found!!!!!!!!!!!",
                        Toast.LENGTH_LONG
                    );
                    return;
                }
                byte[] content = FileSys.readFile(path, false);
                if(content == null || content.length == 0){
                    ToastUtil.showText(
                            ImeDeveloperActivity.this,
                            "No TraceLog data!!!!!!!!!!!",
                            Toast.LENGTH_LONG
                    );
                    return;
                }
                String dataString = new String(content);
                showResultDialog(dataString, position, false);
            }
        });

        dialogBuilder.setNegativeButton(R.string.bt_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        dialogBuilder.create().show();
    }

    // 导出符号列表
    private void exportSymbolList(final int position)
    {
        // The core export runs synchronously on the UI thread. The progress dialog is dismissed by
        // showResultDialog because the third argument is true.
        progressDialog.setTitle(itemTitles.get(position));
        progressDialog.setMessage(itemTitles.get(position) + " " + getString(R.string.loading));
        AcgfontUtils.showDialog(progressDialog);

        int ret = 0;
        try {
            ret = Global.imeCore.PlSymExport(FilesManager.getInstance().getFilePath("sym_out.ini"));
        } catch (StoragePermissionException e){
            // -1 stands for missing storage permission, so it takes the same failure text as a
            // negative core result.
            ret = -1;
        }

        String s = null;

        try {
            s = "Export symbol file sucess!\nFile:" + FilesManager.getInstance().getFilePath("sym_out.ini");
        } catch (StoragePermissionException e) {

        }

        showResultDialog((ret<0)?"Export sysbol file failed!...":s, position, true);
    }

    // 导入符号列表
    private void importSymbolList(final int position)
    {
        final EditText editText = new EditText(this);
        try {
            // Without storage permission the dialog is never shown.
            editText.setText(FilesManager.getInstance().getFilePath("sym_in.ini"));
        } catch (StoragePermissionException e){
            return;
        }

        dialogBuilder.setView(editText);
        dialogBuilder.setTitle(itemTitles.get(position));
        dialogBuilder.setPositiveButton(R.string.bt_open, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String path = editText.getText().toString();
                if(TextUtils.isEmpty(path))
                {
                    ToastUtil.showText(
                        ImeDeveloperActivity.this,
                        "Please input symbol file path!!!!!!!!!!!",
                        Toast.LENGTH_LONG
                    );
                    return;
                }
                if(!new File(path).exists())
                {
                    ToastUtil.showText(
                        ImeDeveloperActivity.this,
                        "File not found!!!!!!!!!!!",
                        Toast.LENGTH_LONG
                    );
                    return;
                }

                String message = "Import sucess...";

                // The core imports the chosen file, then sym2.bin is copied from the cache path to
                // the files path. copyFile reads its first argument and writes its second, so
                // outFile is the source here and inFile the destination.
                Global.imeCore.PlSymImport(path, true);
                try {
                    File outFile = new File(FilesManager.getInstance().getCachePath("sym2.bin"));
                    File inFile = new File(FilesManager.getInstance().getFilePath("sym2.bin"));

                    try {
                        boolean ret = copyFile(outFile, inFile);
                        if(!ret)
                        {
                            message = "Import Failed...";
                        }
                    } catch(IOException ex){
                        message = "Import Failed...";
                    }
                } catch (StoragePermissionException e){
                    // Missing storage permission ends the click with no result dialog.
                    return;
                }
                showResultDialog(message, position, false);
            }
        });

        dialogBuilder.setNegativeButton(R.string.bt_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        dialogBuilder.create().show();
    }

    // 盲人输入法数据导出
    private void exportAccessibilityData(final int position)
    {
        // The export runs on a worker thread. The old file is deleted first, so the result holds
        // only this export.
        progressDialog.setTitle(itemTitles.get(position));
        progressDialog.setMessage(itemTitles.get(position) + " " + getString(R.string.loading));
        progressDialog.show();

        new Thread()
        {
            public void run()
            {
                String path;
                try {
                    path = FilesManager.getInstance().getFilePath("accessibility.txt");
                } catch (StoragePermissionException e){
                    return;
                }
                FileUtils.delete(new File(path));

                // Locking Global.imeCore makes this call wait for other code here that locks the
                // same object, such as the keyword export and the emoji install.
                synchronized(Global.imeCore)
                {
                    Global.imeCore.PlCandContextExport(path);
                }

                ToastUtil.showText(
                    ImeDeveloperActivity.this,
                    "已导出至" + path,
                    Toast.LENGTH_LONG
                );
                // The dialog belongs to the UI thread, so its dismissal goes through
                // runOnUiThread.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        progressDialog.dismiss();
                    }
                });
            }
        }.start();
    }

    // 导出内核关键词词库
    private void exportKernelCiku(final int position)
    {
        // Same worker-thread pattern as the accessibility export. The core's return value is
        // reported in the toast as the number of keywords written.
        progressDialog.setTitle(itemTitles.get(position));
        progressDialog.setMessage(itemTitles.get(position) + " " + getString(R.string.loading));
        AcgfontUtils.showDialog(progressDialog);

        new Thread()
        {
            public void run()
            {
                int ret;
                String path;
                try {
                   path = FilesManager.getInstance().getFilePath("keywords.txt");
                } catch (StoragePermissionException e){
                    return;
                }
                FileUtils.delete(new File(path));

                synchronized(Global.imeCore)
                {
                    ret = Global.imeCore.PlKeywordExport(path);
                }

                ToastUtil.showText(
                    ImeDeveloperActivity.this,
                    "已导出" + ret + "个关键词至" + path,
                    Toast.LENGTH_LONG
                );
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        progressDialog.dismiss();
                    }
                });
            }
        }.start();
    }

    // 磁盘缓存管理器demo
    private void demoDiskCache(final int position)
    {
        // Creates the manager on first use, rooted at the IME_TEST directory, then queues three
        // downloads, each mapping a URL to a cache file name.
        if(diskCacheManager == null)
        {
            DiskCacheManager.DiskCacheParams params = new DiskCacheManager.DiskCacheParams.Builder()
                .setDirectory(FilesManager.getInstance().getDir("IME_TEST"))
                .build();
            diskCacheManager = new DiskCacheManager(params);
        }

        if(diskCacheManager != null)
        {
            // test 3gp
            DiskCacheManager.DiskCacheResponseHandlerWrapper wrapper = DiskCacheManager.DiskCacheResponseHandlerWrapper.wrap(
                new DiskCacheManager.IDiskCacheResponseHandler()
                {
                    @Override
                    public void onResult(DiskCacheManager.DiskCacheRequest request, DiskCacheManager.DiskCacheResult result)
                    {

                    }

                    @Override
                    public void onProgress(DiskCacheManager.DiskCacheRequest request, int progress)
                    {

                    }
                },
                Looper.getMainLooper()
            );

            // All three requests share one wrapper, which delivers onResult and onProgress on the
            // main looper; both handlers are empty, so results are not shown.
            DiskCacheManager.DiskCacheRequest request = new DiskCacheManager.DiskCacheRequest.Builder(
                "http://203.0.113.73:8080/WebTest/test.3gp",
                "test.3gp"
            ).build();

            diskCacheManager.get(request, wrapper);

            // test mp4
            DiskCacheManager.DiskCacheRequest request1 = new DiskCacheManager.DiskCacheRequest.Builder(
                "http://203.0.113.73:8080/WebTest/test2.mp4",
                "test2.mp4"
            ).build();

            diskCacheManager.get(request1, wrapper);

            // test mp4
            DiskCacheManager.DiskCacheRequest request2 = new DiskCacheManager.DiskCacheRequest.Builder(
                "http://203.0.113.73:8080/WebTest/test1.mp4",
                "test1.mp4"
            ).build();

            diskCacheManager.get(request2, wrapper);
        }
    }

    // 解码表情、大型颜文字、鲸鱼表情
    private void decodeEmojiYan(final int position)
    {
        // On confirm, every .bin file in emojiDirPath is decoded synchronously on the UI thread.
        // Each file produces its own toast, followed by a final one.
        TextView tv = new ImeTextView(this);
        tv.setText("Please input the bin file into \n" + emojiDirPath);
        tv.setTextSize(25);

        dialogBuilder.setView(tv);
        dialogBuilder.setTitle(itemTitles.get(position));
        dialogBuilder.setPositiveButton(R.string.bt_confirm, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                decodeEmojiDirectory(emojiDirPath);
                ToastUtil.showText(
                    ImeDeveloperActivity.this,
                    "Emojis Decode Finished!!!",
                    Toast.LENGTH_LONG
                );
            }
        });

        dialogBuilder.setNegativeButton(R.string.bt_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        dialogBuilder.create().show();
    }

    // 编码表情、大型颜文字、鲸鱼表情
    private void encodeEmojiYan(final int position)
    {
        // On confirm, every .txt file in emojiDirPath is encoded synchronously on the UI thread.
        // Each file produces its own toast, followed by a final one.
        TextView tv = new ImeTextView(this);
        tv.setText("Please input the txt file into \n" + emojiDirPath);
        tv.setTextSize(25);

        dialogBuilder.setView(tv);
        dialogBuilder.setTitle(itemTitles.get(position));
        dialogBuilder.setPositiveButton(R.string.bt_confirm, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                encodeEmojiDirectory(emojiDirPath);
                ToastUtil.showText(
                    ImeDeveloperActivity.this,
                    "Emojis Encode Finished!!!",
                    Toast.LENGTH_LONG
                );
            }
        });

        dialogBuilder.setNegativeButton(R.string.bt_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * File names are appended to path directly, so path must end with a separator. Each x.txt is
     * written to x.bin. replace() swaps every .txt, so a decoded a.bin.txt encodes to a.bin.bin.
     */
    private final void encodeEmojiDirectory(final String path)
    {
        File dir = new File(path);
        // list() returns null for a missing or unreadable folder, which is then skipped without a
        // message.
        String[] cngs = dir.list();
        if(cngs != null)
        {
            for(int i = 0; i < cngs.length; i++)
            {
                if(cngs[i].endsWith(".txt"))
                {
                    encodeBigEmojiFile(path + (cngs[i]),
                        path + cngs[i].replace(".txt", ".bin"));
                }
            }
        }
    }

    /**
     * The output stream is closed in finally even if encoding throws. A count of 0 is reported as
     * failure, and exceptions are caught here and reported the same way.
     */
    private final void encodeBigEmojiFile(final String src, final String dst)
    {
        try
        {
            final FileOutputStream wfs = new FileOutputStream(dst);
            int size;
            try
            {
                size = writeEmojiBinary(src, wfs);
            }
            finally
            {
                wfs.close();
            }
            if(size > 0)
            {
                ToastUtil.showText(
                    ImeDeveloperActivity.this,
                    "big emoji encode success",
                    Toast.LENGTH_SHORT
                );
            }
            else
            {
                ToastUtil.showText(
                    ImeDeveloperActivity.this,
                    "big emoji encode fail",
                    Toast.LENGTH_SHORT
                );
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            ToastUtil.showText(
                ImeDeveloperActivity.this,
                "big emoji encode fail",
                Toast.LENGTH_SHORT
            );
        }
    }

    /**
     * Converts a UTF-16LE text file, with items separated by [smileItem ...] lines, into the
     * binary layout that readEmojiItems parses. The layout is a 4-byte little-endian item count,
     * then for each item a 4-byte little-endian byte length followed by its UTF-16LE text. Items
     * are buffered in memory because the count has to be written first.
     */
    private final int writeEmojiBinary(final String path/*file path*/, FileOutputStream dst)throws Exception
    {
        int idx = 0;

        final FileInputStream rfs = new FileInputStream(path);
        final InputStreamReader isr = new InputStreamReader(rfs, "UTF-16LE");
        final BufferedReader br = new BufferedReader(isr);
        try
        {

        String line;
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        StringBuffer sb = new StringBuffer();
        byte[] header = new byte[4];
        // A line containing both [smileItem and ] closes the current item; any other line is added
        // with a trailing newline. Text before the first marker forms an item too. For example, a
        // marker, a line :), a marker, then lines ab and cd yield the items :) and ab, newline,
        // cd.
        while((line = br.readLine()) != null)
        {
            System.out.println("imei :: " + line);
            if(line.contains("[smileItem") && line.contains("]"))
            {
                // More than one character means the buffer holds real text. A lone newline from a
                // single blank line is dropped and not counted.
                if(sb.length() > 1)
                {
                    final int offset = sb.length();
                    sb.deleteCharAt(offset - 1);// 最后一行是额外的换行，需要去除

                    byte[] data = sb.toString().getBytes("UTF-16LE");
                    int size = data.length;
                    // Length header, low byte first: :) encodes to 4 bytes, giving 04 00 00 00.
                    header[0] = (byte)(size & 0x000000FF);
                    header[1] = (byte)((size >> 8) & 0x000000FF);
                    header[2] = (byte)((size >> 16) & 0x000000FF);
                    header[3] = (byte)((size >> 24) & 0x000000FF);

                    baos.write(header);
                    baos.write(data);
                    idx++;
                    sb = new StringBuffer();
                }
            }
            else
            {
                sb.append(line);
                sb.append('\n');
            }
        }

        // The last item has no closing marker, so it is written out after the loop.
        if(sb.length() > 1)
        {
            final int offset = sb.length();
            sb.deleteCharAt(offset - 1);// 最后一行是额外的换行，需要去除

            byte[] data = sb.toString().getBytes("UTF-16LE");
            int size = data.length;
            header[0] = (byte)(size & 0x000000FF);
            header[1] = (byte)((size >> 8) & 0x000000FF);
            header[2] = (byte)((size >> 16) & 0x000000FF);
            header[3] = (byte)((size >> 24) & 0x000000FF);

            baos.write(header);
            baos.write(data);
            idx++;

            sb = new StringBuffer();
        }

        // The count is written ahead of all items, so 2 items give 02 00 00 00 followed by the
        // buffered records.
        header[0] = (byte)(idx & 0x000000FF);
        header[1] = (byte)((idx >> 8) & 0x000000FF);
        header[2] = (byte)((idx >> 16) & 0x000000FF);
        header[3] = (byte)((idx >> 24) & 0x000000FF);
        dst.write(header);
        dst.write(baos.toByteArray());
        }
        finally
        {
            br.close();
            isr.close();
            rfs.close();
        }

        return idx;   // 写入成功的个数
    }

    /**
     * Each .bin file is decoded to name.bin.txt beside it. As with encoding, path must end with a
     * separator.
     */
    private final void decodeEmojiDirectory(final String path)
    {
        File dir = new File(path);
        String[] cngs = dir.list();
        if(cngs != null)
        {
            for(int i = 0; i < cngs.length; i++)
            {
                if(cngs[i].endsWith(".bin"))
                {
                    decodeBigEmojiFile(path + (cngs[i]), path + cngs[i].replace(".bin", ".bin.txt"));
                }
            }
        }
    }

    /**
     * Writes the items back in the text form that writeEmojiBinary reads, in UTF-16LE: a
     * [smileItem n] line numbered from 1 before each item, with a newline between items. When
     * readEmojiItems returns null, the output file is left empty and a failure toast is shown.
     */
    private final void decodeBigEmojiFile(final String src, final String dst)
    {
        try
        {
            final FileOutputStream wfs = new FileOutputStream(dst);
            final OutputStreamWriter osw = new OutputStreamWriter(wfs, "UTF-16LE");
            final BufferedWriter bw = new BufferedWriter(osw);
            try
            {
            String[] content = readEmojiItems(src);
            if(content != null)
            {
                for(int i = 0; i < content.length; i++)
                {
                    if(i > 0)
                    {
                        bw.write("\n");
                    }
                    bw.write("[smileItem " + (i+1) + "]\n");
                    bw.write(content[i]);
                }
                ToastUtil.showText(
                    ImeDeveloperActivity.this,
                    "big emoji decode success",
                    Toast.LENGTH_SHORT
                );
            }
            else
            {
                ToastUtil.showText(
                    ImeDeveloperActivity.this,
                    "big emoji decode fail",
                    Toast.LENGTH_SHORT
                );
            }

            }
            finally
            {
                bw.close();
                osw.close();
                wfs.close();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            ToastUtil.showText(
                ImeDeveloperActivity.this,
                "big emoji decode fail",
                Toast.LENGTH_SHORT
            );
        }
    }

    /**
     * Parses the count-prefixed layout and returns null whenever the header, the count or any
     * record does not fit the bytes read.
     */
    private final String[] readEmojiItems(final String path/*file path*/)
    {
        FileInputStream fis = null;
        int readLen = 0;
        byte[] mBuf = null;
        try
        {
            fis = new FileInputStream(path);
            // available() sizes the buffer and a single read fills it; readLen becomes the number
            // of bytes actually read.
            readLen = fis.available();
            mBuf = new byte[readLen];
            readLen = fis.read(mBuf);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(fis != null)
                {
                    fis.close();
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        if(readLen > 4 && mBuf != null)
        {
            int count = (mBuf[0] & 0xFF) | ((mBuf[1] & 0xFF) << 8) |
                ((mBuf[2] & 0xFF) << 16) | ((mBuf[3] & 0xFF) << 24);
            // The count must be positive and no larger than one record per 4 remaining bytes,
            // since every record carries a 4-byte length. For example, an 18-byte file holding
            // count 2, a 4-byte item and a 2-byte item passes, because 2 <= (18-4)/4 = 3.
            if(count > 0 && count <= (readLen - 4) / 4)
            {
                String[] result = new String[count];
                int offset = 4;
                int idx = 0;
                while(offset < readLen)
                {
                    // Returns null when more records follow than the count allows or a length
                    // header is cut short. If the bytes run out before count records, the trailing
                    // slots stay null.
                    if(idx >= count || offset + 4 > readLen)
                    {
                        return null;
                    }
                    int size = (mBuf[offset+0] & 0xFF) | ((mBuf[offset+1] & 0xFF) << 8) |
                        ((mBuf[offset+2] & 0xFF) << 16) | ((mBuf[offset+3] & 0xFF) << 24);

                    System.err.println("devtest decode size=" + size);

                    offset += 4;
                    // Returns null when a length is negative or runs past the end of the data.
                    if(size < 0 || size > readLen - offset)
                    {
                        return null;
                    }
                    try
                    {
                        result[idx] = new String(mBuf, offset, size, "UTF-16LE");
                    }
                    catch(Exception e)
                    {
                        // A record that fails to decode leaves a null slot, and parsing moves on
                        // past its bytes to the next record.
                        result[idx] = null;
                        e.printStackTrace();
                    }
                    idx++;
                    offset += size;
                }
                return result;
            }
        }
        return null;
    }

    // 表情安装
    private void installEmoji(final int position)
    {
        final EditText editText = new EditText(this);
        try {
            // Pre-fills a default .bde path in the files directory; without storage permission the
            // dialog is never shown.
            editText.setText(FilesManager.getInstance().getFilePath("111111.bde"));
        } catch (StoragePermissionException e){
            return;
        }

        dialogBuilder.setView(editText);
        dialogBuilder.setTitle(itemTitles.get(position));
        dialogBuilder.setPositiveButton(R.string.bt_open, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String path = editText.getText().toString();
                if(TextUtils.isEmpty(path))
                {
                    ToastUtil.showText(
                        ImeDeveloperActivity.this,
                        "Please input emoji file path!!!!!!!!!!!",
                        Toast.LENGTH_LONG
                    );
                    return;
                }
                if(!new File(path).exists())
                {
                    ToastUtil.showText(
                        ImeDeveloperActivity.this,
                        "File not found!!!!!!!!!!!",
                        Toast.LENGTH_LONG
                    );
                    return;
                }
                // The extension is checked only after the file has been found, so a missing file
                // reports "not found" first.
                if(!path.endsWith(".bde"))
                {
                    ToastUtil.showText(
                        ImeDeveloperActivity.this,
                        "Wrong file formate!!!!!!!!!!!",
                        Toast.LENGTH_LONG
                    );
                    return;
                }

                int startIdx = path.lastIndexOf("/");
                int endIdx = path.lastIndexOf(".");
                // The package name is the file name without its extension, so .../111111.bde gives
                // 111111. That name becomes the folder under .emoji.
                String name = path.substring(startIdx + 1, endIdx);
                String destPath;
                try {
                    destPath = FilesManager.getInstance().getFilePath("/.emoji/") + name;
                } catch (StoragePermissionException e){
                    return;
                }

                // this is the click listener, so the lock only stops overlapping runs of this one
                // dialog's confirm action.
                synchronized (this)
                {
                    if(!ZipLoader.unzipPackage(path, destPath))
                    {
                        // A failed unzip removes the partial folder, so no half-unpacked package
                        // is left behind.
                        FileSys.deleteDir(destPath);
                        ToastUtil.showText(
                            ImeDeveloperActivity.this,
                            "upzip emoji file failed!!!!!!!!!!!",
                            Toast.LENGTH_LONG
                        );
                    }
                    else
                    {
                        byte[] data = FileSys.readFile(destPath + File.separatorChar + "emoji.bin", false);

                        int ret = -1;
                        if(data != null)
                        {
                            synchronized(Global.imeCore)
                            {
                                // The core installs the emoji.bin bytes while holding the shared
                                // core lock. A non-negative return is saved as text in id.txt
                                // beside the package. If emoji.bin is missing, this step is
                                // skipped, but the package is still added and the success toast
                                // still appears.
                                ret = Global.imeCore.PlKeywordCellInstall(null, data, data.length);
                            }
                            if(ret >= 0)
                            {
                                FileSys.writeFile(destPath + File.separatorChar + "id.txt", String.valueOf(ret).getBytes());
                            }
                        }

                        if(Global.emojiPkgManager == null)
                        {
                            // The package manager is created from Global.imeService only if
                            // nothing has created it yet.
                            Global.emojiPkgManager = new EmojiPkgManager(Global.imeService);
                        }

                        if(Global.emojiPkgManager.addPackage(
                                Global.imeService,
                                name,
                                false,
                                false,
                                2,
                                false)
                          )
                        {
                            // When addPackage returns true, notifications of type 51 for this
                            // package name are removed.
                            NotificationArranger.getInstance().removeByType(
                                51,
                                0,
                                name
                            );
                        }
                        ToastUtil.showText(
                            ImeDeveloperActivity.this,
                            "install success !!!!!!!!!!!",
                            Toast.LENGTH_LONG
                        );
                    }
                }
            }
        });

        dialogBuilder.setNegativeButton(R.string.bt_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        dialogBuilder.create().show();
    }

    // 清空log数据
    private void clearLog(final int position)
    {
        File logDir = new File(getFilesDir() + File.separator + "log");
        if(logDir.exists())
        {
            // File.delete removes a directory only when it is empty. Which toast appears depends
            // on whether the directory existed, not on the result of delete.
            logDir.delete();

            if(Global.option == null)
            {
                // Options are reloaded only when they have never been loaded.
                Global.option = Option.load();
            }

            ToastUtil.showText(
                ImeDeveloperActivity.this,
                "重新创建了log文件",
                Toast.LENGTH_LONG
            );
        }
        else
        {
            ToastUtil.showText(
                ImeDeveloperActivity.this,
                "重置文件失败",
                Toast.LENGTH_LONG
            );
        }
    }

    private void forceGetNotiAds(final int position)
    {
        // Looks up the ad with type byte 18 and starts its notification runner if one exists;
        // otherwise nothing happens and nothing is shown.
        AdInfo adInfo = AdInfoManager.getInstance().getAdInfoByType((byte) 18);
        if(adInfo != null)
        {
            new AdNotificationRunner(adInfo).start();
        }
    }

    private void emulatePushNotiData(final int position)
    {
        final String path;
        try {
            // Without storage permission the item returns before any listener is set or any dialog
            // is shown.
            path = FilesManager.getInstance().getFilePath("noti_response.txt");
        } catch (StoragePermissionException e){
            return;
        }

        // The listener is installed before the loading thread starts, so the result cannot arrive
        // before anyone is listening. Both outcomes post a toast and dismiss the shared progress
        // dialog.
        NotificationArranger.getInstance().setDownloadListener(new NotificationArranger.DownloadListener() {
            @Override
            public void onDownloadSuccess(int id)
            {
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ToastUtil.showText(
                            ImeDeveloperActivity.this,
                            itemTitles.get(position) + " Sucess",
                            Toast.LENGTH_LONG
                        );
                    }
                });
                progressDialog.dismiss();
            }

            @Override
            public void onDownloadFail(int id, String message)
            {
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ToastUtil.showText(
                            ImeDeveloperActivity.this,
                            "File " +  path + " not exit or empty!",
                            Toast.LENGTH_LONG
                        );
                    }
                });
                progressDialog.dismiss();
            }
        });
        // Reading and loading the file happen off the UI thread; a missing file passes null to
        // loadFromFile.
        new Thread()
        {
            public void run()
            {
                if(new File(path).exists())
                {
                    NotificationArranger.getInstance().loadFromFile(FileSys.readFile(path, false));
                }
                else
                {
                    NotificationArranger.getInstance().loadFromFile(null);
                }
            }
        }.start();

        // The progress dialog is shown after the work has started; the listener above dismisses
        // it.
        progressDialog.setTitle(itemTitles.get(position));
        progressDialog.setMessage(itemTitles.get(position) + " " + getString(R.string.loading));
        AcgfontUtils.showDialog(progressDialog);
    }

    private void forceShowAdsInNotification(final int position)
    {
        // Network state is updated and refreshed before the notification data is loaded, made
        // visible and pushed. All of this runs synchronously on the UI thread, with
        // getMaxByLevel() passed to notifyPending.
        NetworkStateUtils.updateNetworkStateQuick(this);
        NetworkStateUtils.refreshNetworkState(this);
        NotificationArranger.getInstance().load();
        NotificationArranger.getInstance().refreshVisible();
        NotificationArranger.getInstance().notifyPending(NotificationArranger.getMaxByLevel(), this);
    }

    private void forceOpenWaterflowConfig(final int position)
    {
        // Writes fixed values to these flag and int option keys, used exactly as written; no other
        // option is changed.
        Global.option.setFlag(1949, true);
        Global.option.setFlag(1950, true);
        Global.option.setFlag(1941, true);
        Global.option.setFlag(1942, true);

        Global.option.setInt(2000, 6);
        Global.option.setInt(2001, 0);

        Global.option.setInt(2002, 7);
        Global.option.setInt(2003, 0);

        Global.option.setInt(2004, 8);
        Global.option.setInt(2005, 0);
        ToastUtil.showText(getApplicationContext(), "开关已打开", Toast.LENGTH_SHORT);
    }

    private void sendWaterflowData(final int position)
    {
        AcsUploadTask uploadFlowTask = new AcsUploadTask();
        // The upload's result is ignored, because both callbacks are empty.
        uploadFlowTask.upload(this, new StatsUploadCallback()
        {
            @Override
            public void onSuccess()
            {

            }

            @Override
            public void onFailure()
            {

            }
        });
    }

    private void sendCrashLog(final int position)
    {
        // Starts three independent uploads at once, all tied to the one progress dialog. The first
        // callback to return dismisses it, and each upload posts its own toast, numbered 1 to 3.
        progressDialog.setTitle(itemTitles.get(position));
        progressDialog.setMessage(itemTitles.get(position) + getString(R.string.loading));
        AcgfontUtils.showDialog(progressDialog);
        CrashReporter2.upload(new StatsUploadCallback()
        {
            @Override
            public void onSuccess()
            {
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ToastUtil.showText(
                            ImeDeveloperActivity.this,
                            itemTitles.get(position) + " upload file success 1...",
                            Toast.LENGTH_LONG
                        );
                    }
                });

                progressDialog.dismiss();
            }

            @Override
            public void onFailure()
            {
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ToastUtil.showText(
                            ImeDeveloperActivity.this,
                            itemTitles.get(position) + " upload file fail 1...",
                            Toast.LENGTH_LONG
                        );
                    }
                });

                progressDialog.dismiss();
            }
        });

        ExceptionReporter2.upload(new StatsUploadCallback()
        {
            @Override
            public void onSuccess()
            {
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ToastUtil.showText(
                            ImeDeveloperActivity.this,
                            itemTitles.get(position) + " upload file success 2...",
                            Toast.LENGTH_LONG
                        );
                    }
                });

                progressDialog.dismiss();
            }

            @Override
            public void onFailure()
            {
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ToastUtil.showText(
                            ImeDeveloperActivity.this,
                            itemTitles.get(position) + " upload file fail 2...",
                            Toast.LENGTH_LONG
                        );
                    }
                });

                progressDialog.dismiss();
            }
        });

        CrashLogUploadTask task = new CrashLogUploadTask();
        task.upload(this, new StatsUploadCallback()
        {
            @Override
            public void onSuccess()
            {
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ToastUtil.showText(
                            ImeDeveloperActivity.this,
                            itemTitles.get(position) + " upload file success 3...",
                            Toast.LENGTH_LONG
                        );
                    }
                });

                progressDialog.dismiss();
            }

            @Override
            public void onFailure()
            {
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ToastUtil.showText(
                            ImeDeveloperActivity.this,
                            itemTitles.get(position) + " upload file fail 3...",
                            Toast.LENGTH_LONG
                        );
                    }
                });

                progressDialog.dismiss();
            }
        });
    }

    private void openDynamicTemplate(){
        startActivity(new Intent(this,ImeDynamicViewDevActivity.class));
    }

    private void showStatisticalInfo(final int position){
        new ImeShowBBMInfo(this).show(itemTitles.get(position));
    }

    private void showSkinPalette(final int position) {
        new ImeSkinPalette(this, itemTitles.get(position)).show();
    }

    private void sendHwTrace(final int position){
        progressDialog.setTitle(itemTitles.get(position));
        progressDialog.setMessage(itemTitles.get(position) + " " + getString(R.string.loading));
        AcgfontUtils.showDialog(progressDialog);
        // Same flush-then-upload pattern as sendKpTrace, applied to LogcatSxStats.
        Stats.get(LogcatSxStats.class).flush(true);
        Stats.get(LogcatSxStats.class).upload(new StatsUploadCallback() {
            @Override
            public void onSuccess() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showText(
                                ImeDeveloperActivity.this,
                                "HW Trace upload file success...",
                                Toast.LENGTH_LONG
                        );
                        progressDialog.dismiss();
                    }
                });
            }

            @Override
            public void onFailure() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showText(
                                ImeDeveloperActivity.this,
                                "HW Trace upload file failed...",
                                Toast.LENGTH_LONG
                        );
                        progressDialog.dismiss();
                    }
                });
            }
        });
    }

    private void sendKpTrace(final int position){
        progressDialog.setTitle(itemTitles.get(position));
        progressDialog.setMessage(itemTitles.get(position) + " " + getString(R.string.loading));
        AcgfontUtils.showDialog(progressDialog);
        // Calls flush(true) on StatsReporter before the upload. The result toast and the dismissal
        // are posted together to the main thread.
        Stats.get(StatsReporter.class).flush(true);
        Stats.get(StatsReporter.class).upload(new StatsUploadCallback() {
            @Override
            public void onSuccess() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showText(
                                ImeDeveloperActivity.this,
                                "Trace upload file success...",
                                Toast.LENGTH_LONG
                        );
                        progressDialog.dismiss();
                    }
                });
            }

            @Override
            public void onFailure() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showText(
                                ImeDeveloperActivity.this,
                                "Trace upload file failed...",
                                Toast.LENGTH_LONG
                        );
                        progressDialog.dismiss();
                    }
                });
            }
        });
    }

    private void sendLongLog(final int position) {
        progressDialog.setTitle(itemTitles.get(position));
        progressDialog.setMessage(itemTitles.get(position) + " " + getString(R.string.loading));
        AcgfontUtils.showDialog(progressDialog);
        // Same flush-then-upload pattern as sendKpTrace, applied to LogcatSuStats.
        Stats.get(LogcatSuStats.class).flush(true);
        Stats.get(LogcatSuStats.class).upload(new StatsUploadCallback() {
            @Override
            public void onSuccess() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showText(
                                ImeDeveloperActivity.this,
                                "Long log upload success...",
                                Toast.LENGTH_LONG
                        );
                        progressDialog.dismiss();
                    }
                });
            }

            @Override
            public void onFailure() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showText(
                                ImeDeveloperActivity.this,
                                "Long log upload fail...",
                                Toast.LENGTH_LONG
                        );
                        progressDialog.dismiss();
                    }
                });
            }
        });
    }

    private void sendPerformanceLog(final int position) {
        progressDialog.setTitle(itemTitles.get(position));
        progressDialog.setMessage(itemTitles.get(position) + getString(R.string.loading));
        AcgfontUtils.showDialog(progressDialog);
        // Uploads StatsReporter, the same reporter sendKpTrace uses, but without calling flush
        // first.
        Stats.get(StatsReporter.class).upload(new StatsUploadCallback() {
            @Override
            public void onSuccess() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showText(
                                ImeDeveloperActivity.this,
                                "Performance log upload success...",
                                Toast.LENGTH_LONG
                        );
                        progressDialog.dismiss();
                    }
                });
            }

            @Override
            public void onFailure() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showText(
                                ImeDeveloperActivity.this,
                                "Performance log upload fail...",
                                Toast.LENGTH_LONG
                        );
                        progressDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Always starts a fresh builder, so the scrolling text dialog has only its close button,
     * whatever earlier items set. Callers that showed the progress dialog pass true so it is
     * dismissed before the result appears.
     */
    private void showResultDialog(String message, final int position, boolean dismissProgressDialog)
    {
        dialogBuilder = null;
        dialogBuilder = new AlertDialog.Builder(this);

        if(dismissProgressDialog)
        {
            progressDialog.dismiss();
        }

        ScrollView sv = new ScrollView(this);
        sv.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ));

        TextView tv = new ImeTextView(this);
        tv.setVerticalScrollBarEnabled(true);
        tv.setText(message);

        sv.addView(tv);

        dialogBuilder.setView(sv);
        dialogBuilder.setTitle(itemTitles.get(position));
        dialogBuilder.setPositiveButton(R.string.bt_close, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        final AlertDialog dlg = dialogBuilder.create();
        dlg.show();
    }

    private void dismissProgressWithFailure(final int position)
    {
        // Posting to the main looper lets network callbacks on other threads call this method.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                progressDialog.dismiss();
                ToastUtil.showText(
                    ImeDeveloperActivity.this,
                    itemTitles.get(position) + " fail...",
                    Toast.LENGTH_LONG
                );
            }
        });
    }

    private void showHtmlDialog(String html, final int position)
    {
        // Shows the fetched HTML in a WebView through the shared builder; the positive button is
        // replaced with a close button.
        WebView webView = new WebView(this);
        webView.loadData(html, "text/html", "utf-8");
        dialogBuilder.setView(webView);
        dialogBuilder.setTitle(itemTitles.get(position));
        dialogBuilder.setPositiveButton(R.string.bt_close, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Applies the typed prefix to every table entry that contains exactly one version marker,
     * whatever its current host. The text is used as typed, so it needs a trailing slash: a prefix
     * ending in / followed by v4/sug forms the new entry.
     */
    private void showCustomUrlDialog(final int position)
    {
        dialogBuilder = null;
        dialogBuilder = new AlertDialog.Builder(this);
        final EditText editText = new EditText(this);
        editText.setText("http://custom-test.example/");
        dialogBuilder.setView(editText);
        dialogBuilder.setTitle("prod.example或者sandbox.example将被替换为如下地址：");
        dialogBuilder.setPositiveButton(R.string.bt_apply, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                editText.getText().toString();
                for (int i = 0; i < StrGroup.uriList.length; ++i)
                {
                    // indexOf finds the first occurrence, so everything before the first v4 or v5
                    // is replaced.
                    int v4index = StrGroup.uriList[i].indexOf("v4");
                    int v5index = StrGroup.uriList[i].indexOf("v5");
                    // only URLs matching exactly one of v4/v5 are replaced
                    if (((v4index != -1) || (v5index != -1)) && ((v4index == -1) || (v5index == -1))) {
                        if (v4index != -1) {
                            StrGroup.uriList[i] = editText.getText().toString() + StrGroup.uriList[i].substring(v4index,StrGroup.uriList[i].length());
                        }
                        if (v5index != -1) {
                            StrGroup.uriList[i] = editText.getText().toString() + StrGroup.uriList[i].substring(v5index,StrGroup.uriList[i].length());
                        }
                    }
                }

                // Lists the rewritten table as [index]url lines in a new result dialog.
                StringBuilder sb = new StringBuilder();
                for(int i = 0; i < StrGroup.uriList.length; i++)
                {
                    sb.append("[" + i + "]");
                    sb.append(StrGroup.uriList[i]);
                    sb.append("\n");
                }
                showResultDialog(sb.toString(), position, false);
            }
        });
        dialogBuilder.setNegativeButton(R.string.bt_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        dialogBuilder.create().show();
    }

    private void forceLinkNotiCenter(final int position){

        // The listener is installed before requestUpdate(true), so the result is not missed. The
        // progress dialog shown afterwards is dismissed by the listener on either outcome.
        NotificationArranger.getInstance().setDownloadListener(new NotificationArranger.DownloadListener() {
            @Override
            public void onDownloadSuccess(int id) {

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        ToastUtil.showText(
                            ImeDeveloperActivity.this,
                            itemTitles.get(position) + " Success",
                            Toast.LENGTH_LONG
                        );
                    }
                });
                progressDialog.dismiss();
            }

            @Override
            public void onDownloadFail(int id, String message) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        ToastUtil.showText(
                            ImeDeveloperActivity.this,
                            itemTitles.get(position) + " Fail",
                            Toast.LENGTH_LONG
                        );
                    }
                });
                progressDialog.dismiss();
            }});
        NotificationArranger.getInstance().requestUpdate(true);

        progressDialog.setTitle(itemTitles.get(position));
        progressDialog.setMessage(itemTitles.get(position) + " " + getString(R.string.loading));
        AcgfontUtils.showDialog(progressDialog);
    }

    /**
     * Copies outFile's bytes into inFile, with the source first and the destination second. It
     * returns false only when the source is missing. The destination is deleted first, so an empty
     * source leaves no destination file and still returns true.
     */
    private boolean copyFile(final File outFile, final File inFile) throws IOException
    {
        if(!outFile.exists())
        {
            return false;
        }

        FileInputStream ris = new FileInputStream(outFile);
        if(inFile.exists())
        {
            inFile.delete();
        }

        // available() sizes the buffer for the single read that follows.
        int size = ris.available();
        if(size > 0)
        {
            byte[] data = new byte[size];
            ris.read(data);

            ris.close();

            FileOutputStream wfs = new FileOutputStream(inFile);
            wfs.write(data);
            wfs.close();
        }
        ris.close();
        return true;
    }
}
