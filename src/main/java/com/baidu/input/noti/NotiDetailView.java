/*
 * Shows one notification's detail page: its title, its formatted start date, a web page loaded
 * from the notification's URL or from a readable local file, and delete, refresh and confirm
 * buttons. The confirm button's label, icon and action depend on the bound info's type. bindInfo
 * must run before the buttons are used, because onClick and the web client read the bound info.
 * The web client drives the progress bar and the no-network text, and can turn tapped links into
 * activity intents. pause, resume, stop and destroy pass the host's lifecycle on to the web view,
 * dismiss any open dialog and call read() on the bound info.
 */
package com.baidu.input.noti;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.browser.sailor.BdSailorWebChromeClient;
import com.baidu.browser.sailor.BdSailorWebSettings;
import com.baidu.browser.sailor.BdSailorWebView;
import com.baidu.browser.sailor.BdSailorWebViewClient;
import com.baidu.input.ImeAppMainActivity;
import com.baidu.input.ImeNotiCenterActivity;
import com.baidu.input.ImeUpdateActivity;
import com.baidu.input.R;
import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.cocomodule.browser.BrowseParam;
import com.baidu.input.common.utils.Scheme;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.layout.widget.BaseWebView;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.network.WifiCheckReq;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.CellInfo;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.pub.SysInfo;
import com.baidu.StatisticsManager2;

import java.io.File;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 详情信息视图
 */
public final class NotiDetailView extends FrameLayout implements View.OnClickListener {

    /**
     * True between onPageStarted and onPageFinished; stop() calls stopLoading only while it is
     * set.
     */
    private boolean loading = false;
    /**
     * The last dialog opened by the delete button or by canOpen; stop and destroy dismiss it and
     * clear the reference.
     */
    private AlertDialog dialog;
    private TextView titleView, dateView;
    private TextView noNetView, deleteView, refreshView, confirmView;
    private BaseWebView webView;
    private ProgressBar progressBar;
    private NotificationInfo info;
    /**
     * Formats the bound info's startTime for the date line in bindInfo.
     */
    private DateFormat dateFormat = new SimpleDateFormat(StrGroup.urlList[13]);
    
    /**
     * 进度条更新
     */
    private BdSailorWebChromeClient mWebChromeClient = new BdSailorWebChromeClient() {
        @Override
        public void onProgressChanged(BdSailorWebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // updateProgress ignores the value unless the bar is visible, so reports that arrive
            // before onPageStarted shows the bar are dropped.
            updateProgress(newProgress);
        }
    };
    
    /**
     * WebView 事件响应与网址劫持
     */
    private BdSailorWebViewClient mWebViewClient = new BdSailorWebViewClient() {
        @Override
        public void onPageStarted(BdSailorWebView webview, String url, Bitmap favicon) {
            super.onPageStarted(webview, url, favicon);
            loading = true;
            showProgress();
        }
        @Override
        public void onPageFinished(BdSailorWebView webview, String url) {
            super.onPageFinished(webview, url);
            loading = false;
            dismissProgress();
        }
        @Override
        public void onReceivedError(BdSailorWebView webview, int errorCode,
                String description, String failingUrl) {
            super.onReceivedError(webview, errorCode, description, failingUrl);
            
            // Any load error swaps the page for the no-network text; the refresh button swaps them
            // back.
            noNetView.setVisibility(VISIBLE);
            webView.setVisibility(INVISIBLE);
            dismissProgress();
        }
        /**
         * 拦截特定链接，转为对应的 Intent 打开；返回 true 表示已处理。
         */
        @Override
        public boolean shouldOverrideUrlLoading(BdSailorWebView view,
                String url) {
            
            // Returning true tells the web view the link was handled and must not be loaded.
            boolean ret = false;
            
            // For type 48 every link is consumed, even when createNotiIntent returns null because
            // the network is down or the link is empty, so the page never navigates away.
            if( info != null && info.type == 48 ) {
                Intent i = createNotiIntent(url, info.key);

                if( i != null ) {
                    getContext().startActivity(i);
                }
                ret = true;
            }
            else {
                try {
                    // If decoding fails, url stays as it was received.
                    url = URLDecoder.decode(url, "UTF-8");
                } catch( Exception e ) {
                    //
                    // 只要求 UTF-8，因此这里有异常的可能性很小
                    //
                }
                
                //
                // 截取文件名
                //
                String fileName = null;
                // A URL with no slash leaves fileName null, so no intent is built and the web view
                // loads the link itself.
                int index = url.lastIndexOf("/");
                if( index >= 0 ) {
                    fileName = (String) url.subSequence(index+1, url.length());
                }
                
                Intent intent = null;
                if( fileName != null ) {
                    // The case is chosen by the suffix index found for the whole URL, and any
                    // other index builds no intent. Cases 11 and 1 pass download types 19 and 18,
                    // which createDownloadIntent turns into the extra type 5 or 4.
                    switch( StrGroup.findSuffixIndex(url) ) {
                    case 8:
                        intent = createInstallIntent(url);
                        break;
                    case 12:
                        intent = createForceUpdateIntent();
                        break;
                    case 11:
                        intent = createDownloadIntent(url, null, 19);
                        break;
                    case 1:
                        intent = createDownloadIntent(url, null, 18);
                        break;
                    }
                }
                // The link is consumed only when an intent was built. A failed network or storage
                // check shows its toast and still lets the web view load the link.
                if( intent != null ) {
                    getContext().startActivity(intent);
                    ret = true;
                }
            }
            
            return ret;
        }
    };
    
    //
    // 构造函数
    //
    @SuppressLint("NewApi")
    public NotiDetailView(Context context) {
        super(context);
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every child view is looked up from this inflated layout, which is added to the frame
        // only at the end.
        LinearLayout exLayout = (LinearLayout) inflater.inflate(R.layout.noti_detail, null);
        
        titleView = (TextView) exLayout.findViewById(R.id.noti_detail_title);
        dateView = (TextView) exLayout.findViewById(R.id.noti_detail_date);
        webView = (BaseWebView) exLayout.findViewById(R.id.noti_detail);
        noNetView = (TextView) exLayout.findViewById(R.id.noti_detail_nonet);
        progressBar = (ProgressBar) exLayout.findViewById(R.id.progress_bar);
        deleteView = (TextView) exLayout.findViewById(R.id.noti_detail_delete);
        refreshView = (TextView) exLayout.findViewById(R.id.noti_detail_refresh);
        confirmView = (TextView) exLayout.findViewById(R.id.noti_detail_confirm);
        
        webView.setBackgroundColor(0xFFEBEBED);
        
        deleteView.setOnClickListener(this);
        refreshView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        
        BdSailorWebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setCacheMode(1);
        settings.setUseWideViewPort(true);
        
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
            // removeJavascriptInterface only exists from Honeycomb on, hence the version check
            // before dropping the "searchBoxJavaBridge_" interface.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        
        addView(exLayout);
    }

    /**
     * 绑定数据
     */
    public void bindInfo(NotificationInfo info) {
        // A null info is still stored, so getInfo returns null and stop and destroy skip read().
        this.info = info;
        if( this.info == null ) {
            return;
        }
        
        // 详情展示统计
        final StatisticsManager2 sm = StatisticsManager2.getInstance();
        // A statistic is recorded on every bind, not once per notification.
        sm.addStatistic(50030, this.info.notiId);
        
        // 加载标题
        titleView.setText(this.info.title);
        
        // 加载时间
        String date = dateFormat.format(new Date(this.info.startTime));
        dateView.setText(date);
        
        // 加载网页
        webView.setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(mWebViewClient);
        webView.setWebChromeClient(mWebChromeClient);
        webView.setVisibility(VISIBLE);
        noNetView.setVisibility(GONE);
        
        // Only http and https URLs are loaded as given. Anything else is treated as a local path
        // and is wrapped as a file URL only when it is an existing, readable regular file. For
        // example, a path whose file is missing leaves url null, which hides refresh and shows
        // about:blank.
        String url = null;
        if( !TextUtils.isEmpty(this.info.url) ) {
            Scheme sch = Scheme.ofUri(this.info.url);
            if( sch == Scheme.HTTP || sch == Scheme.HTTPS ) {
                url = this.info.url;
            }
            else {
                File f = new File(this.info.url);
                if( f.exists() && f.isFile() && f.canRead() ) {
                    url = Scheme.FILE.wrap(this.info.url);
                }
            }
        }
        if( !TextUtils.isEmpty(url) ) {
            refreshView.setVisibility(VISIBLE);
            webView.loadUrl(url);
        }
        else {
            refreshView.setVisibility(INVISIBLE);
            // Replaces any page left from a previously bound notification.
            webView.clearCache(false);
            webView.loadUrl("about:blank");
        }
        
        // 加载按钮
        final String name;
        // A resId of 0 means the button gets no icon.
        int resId = 0;
        
        boolean enabled = true;
        // For most types the button is enabled only when dlink is non-empty; types 11, 12 and 16
        // are always enabled. Unknown types get a null label but stay enabled. For example, type 9
        // with an empty dlink gets the urlList[4] label, is disabled and is drawn faded.
        switch( this.info.type ) {
        case 9:
            name = StrGroup.urlList[ 4];
            enabled = !TextUtils.isEmpty(this.info.dlink);
            resId = R.drawable.noti_optimise;
            break;
        case 11:
            name = StrGroup.urlList[ 5];
            resId = R.drawable.noti_optimise;
            break;
        case 12:
            name = StrGroup.urlList[ 6];
            resId = R.drawable.noti_optimise;
            break;
        case 16:
            // Type 16 shows the install label and icon once the keyboard APK is downloaded;
            // otherwise it uses the same label and icon as type 11.
            if( ForceUpdateManager.isImeApkDownloaded() ) {
                name = StrGroup.urlList[3];
                resId = R.drawable.noti_install;
            }
            else {
                name = StrGroup.urlList[ 5];
                resId = R.drawable.noti_optimise;
            }
            break;
        case 17:
        case 18:
        case 19:
        case 48:
        case 51:
        case 52:
        case 53:
            name = StrGroup.urlList[11];
            enabled = !TextUtils.isEmpty(this.info.dlink);
            resId = R.drawable.noti_download;
            break;
        case 32:
        case 33:
            name = StrGroup.urlList[ 2];
            enabled = !TextUtils.isEmpty(this.info.dlink);
            resId = R.drawable.noti_check;
            break;
        case 49:
            name = StrGroup.urlList[2];
            enabled = !TextUtils.isEmpty(this.info.dlink);
            resId = R.drawable.noti_check;
            break;
        default:
            name = null;
            break;
        }
        
        confirmView.setText(name);
        confirmView.setOnClickListener(this);
        confirmView.setEnabled(enabled);
        
        Drawable icon = resId != 0 ? getContext().getResources().getDrawable(resId) : null;
        if( !enabled ) {
            // An alpha of 51 out of 255 draws the icon at about 20% opacity to match the grey
            // disabled text.
            if( icon != null ) icon.setAlpha(51);
            confirmView.setTextColor(0xFFC0C0C0);
        }
        else {
            if( icon != null ) icon.setAlpha(255);
            confirmView.setTextColor(0xFF434343);
        }
        confirmView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        
        // 类型 48 时发起 Wifi 检查请求
        if( this.info.type == 48 ) {
            new WifiCheckReq((byte) 4, String.valueOf(info.version));
        }
    }

    /**
     * 页面停止使用
     */
    public void pause() {
        // Null checks are needed because destroy sets webView to null.
        if( webView != null ) {
            webView.doPause();
        }
    }
    
    /**
     * 页面继续使用
     */
    public void resume() {
        if( webView != null ) {
            webView.doResume();
        }
    }

    /**
     * 清除详情便于缓存的资源
     */
    public void stop() {
        if( dialog != null ) {
            dialog.dismiss();
            dialog = null;
        }
        
        if( webView != null ) {
            // stopLoading is only needed while a page is in progress; the web view itself stays,
            // so the view can be bound again later.
            if( loading ) {
                webView.stopLoading();
            }
            
            webView.clearCache(false);
            webView.loadUrl("about:blank");
        }
        
        if( info != null ) {
            info.read();
        }
    }
    
    /**
     * 清除详情的缓存与视图
     */
    public void destroy() {
        if( dialog != null ) {
            dialog.dismiss();
            dialog = null;
        }
        
        // Unlike stop, destroy detaches the layout and releases the web view, so this instance
        // cannot show a page again.
        removeAllViews();
        
        if( webView != null ) {
            webView.doDestory();
            webView = null;
        }
        
        if( info != null ) {
            info.read();
        }
    }
    
    /**
     * 信息实例
     */
    public NotificationInfo getInfo() {
        return info;
    }
    
    /**
     * 按钮响应
     */
    public void onClick(View v) {

        switch( v.getId() ) {
        // Delete asks for confirmation first. On confirm it removes the entry at the index of
        // info.key from NotificationArranger and asks the host to show the list, so the context
        // must be an ImeNotiCenterActivity.
        case R.id.noti_detail_delete:
            AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
            adb.setTitle(R.string.app_name);
            adb.setMessage(StrGroup.urlList[ 9]);
            adb.setNegativeButton(R.string.bt_cancel, null);
            adb.setPositiveButton(R.string.bt_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if( which == AlertDialog.BUTTON_POSITIVE ) {
                        int index = NotificationArranger.getInstance().indexOfKey(info.key);
                        NotificationArranger.getInstance().removeAt(index);
                        
                        ((ImeNotiCenterActivity)getContext()).showList();
                    }
                }});
            // Kept in the field so that stop and destroy can dismiss it if it is still open.
            dialog = adb.create();
            AcgfontUtils.showDialog(dialog);
            break;
        case R.id.noti_detail_refresh:
            // checkNetwork shows its own toast on failure, in which case the views are left as
            // they are.
            if( checkNetwork() ) {
                
                noNetView.setVisibility(GONE);
                webView.setVisibility(VISIBLE);
                
                // 文件优先
                String url = new File(info.url).exists() ? "file://"+info.url : info.url;
                webView.loadUrl(url);
            }
            break;
        case R.id.noti_detail_confirm:
            performAction(info);
            break;
        }
        
    }
    
    /**
     * 显示进度条
     */
    private void showProgress() {
        // Progress is reset only when the bar goes from hidden to shown, so a second onPageStarted
        // during the same load does not rewind it.
        if( progressBar != null && progressBar.getVisibility() != VISIBLE) {
            progressBar.setProgress(0);
            progressBar.setVisibility(VISIBLE);
        }
    }
    
    /**
     * 进度条更新
     */
    private void updateProgress(int newProgress) {
        if( progressBar != null && progressBar.getVisibility() == VISIBLE ) {
            progressBar.setProgress(newProgress);
        }
    }
    
    /**
     * 隐藏进度条
     */
    private void dismissProgress() {
        if( progressBar != null && progressBar.getVisibility() == VISIBLE ) {
            progressBar.setVisibility(GONE);
        }
    }
    
    /**
     * 执行确认按钮对应的操作
     */
    private void performAction(NotificationInfo info) {
        
        if( info == null ) {
            return;
        }
        
        // 信息点击统计
        StatisticsManager2 sm = StatisticsManager2.getInstance();
        // Counted on every confirm tap, even when no activity ends up starting.
        sm.addStatistic(50029, info.notiId);
        
        Intent intent = null;
        // Types 32, 33 and 49 open a browser directly and build no intent. Types 51, 52 and 53
        // cast info to their subclasses, so the info must be of that subclass.
        switch( info.type ) {
        case 9:
        case 17:
            // canOpen may show an explanatory dialog and return false, in which case nothing
            // starts.
            if( canOpen(info) ) {
                intent = createInstallIntent(info.dlink);
            }
            break;
        case 11:
            intent = createSettingsIntent(info.version);
            break;
        case 12:
            intent = createUpdateIntent();
            break;
        case 16:
            intent = createForceUpdateIntent();
            break;
        case 18:
        case 19:
            intent = createDownloadIntent(info.dlink, info.token, info.type);
            break;
        case 32:
        case 33:
        case 49:
            openBrowser(info.dlink);
            break;
        case 48:
            intent = createNotiIntent(info.dlink, info.key);
            break;
        case 51:
            intent = createEmojiIntent(info.dlink, ((NotificationInfo.AdEmojiNotificationInfo)info).getEmojiId());
            break;
        case 52:
            int skinType = ((NotificationInfo.AdSkinNotificationInfo)info).getSkinType();
            // A skin type of 1 maps to download type 19, which gives extra type 5; any other skin
            // type maps to 18, which gives extra type 4.
            intent = createDownloadIntent(info.dlink, info.token, 
                    skinType == 1 ? 19 : 18);
            break;
        case 53:
            intent = createYanIntent(info.dlink, ((NotificationInfo.AdYANNotificationInfo)info).getEmojiId());
            break;
        }
        
        if( intent != null ) {
            // Every intent started from the confirm button carries the extra "key"; intents
            // started from tapped links do not.
            intent.putExtra("key", 48424);
            getContext().startActivity(intent);
        }
    }
    
    /**
     * 是否可以打开
     */
    private boolean canOpen(NotificationInfo i) {
        if( i == null ) {
            return false;
        }
        
        boolean ret = true;
        
        // Type 9 is allowed only when the referenced cell is installed, and type 17 only when it
        // is not; all other types return true.
        switch( i.type ) {
        case 9:
            int s = -1;
            try {
                // Every "w" is removed and the rest is parsed, so a name "w1234" gives 1234. A
                // name that does not parse leaves s at -1, which skips the check and allows
                // opening.
                s = Integer.valueOf(i.name.replace("w", ""));
            } catch( NumberFormatException e ) {
                // Do nothing
            }
            if ( s > 0 && getInnerVersion(s) < 0 ) {
                AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
                adb.setTitle(StrGroup.urlList[14]);
                adb.setMessage(StrGroup.urlList[16]);
                adb.setNeutralButton(R.string.bt_confirm, null);
                adb.setCancelable(false);
                dialog = adb.create();
                AcgfontUtils.showDialog(dialog);
                ret = false;
            }

            break;
        case 17:
            int id;
            // Type 17 infos that are not CellNotificationInfo skip the check and are allowed.
            if( i instanceof NotificationInfo.CellNotificationInfo ) {
                id = ((NotificationInfo.CellNotificationInfo) i).cellId;
                if( getInnerVersion(id) >= 0 ) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
                    adb.setTitle(StrGroup.urlList[14]);
                    adb.setMessage(StrGroup.urlList[15]);
                    adb.setNeutralButton(R.string.bt_confirm, null);
                    adb.setCancelable(false);
                    dialog = adb.create();
                    AcgfontUtils.showDialog(dialog);
                    
                    ret = false;
                }
            }
            break;
        }
        
        return ret;
    }
    
    /**
     * 取得词库的版本号
     * @param guid 词库在服务器的编号
     * @return 已安装词库的版本号，未找到时返回 -1
     */
    private static int getInnerVersion(int guid) {
        int nInstalledCount = 0;
        
        if( Global.imeCore != null ) {
            synchronized( Global.imeCore ) {
                // The core is locked separately for the count and for the fetch.
                nInstalledCount = Global.imeCore.PlCellCount();
            }
        }

        // 得到安装表
        CellInfo[] pCloudTable = new CellInfo[nInstalledCount];
        for( int index=0; index<nInstalledCount; index++ ) {
            // The array is filled with empty CellInfo objects for the core to write into.
            pCloudTable[index] = new CellInfo();
        }
        
        // 从核心取得安装词库数据
        int nRet = nInstalledCount;
        if( Global.imeCore != null ) {
            synchronized( Global.imeCore ) {
                nRet = Global.imeCore.PlCellGetinfo(pCloudTable);
            }
        }

        // 在安装表中找到 server_guid 符合的词库
        if( nRet > 0 ) {
            // Returns the inner_ver of the first entry whose server_guid matches. For example,
            // with installed guids 101 and 205, asking for 205 returns that entry's inner_ver and
            // asking for 300 returns -1.
            for( int index=0; index<nRet; index++ ) {
                if( pCloudTable[index].server_guid == guid ) {
                    return pCloudTable[index].inner_ver;
                }
            }
        }
        
        return -1;
    }
    
    /**
     * 升级请求
     */
    private Intent createUpdateIntent() {
        // Offline gives null and a toast, so performAction starts nothing.
        if( !checkNetwork() ) {
            return null;
        }
        
        Intent i = new Intent(getContext(), ImeUpdateActivity.class);
        i.putExtra("type", (byte) 3);
        return i;
    }
    
    /**
     * 下载 Intent
     */
    private Intent createDownloadIntent(String link, String title, int type) {
        // 网络不可用
        if( !checkNetwork() ) {
            return null;
        }
        // 检查 SDCard
        if( !checkSdcard() ) {
            return null;
        }

        Intent i = new Intent();
        // An empty link opens the main activity with launcher=false instead of a download. A
        // non-empty link opens the update activity with type 4 when the type is 18 and 5 for any
        // other value, so 19 gives 5.
        if( TextUtils.isEmpty(link) ) {
            i = new Intent(getContext(), ImeAppMainActivity.class);
            i.putExtra("launcher", false);
         } else {
             i.setClass(getContext(), ImeUpdateActivity.class);
             if( type == 18 ) {
                 i.putExtra("type", (byte) 4);
             } else {
                 i.putExtra("type", (byte) 5);
             }
            // The name may be null, since links from the web client pass no title while the
            // confirm button passes the info's token.
            i.putExtra("name", title);
            i.putExtra("dlink", link);
            i.putExtra("exhibit", true);
        }
        
        return i;
    }
    
    /**
     * 表情下载任务
     * @param link 下载地址
     * @param cateId 表情ID
     * @return 返回Intent
     */
    private Intent createEmojiIntent(String link, int cateId) {
        // 网络验证
        if( !checkNetwork() ) {
            return null;
        }
        
        // SDCard 验证
        if( !checkSdcard() ) {
            return null;
        }
        
        // Uses the update activity's type 27, with the category id as both the name string and the
        // task_key.
        Intent i = new Intent();
        i.setClass(getContext(), ImeUpdateActivity.class);
        i.putExtra("type", (byte) 27);
        i.putExtra("name", String.valueOf(cateId));
        i.putExtra("dlink", link);
        i.putExtra("task_key", cateId);
        
        return i;
    }
    
    private Intent createYanIntent(String link, int cateId) {
        // 网络验证
        if( !checkNetwork() ) {
            return null;
        }
        
        // SDCard 验证
        if( !checkSdcard() ) {
            return null;
        }
        
        // Builds exactly the same intent as createEmojiIntent, after the same network and storage
        // checks.
        Intent i = new Intent();
        i.setClass(getContext(), ImeUpdateActivity.class);
        i.putExtra("type", (byte) 27);
        i.putExtra("name", String.valueOf(cateId));
        i.putExtra("dlink", link);
        i.putExtra("task_key", cateId);
        
        return i;
    }
    
    /**
     * 键盘更新
     */
    private Intent createForceUpdateIntent() {
        Intent i = null;

        if( checkNetwork() ) {
            // If the APK is already downloaded, the install is started here and null is returned,
            // so the caller starts nothing more. Otherwise an auto update of type 7 is returned.
            if( ForceUpdateManager.isImeApkDownloaded() ) {
                String path = FilesManager.getInstance().getFilePath("ime.apk");
                IntentManager.startTarget(getContext(), (byte) 8, path);
            }
            else if( checkNetwork() ) {
                i = new Intent();
                i.putExtra("type", (byte) 7);
                i.putExtra("auto", true);
                
                i.setClass(getContext(), ImeUpdateActivity.class);
            }
        }
        
        return i;
    }
    
    /**
     * 安装 Intent
     * @param link 具体的下载地址
     * @return 安装 Activity，如果 link 不可用则返回空
     */
    private Intent createInstallIntent(String link) {
        // The checks short-circuit in order, so only the first failing check shows a toast, and an
        // empty link returns null silently.
        if( !checkNetwork() || !checkSdcard() || TextUtils.isEmpty(link) ) {
            return null;
        }
        
        Intent i = new Intent();
        i.putExtra("type", (byte) 6);
        i.putExtra("dlink", link);
        
        i.setClass(getContext(), ImeUpdateActivity.class);
        return i;
    }
    
    /**
     * 浏览器
     * @param link 地址
     */
    private void openBrowser(String link) {
        if( TextUtils.isEmpty(link) ) {
            return ;
        }
        // The app's own target is tried first, and the built-in browser is used only when
        // startTarget returns false.
        if (IntentManager.startTarget(
                getContext(), (byte) 30, link)) {
            return;
        }
        BrowseParam.Builder builder = new BrowseParam.Builder(1)
            .setUrl(link)
            .setName(Global.appName);
        IntentManager.startBrowse(getContext(),builder.build());
    }
    
    /**
     * 通知链接对应的 Intent
     */
    private Intent createNotiIntent(String link, int id) {
        
        // The network is checked before the link, so an empty link while offline still shows the
        // network toast.
        if( !checkNetwork() ) {
            return null;
        }
        if( TextUtils.isEmpty(link) ) {
            return null;
        }
        
        return IntentManager.createDownloadIntent(getContext(), link, id);
    }
    
    /**
     * 构造升级 Intent
     * @param version 版本号
     */
    private Intent createSettingsIntent(int version) {
        if( !checkNetwork() ) {
            return null;
        }
        
        // Delegates to IntentManager with 3, the version and false as arguments.
        return IntentManager.createUpdateIntent(getContext(),
                3, version, false);
    }
    
    /**
     * 检查网络可用性
     */
    private final boolean checkNetwork() {
        
        // 需要每次都更新
        NetworkStateUtils.updateNetworkStateQuick(getContext());
        
        // The state is refreshed on every call. Any networkType of 0 or below counts as offline
        // and shows a toast, so callers need not show their own.
        if( Global.networkType <= 0 ) {
            ToastUtil.showTextRes(getContext(), R.string.str_network_unavailable, Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }
    
    /**
     * SDCard 检查
     */
    private final boolean checkSdcard() {
        // The availability flag is refreshed first. A missing card and a missing storage
        // permission both fail with the same toast.
        SysInfo.checkSdcard(getContext());
        if ( !Global.sdcardAvailable || !PermissionUtils.checkStoragePermission()) {
            ToastUtil.showTextRes(getContext(), R.string.sdcard_removed, Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }
}
