// Stand-in for the browser kernel SDK (Sailor/Zeus web view); pages are handed on to android.webkit.
package com.baidu.browser.sailor.feature.appswitch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;

// A chooser of the app that opens a link; the browser app it offers is never downloaded.
public class AppSwitchActivity extends Activity {

    private ListView listView;
    private CheckBox alwaysCheckBox;
    private Button confirmButton;
    private Button downloadButton;
    private RadioButton headerRadioButton;
    private ProgressBar progressView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int downloadState;
    private String selectedPackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        alwaysCheckBox = new CheckBox(this);
        confirmButton = new Button(this);
        downloadButton = new Button(this);
        headerRadioButton = new RadioButton(this);
        progressView = new ProgressBar(this);
        setContentView(listView);
    }

    public static ListView getListView(AppSwitchActivity a) {
        return a.listView;
    }

    public static CheckBox getAlwaysCheckBox(AppSwitchActivity a) {
        return a.alwaysCheckBox;
    }

    public static Button getConfirmButton(AppSwitchActivity a) {
        return a.confirmButton;
    }

    public static Button getDownloadButton(AppSwitchActivity a) {
        return a.downloadButton;
    }

    public static RadioButton getHeaderRadioButton(AppSwitchActivity a) {
        return a.headerRadioButton;
    }

    public static ProgressBar getProgressView(AppSwitchActivity a) {
        return a.progressView;
    }

    public static Handler getHandler(AppSwitchActivity a) {
        return a.handler;
    }

    public static Context getAppContext(AppSwitchActivity a) {
        return a.getApplicationContext();
    }

    public static int getDownloadState(AppSwitchActivity a) {
        return a.downloadState;
    }

    public static void setDownloadState(AppSwitchActivity a, int state) {
        a.downloadState = state;
    }

    public static String getSelectedPackage(AppSwitchActivity a) {
        return a.selectedPackage;
    }

    public static void setSelectedPackage(AppSwitchActivity a, String pkg) {
        a.selectedPackage = pkg;
    }

    public static Intent getTargetIntent(AppSwitchActivity a) {
        return a.getIntent();
    }

    public static boolean isPackageInstalled(AppSwitchActivity a, String pkg) {
        try {
            a.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isApkDownloaded(AppSwitchActivity a) {
        return false;
    }

    public static void installApk(AppSwitchActivity a) {
    }

    // The state of the confirm step: 0 while nothing is chosen.
    public static int e(AppSwitchActivity a) {
        return a.selectedPackage == null ? 0 : 1;
    }

    public static void f(AppSwitchActivity a) {
        a.finish();
    }

    public void a() {
        finish();
    }

    public void b() {
        finish();
    }

    public void c() {
        finish();
    }

    public void startDownload() {
    }

    public void resumeDownload() {
    }
}
