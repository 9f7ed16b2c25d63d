/*
 * Installs and applies a theme package that is downloaded over http or read from a local path,
 * stored in the theme directory with extension exts[11]. run is a state machine: state 40 runs
 * excute to copy the package and then confirm or apply, state 37 applies through
 * ThemeInstallRunner, and state 38 reports the result from onRunnerResult. A reply to request 10
 * in handleUiMessage sets state 3 or 40. On success it either opens the main activity or raises
 * the global theme-change flags. It does not check storage permission, and only the lowercase http
 * scheme downloads.
 */
package com.baidu.input.installer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.baidu.input.ImeAppMainActivity;
import com.baidu.input.R;
import com.baidu.input.common.network.ProgressListener;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.ime.params.util.SkinPathUtil;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.network.retrofit.Downloader;
import com.baidu.input.noti.NotificationArranger;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.pub.SysInfo;
import com.baidu.input.runner.ThemeInstallRunner;
import com.baidu.input.theme.ThemeInfo;

import java.io.File;
import java.io.IOException;
import java.net.URI;

/**
 * 安装主题
 *
 */
public class ThemeInstaller extends AbsInstaller {
    /**
     * Source address; a scheme of exactly http starts a download.
     */
    private String uri;
    /**
     * Display name and base name of the downloaded file; excute may replace it with the name read
     * from the package.
     */
    private String name;
    private boolean launchAppAfterApply;
    /**
     * When true, the user must confirm in state 37 before the theme is applied.
     */
    private boolean needConfirm;

    /**
     * Current package file; after excute it points at the copy in the theme directory.
     */
    private String path;
    /**
     * Code from the runner, compared with 1 in onInstallResult.
     */
    private int resultCode;

    /**
     * 构建实例
     *
     * @param context
     *            Context
     * @param uri
     *            String
     * @param name
     *            String
     * @param launchAppAfterApply
     *            boolean true-应用后打开主界面
     * @param needConfirm 是否需要提示应用
     */
    public ThemeInstaller(Context context, String uri, String name,
            boolean launchAppAfterApply, boolean needConfirm) {
        super(context);
        this.uri = uri;
        this.name = name;
        this.launchAppAfterApply = launchAppAfterApply;
        this.needConfirm = needConfirm;
        SysInfo.update(context);
        // Without a ready SD card, it shows a toast and finishes.
        if (Global.sdcardReady) {
            String key = null;
            try {
                key = URI.create(uri).getScheme();
            } catch(Exception e) {
            }
            // Only a scheme of exactly http downloads; https, HTTP or a parse failure takes the
            // local branch.
            if (key != null && key.equals("http")) { // 需要下载
                String dir;
                try {
                    dir = FilesManager.getInstance()
                        .getSdcardPath("theme/");
                } catch (StoragePermissionException e) {
                    return;
                }
                String target = dir + name + SkinPathUtil.exts[11];
                // Names that resolve outside the theme directory, such as one starting with ../,
                // end the installer.
                if (!isInside(dir, target)) {
                    finish();
                    return;
                }
                path = target;
                File file = new File(path);
                // An existing file leads to a prompt in state 39, where the positive button
                // downloads again.
                if (file.exists()) {
                    state = 39;
                    buildAlert((byte) 40, context.getString(R.string.noti_already_downloaded), R.string.bt_download, R.string.bt_cancel, 0);
                } else {
                    startDownload();
                }

            } else { // 安装本地主题
                // Hands toLocalPath the text from the first slash onward, and state 40 with the
                // posted run leads to excute.
                path = toLocalPath(uri.substring(uri.indexOf('/')));
                state = 40;
                this.handler.post(this);
            }
        }  else {
            ToastUtil.showTextRes(context, R.string.sdcard_removed, Toast.LENGTH_SHORT);
            finish();
        }
    }

    private void startDownload() {
        downloading = true;
        buildProgress((byte) 51, StrGroup.getInfoWithWaiting((byte) 21));
        Downloader.Builder builder = new Downloader.Builder();

        builder.setUrl(uri);
        builder.setTargetFile(new File(path));
        builder.setProgressListener(new
                ProgressListener() {
            public void onProgress(final long downloaded, final long total, boolean done) {
                handler.post(new Runnable() {
                    public void run() {
                        // Computed in double; for example, 300 of 1200 gives 25, and a negative
                        // total gives a negative value that is clamped to 0.
                        int percentage = (int) (((double) downloaded / total) * 100);
                        percentage = (percentage < 0) ? 0 : percentage;
                        toUI(40, new String[]{String.valueOf(percentage)});
                    }
                });
            }
        });

        builder.build().subscribe(new
            Callback<Downloader.Result>() {
                @Override
                public void onSuc(Downloader.Result t) {
                    // Success moves to state 40 for excute; failure moves to state 3, which run
                    // passes to AbsInstaller.run.
                    if (t.isSuccess()) {
                        state = 40;
                    } else {
                        state = 3;
                    }
                    if (handler != null) {
                        handler.post(ThemeInstaller.this);
                    }
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    state = 3;
                    if (handler != null) {
                        handler.post(ThemeInstaller.this);
                    }
                }
            });
    }

    @Override
    public void run() {
        // Posts that arrive after running is cleared do nothing.
        if (running) {
            if (state == 37) {
                applyTheme();
            } else if (state == 38) {
                onInstallResult();

            } else if (state == 40) {
                excute();
            } else {
                super.run();
            }
        }
    }

    /**
     * Compares canonical paths with a trailing separator on base, so .. segments and links are
     * resolved and a sibling directory sharing the prefix does not match; an IOException counts as
     * outside.
     */
    private static boolean isInside(String base, String file) {
        try {
            String basePath = new File(base).getCanonicalPath() + File.separator;
            return new File(file).getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    private void excute() {
        String[] tmpExts = SkinPathUtil.exts;
        // File name after the last slash, with its extension then stripped; for example, /d/abc.x
        // gives abc.
        String tmpPath = path.substring((path
                .lastIndexOf('/') + 1));
        String tName = ThemeInfo.readThemeId(path, null);
        if (tmpPath.lastIndexOf('.') >= 0) {
            tmpPath = tmpPath.substring(0, tmpPath
                    .lastIndexOf('.'));
        }
        String fp;
        try {
            fp = FilesManager.getInstance().getSdcardPath("theme/");
        } catch (StoragePermissionException e) {
            return;
        }
        // Uses the package id as the base name only when both derived paths stay inside the theme
        // directory.
        if (tName != null && isInside(fp, fp + tName + tmpExts[11])
                && isInside(fp, fp + tName + tmpExts[6])) {
            tmpPath = tName;
        }
        String fnTmp;
        String imageTmp;
        fnTmp = fp + tmpPath + tmpExts[11];
        imageTmp = fp + tmpPath + tmpExts[6];
        String tName1 = ThemeInfo.readThemeName(
                path, imageTmp);
        // Name precedence: the name read from the package, then the constructor's name, then the
        // file's base name.
        name = tName1 != null ? tName1 : (name != null ? name
                : tmpPath);
        // Copies into the theme directory only when the target differs from the source; path then
        // points at the copy.
        if (!fnTmp.equals(path)) {
            FileSys.writeFile(fnTmp, FileSys.readFile(
                    path, path.startsWith(fp)));
            path = fnTmp;
        }

        setResultFlag(true);
        // With needConfirm set, the prompt waits in state 37 for onButtonClick; otherwise the
        // theme is applied at once.
        if (needConfirm) {
            message = texts[4] + "\n" + texts[49];
            state = 37;
            buildAlert((byte) 51, message, R.string.bt_apply,
                    R.string.bt_cancel, 0);
        } else {
            applyTheme();
        }
        NotificationArranger.getInstance().load();
        // Reloads notifications and removes types 19 and 52 for this package id.
        NotificationArranger.getInstance().removeByType(19, 0, tName);
        NotificationArranger.getInstance().removeByType(52, 0, tName);
    }

    private void onInstallResult() {
        // The runner reports 1 on success and 0 on failure.
        if (resultCode != 1) {
            // Failure shows the name followed by a generic text, with only a confirm button.
            buildAlert((byte) 40, name + texts[47], 0, 0, R.string.bt_confirm);
            return;
        }
        // The applied toast is skipped when no name is known.
        if (name != null) {
            ToastUtil.showText(context, context.getString(R.string.theme_applied, name), Toast.LENGTH_SHORT);
        }

        if (launchAppAfterApply) {
            Intent i = new Intent(context, ImeAppMainActivity.class);
            i.putExtra("launcher", false);
            i.putExtra("key", 48424);
            context.startActivity(i);
        } else {
            // When the main activity is not launched, ORs 2 into Global.themeState and sets
            // Global.themeChanged.
            Global.themeState |= 2;
            Global.themeChanged = true;
        }
        finish();
    }

    /**
     * Apply Theme
     */
    private void applyTheme() {
        if (Global.imeService != null) {
            Global.imeService.hideSoft(true);
        }
        buildProgress((byte) 51, StrGroup.getInfoWithWaiting((byte) 21));
        // Type 2 is passed here, where SkinInstaller passes 4; the runner reports back through
        // onRunnerResult.
        ThemeInfo info = new ThemeInfo((byte) 2);
        info.path = path;
        new ThemeInstallRunner(this, info, context).start();
    }

    @Override
    protected void handleUiMessage(int requestCode, String[] response) {
        // A reply to request 10 whose first entry is false moves to state 3; anything else moves
        // to 40, so response must hold at least one entry.
        if (requestCode == 10) {
            if (response[0].equals("false")) {
                state = 3;
            } else {
                state = 40;
            }
        }
    }

    @Override
    protected void onRunnerResult(int requestCode, int resultCode) {
        // Stores the code and sets state 38, which run turns into onInstallResult.
        this.resultCode = resultCode;
        state = 38;
    }

    @Override
    protected boolean onButtonClick(int button) {
        // The positive button downloads again in state 39 or applies in state 37, returning false;
        // every other case returns true.
        if (button == DialogInterface.BUTTON_POSITIVE) {
            if (state == 39) {
                startDownload();
                return false;
            } else if (state == 37) {
                applyTheme();
                return false;
            }
        }
        return true;
    }
}
