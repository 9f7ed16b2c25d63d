/*
 * Installs and applies a skin package that is either downloaded from an http or https address or
 * read from a local path. run works as a state machine on the handler. The constructor or the
 * download callback sets state and posts this. State 40 runs excute, which copies the package into
 * the skins directory and then asks for confirmation or applies it directly. State 37 applies the
 * package through ThemeInstallRunner. onRunnerResult records the code and sets state 38, which run
 * hands to onInstallResult. Other states go to AbsInstaller.run, and clean deletes a download that
 * did not complete.
 */
package com.baidu.input.installer;

import android.Manifest;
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
import com.baidu.input.mpermissions.PermissionManager;
import com.baidu.input.mpermissions.PermissionUtils;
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
 * 安装皮肤
 *
 */
public class SkinInstaller extends AbsInstaller {
    /**
     * Source address; its scheme decides between downloading and installing a local file.
     */
    private String uri;
    /**
     * Display name and base name of the downloaded file; excute may replace it with the name read
     * from the package.
     */
    private String name;
    /**
     * When true, a successful apply opens ImeAppMainActivity.
     */
    private boolean launchAppAfterApply;
    /**
     * When true, missing storage permission is requested instead of proceeding, and the user must
     * confirm before the skin is applied.
     */
    private boolean needConfirm;

    /**
     * Current package file; after excute copies it, it points at the copy in the skins directory.
     */
    private String path;
    /**
     * Code from the runner; 1 means the skin was applied.
     */
    private int resultCode;
    /**
     * Kept so onInstallResult can read the error bits after a failure.
     */
    private ThemeInstallRunner themeRunner;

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
     * @param needConfirm
     *            boolean
     */
    public SkinInstaller(Context context, String uri, String name,
            boolean launchAppAfterApply, boolean needConfirm) {
        super(context);
        this.uri = uri;
        this.name = name;
        this.launchAppAfterApply = launchAppAfterApply;
        this.needConfirm = needConfirm;
        SysInfo.update(context);
        // With needConfirm set and no storage permission, permission is requested and the
        // installer ends without installing.
        if (needConfirm && !PermissionUtils.checkStoragePermission()) {
            PermissionManager.getInstance().requestPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    2,
                    null);
            finish();
        } else if (Global.sdcardReady && PermissionUtils.checkStoragePermission()) {
            // A parse failure leaves key null, which sends the uri down the local branch.
            String key = null;
            try {
                key = URI.create(uri).getScheme();
            } catch(Exception e) {
            }
            // The comparison ignores case and accepts both "http" and "https".
            if (key != null && (key.equalsIgnoreCase("http") || key.equalsIgnoreCase("https"))) { // 需要下载
                String dir;
                try {
                    dir = FilesManager.getInstance()
                        .getSdcardPath("skins/");
                } catch (StoragePermissionException e) {
                    return;
                }
                // Rejects names that resolve outside the skins directory; for example, a name
                // starting with ../ makes the canonical target leave dir, so the installer ends.
                String target = dir + name + SkinPathUtil.exts[1];
                if (!isInside(dir, target)) {
                    finish();
                    return;
                }
                path = target;
                File file = new File(path);
                // An existing file leads to a prompt in state 39, where the positive button
                // downloads again through onButtonClick.
                if (file.exists()) {
                    state = 39;
                    buildAlert((byte) 40, context.getString(R.string.noti_already_downloaded), R.string.bt_download, R.string.bt_cancel, 0);
                } else {
                    startDownload();
                }
            } else { // 安装本地皮肤
                // Hands toLocalPath the text from the first slash onward; for example, file:/x/a.y
                // becomes /x/a.y.
                path = toLocalPath(uri.substring(uri.indexOf('/')));

                // State 40 plus the posted run makes excute run on the handler.
                state = 40;
                handler.post(this);
            }
        } else {
            ToastUtil.showTextRes(context, R.string.sdcard_removed, Toast.LENGTH_SHORT);
            finish();
        }
    }

    private void startDownload() {
        // downloading is cleared only on a successful result, so clean deletes the target after a
        // failed or abandoned download.
        downloading = true;
        buildProgress((byte) 51, StrGroup.getInfoWithWaiting((byte) 21));
        new Downloader.Builder().setUrl(uri)
                .setTargetFile(new File(path))
                .setProgressListener(new
                                         ProgressListener() {
                    public void onProgress(final long downloaded, final long total, boolean done) {
                        handler.post(new Runnable() {
                            public void run() {
                                // Computed in double so that small ratios are not lost; for
                                // example, 512 of 2048 gives 25, and a negative total gives a
                                // negative value that is clamped to 0.
                                int percentage = (int) (((double) downloaded / total) * 100);
                                percentage = (percentage < 0) ? 0 : percentage;
                                toUI(40, new String[]{String.valueOf(percentage)});
                            }
                        });
                    }

                })
                .build()
                .subscribe(new Callback<Downloader.Result>() {
                    @Override
                    public void onSuc(Downloader.Result t) {
                        // Success moves to state 40 so that the posted run calls excute; failure
                        // uses state 3, which run passes to AbsInstaller.run.
                        if (t.isSuccess()) {
                            state = 40;
                            downloading = false;
                        } else {
                            state = 3;
                        }
                        if (handler != null) {
                            handler.post(SkinInstaller.this);
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        state = 3;
                        if (handler != null) {
                            handler.post(SkinInstaller.this);
                        }
                    }
                });
    }


    /**
     * Apply Theme
     */
    private void applyTheme() {
        // Hides the soft keyboard first when the input service exists.
        if (Global.imeService != null) {
            Global.imeService.hideSoft(true);
        }
        buildProgress((byte) 51, StrGroup.getInfoWithWaiting((byte) 21));
        // ThemeInfo is built with type 4 here, where ThemeInstaller passes 2.
        ThemeInfo info = new ThemeInfo((byte) 4);
        info.path = path;
        themeRunner = new ThemeInstallRunner(this, info, context);
        themeRunner.start();
    }

    // 提示安装结果
    private void onInstallResult() {
        // 1 means success: a toast, an optional launch of the main activity, then finish.
        if (resultCode == 1) {
            ToastUtil.showText(context, context.getString(R.string.skin_applied, name), Toast.LENGTH_SHORT);
            if (launchAppAfterApply) {
                Intent i = new Intent(context, ImeAppMainActivity.class);
                i.putExtra("launcher", false);
                i.putExtra("key", 48424);
                context.startActivity(i);
            }


            finish();
        } else {
            // The error bits choose the message suffix in this order: bit 0x10, then the exact
            // value 8, then bit 0x80, else a generic text. For example, 0x90 takes the 0x10 text.
            int check = themeRunner.getError();
            StringBuilder sb = new StringBuilder();
            sb.append(name);

            if ((check & 0x10) != 0) {
                sb.append(texts[46]);
            } else if  (check == 8) {
                sb.append(StrGroup.infoNames[50]);
            } else if ((check & 0x80) != 0) {
                sb.append(StrGroup.infoNames[94]);
            } else {
                sb.append(texts[47]);
            }

            // Only a confirm button is shown, so the installer stays open until the user dismisses
            // the result.
            buildAlert((byte) 40, sb.toString(), 0,
                    0, R.string.bt_confirm);
        }
    }

    @Override
    public final void run() {

        // Does nothing once running is false, so posts that arrive after the installer stops are
        // dropped.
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
     * Compares canonical paths, so .. segments and symbolic links are resolved. The separator
     * added to base keeps a sibling such as skins2 from matching skins, base itself does not count
     * as inside, and an IOException counts as outside.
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
        // Takes the file name after the last slash; for example, /d/abc.x gives abc.x, which the
        // extension strip turns into abc.
        String tmpPath = path.substring((path.lastIndexOf('/') + 1));
        // Package id read from the file; null when it cannot be read, and then the file's base
        // name is kept.
        String tName = ThemeInfo.readThemeId(path, null);
        if (tmpPath.lastIndexOf('.') >= 0) {
            tmpPath = tmpPath.substring(0, tmpPath.lastIndexOf('.'));
        }
        String fp;
        try {
            fp = FilesManager.getInstance().getSdcardPath("skins/");
        } catch (StoragePermissionException e) {
            return;
        }
        // Uses the package id as the base name only when both derived paths stay inside the skins
        // directory.
        if (tName != null && isInside(fp, fp + tName + tmpExts[1])
                && isInside(fp, fp + tName + tmpExts[6])) {
            tmpPath = tName;
        }
        String fnTmp;
        String imageTmp;
        // fnTmp is where the package is copied, and imageTmp is handed to readThemeName.
        fnTmp = fp + tmpPath + tmpExts[1];
        imageTmp = fp + tmpPath + tmpExts[6];
        String themeName = ThemeInfo.readThemeName(
                path, imageTmp);
        // Name precedence: the name read from the package, then the name given to the constructor,
        // then the file's base name.
        name = themeName != null ? themeName
                : ((name != null) ? name : tmpPath);
        // Copies into the skins directory only when the target differs from the source; path then
        // points at the copy that applyTheme uses.
        if (!fnTmp.equals(path)) {
            FileSys.writeFile(fnTmp, FileSys.readFile(
                    path, path.startsWith(fp)));
            path = fnTmp;
        }

        setResultFlag(true);
        // With needConfirm set, the prompt waits in state 37; onButtonClick or run then calls
        // applyTheme.
        if (needConfirm) {
            message = texts[4] + "\n" + texts[49];
            state = 37;
            buildAlert((byte) 51, message, R.string.bt_apply,
                    R.string.bt_cancel, 0);
        } else {
            applyTheme();
        }
        // Reloads notifications and removes entries of types 18 and 52 for this package id.
        NotificationArranger.getInstance().load();
        NotificationArranger.getInstance().removeByType(18, 0, tName);
        NotificationArranger.getInstance().removeByType(52, 0, tName);
    }

    @Override
    protected void onRunnerResult(int requestCode, int resultCode) {
        // Stores the code and sets state 38, which run turns into onInstallResult.
        this.resultCode = resultCode;
        state = 38;
    }

    @Override
    public void clean() {
        // Deletes the target file only when a download was started and did not complete.
        if (downloading && path != null) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
        super.clean();
    }

    @Override
    protected boolean onButtonClick(int button) {
        // The positive button downloads again in state 39 or applies in state 37, returning false.
        // Every other button or state returns true.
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
