package com.baidu.input.ime.searchservice.card.module;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.Arguments;
import com.baidu.Callback2;
import com.hwangjr.rxbus.RxBus;
import com.baidu.ServiceLocator2;
import com.baidu.input.R;
import com.baidu.input.cocomodule.browser.BrowseParam;
import com.baidu.input.cocomodule.share.IShare;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.emotion.util.AvoidDoubleClickUtil;
import com.baidu.input.ime.ocr.DocPreviewActivity;
import com.baidu.input.ime.pubevent.ShowSegClipboardEvent;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.mpermissions.PermissionManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.network.task.AbsReqTask;
import com.baidu.input.network.task.DownloadTask;
import com.baidu.input.network.task.DownloadTaskWrapper;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.search.CSrc;

public class AppTools extends BaseNativeModule {
    /**
     * Passed unchanged as the third argument of IShare.share by shareImg, and shared by every
     * call.
     */
    private int[] shareTypes = {1, 3, 6};

    public AppTools(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "AppTools";
    }

    /**
     * Both arguments are optional; missing ones stay "", so a call with no arguments reaches
     * openInBrowser with an empty url and does nothing, while ["u"] opens u with keyword "".
     */
    public void openUrl(Callback2<Arguments> callback2) {
        String url = "";
        String keyword = "";
        if (callback2.getArgs().length > 0) {
            url = Arguments.asString(callback2.getArgs()[0]);
            if (callback2.getArgs().length > 1) {
                keyword = Arguments.asString(callback2.getArgs()[1]);
            }
        }
        openInBrowser(url, keyword);
    }

    /**
     * TextUtils.isEmpty covers both null and "", so neither starts anything; otherwise the page
     * opens in the app's browser, tagged with the app name, the SDK_CARD subdivision source and
     * the AUTO input type.
     */
    private void openInBrowser(String url, String keyword) {
        if (!TextUtils.isEmpty(url)) {
            BrowseParam.Builder builder = new BrowseParam.Builder(0);
            builder.setUrl(url).setKeyword(keyword).setName(Global.appName)
                    .setAndInput(true)
                    .setSubdivisionSource(CSrc.SubdivisionSource.SDK_CARD.toString())
                    .setInputType(CSrc.InputType.AUTO.toString());
            IntentManager.startBrowse(context, builder.build());
        }
    }

    /**
     * Arguments are schema, fallback URL and fallback keyword; with ["", "u", "k"] the schema is
     * empty, so the browser opens u with keyword k.
     */
    public void openApp(Callback2<Arguments> callback2) {
        if (callback2 == null || CollectionUtil.isEmpty(callback2.getArgs())) {
            return;
        }
        String schema = Arguments.asString(callback2.getArgs()[0]);
        String artificialDestination = "";
        String jumpUrl = "";
        if (callback2.getArgs().length > 1) {
            artificialDestination = Arguments.asString(callback2.getArgs()[1]);
            if (callback2.getArgs().length > 2) {
                jumpUrl = Arguments.asString(callback2.getArgs()[2]);
            }
        }

        if (!TextUtils.isEmpty(schema)) {
            try {
                // URI_INTENT_SCHEME lets the string carry a full intent (action, data, extras); a
                // malformed string throws URISyntaxException and lands in the fallback below.
                Intent cardInt = Intent.parseUri(schema, Intent.URI_INTENT_SCHEME);
                cardInt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cardInt.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing component and selector means the parsed string cannot name an exact
                // target, so the system resolves the intent only through its action, data and the
                // BROWSABLE category added above.
                cardInt.setComponent(null);
                cardInt.setSelector(null);
                context.startActivity(cardInt);
            } catch (Exception e) {
                openInBrowser(artificialDestination, jumpUrl);
            }
        } else {
            openInBrowser(artificialDestination, jumpUrl);
        }
    }

    /**
     * Without camera permission this only requests it (code 16) and returns, so the caller must
     * invoke it again once the permission is granted; the callback arguments are not read.
     */
    public void openArMaker(Callback2<Arguments> callback2){
        if (!PermissionUtils.checkSelfPermission(android.Manifest.permission.CAMERA)) {
            PermissionManager.getInstance().requestPermission(android.Manifest.permission.CAMERA,
                    16, null, true);
        }else {
            Global.option.setInt(2592, 3);
            Global.imeService.softKeyboardView.switchToKeymap(7);
            Global.imeService.changeCandState(Global.imeService
                    .getStandardCandState());
            Global.keymapPopupView.dismiss();
            // Runs last so the keyboard view refreshes after the keymap and candidate state have
            // both changed.
            Global.imeService.softKeyboardView.update();
        }
    }

    /**
     * Any failure, such as no argument, an unknown package or a package without a launcher
     * activity, is swallowed here, so the caller gets no signal.
     */
    public void openLocalApp(Callback2<Arguments> callback2) {
        try {
            String packName = Arguments.asString(callback2.getArgs()[0]);
            launchLocalApp(packName);
        } catch (Exception e) {
        }
    }

    /**
     * Expects at least three arguments (URL, package name, app name); the toast appears as soon as
     * the task starts, not when the download finishes.
     */
    public void downloadApp(Callback2<Arguments> callback2) {
        String downloadUrl = Arguments.asString(callback2.getArgs()[0]);
        String packageName = Arguments.asString(callback2.getArgs()[1]);
        String appName = Arguments.asString(callback2.getArgs()[2]);
        startDownload(downloadUrl, packageName, appName);
        String prompt_prefix = context.getResources().getString(R.string.start_download_prefix);
        String prompt_suffix = context.getResources().getString(R.string.start_download_suffix);
        ToastUtil.showText(context, prompt_prefix + appName + prompt_suffix, Toast.LENGTH_LONG);
    }

    private void startDownload(final String downLoadUrl, final String packageName, final String appName) {
        // The APK is named after the package, so package name foo.bar gives
        // <sdcard>/.download/foo.bar.apk, and a repeat download of the same package targets the
        // same file.
        String fileName = FilesManager.getInstance().getSdcardPath("/.download/");
        fileName += packageName + ".apk";

        DownloadTask.DownloadParam downloadParam = new DownloadTask.DownloadParam(downLoadUrl, fileName);
        downloadParam.verifyChecksum = true;
        downloadParam.downloadToTemp = true;
        downloadParam.title = appName;

        DownloadTaskWrapper downloadTask = new DownloadTaskWrapper(context,
                downloadParam,
                (byte) 2,
                new AbsReqTask.TaskListener() {
                    @Override
                    public void onTaskStateChanged(AbsReqTask task, int state) {
                    }
                });
        downloadTask.setDescriptionVisible(true);
        downloadTask.start();
    }

    /**
     * 启动指定包名的APP
     */
    private void launchLocalApp(String packageName) throws PackageManager.NameNotFoundException {
        // An uninstalled package throws NameNotFoundException, which propagates to openLocalApp.
        PackageInfo localPackageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        if (localPackageInfo == null) {
            return;
        }

        Intent localIntent = new Intent(Intent.ACTION_MAIN, null);
        localIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        localIntent.setPackage(localPackageInfo.packageName);

        // Takes the first launcher activity of the package; an empty result makes next() throw
        // NoSuchElementException, which openLocalApp also catches.
        ResolveInfo app = context.getPackageManager().queryIntentActivities(localIntent, 0).iterator().next();
        if (app == null) {
            return;
        }

        String activityPackageName = app.activityInfo.packageName;
        String className = app.activityInfo.name;

        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK is required because the module context may not be an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName componentName = new ComponentName(activityPackageName, className);
        i.setComponent(componentName);
        context.startActivity(i);
    }

    public void addSegDialog(Callback2<Arguments> callback2) {
        if (callback2 == null || CollectionUtil.isEmpty(callback2.getArgs())) {
            return;
        }
        // Drops repeated taps within the utility's interval so one gesture posts only one event.
        if(AvoidDoubleClickUtil.isDoubleClick()){
            return;
        }
        String content = Arguments.asString(callback2.getArgs()[0]);
        // The event goes out on the RxBus, and whichever subscriber handles ShowSegClipboardEvent
        // receives the content; this method does not wait for it.
        RxBus.get().post(new ShowSegClipboardEvent(content));
    }

    public void shareImg(Callback2<Arguments> callback2){
        if (callback2 == null || CollectionUtil.isEmpty(callback2.getArgs())) {
            return;
        }
        String filePath = Arguments.asString(callback2.getArgs()[0]).replace("file://","");
        IShare.ShareCompleteListener shareCompleteListener = new IShare.ShareCompleteListener() {

            @Override
            public void onShareComplete(String type) {

            }
        };
        // The share implementation is looked up from ServiceLocator2 on each call rather than kept
        // in a field.
        ServiceLocator2.get(IShare.class)
                .share(filePath, 2, shareTypes, shareCompleteListener);
    }
    public void openDoc(Callback2<Arguments> callback2){
        try {
            if (callback2 == null || CollectionUtil.isEmpty(callback2.getArgs())) {
                return;
            }

            // Same prefix stripping as shareImg; any failure, including starting the preview
            // activity, is only logged.
            String filePath = Arguments.asString(callback2.getArgs()[0]).replace("file://","");
            Intent intent = new Intent();
            intent.setClass(context, DocPreviewActivity.class);
            intent.putExtra("preview_file_path", filePath);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareFile(Callback2<Arguments> callback2){
        if (callback2 == null || CollectionUtil.isEmpty(callback2.getArgs())) {
            return;
        }
        String filePath = Arguments.asString(callback2.getArgs()[0]).replace("file://","");
        // Goes through the common Sharer singleton with the application context instead of the
        // module context, using type 6 and no third argument.
        com.baidu.input.common.share.Sharer.getInstance(Global.getAppContext()).shareFile(6, filePath, null);
    }
}
