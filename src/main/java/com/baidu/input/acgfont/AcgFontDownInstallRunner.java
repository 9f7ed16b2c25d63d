/*
 * Downloads one font zip to a temp file, renames it into place and installs it, reporting progress
 * to an IAcgFontListener. run resolves the target directory and temp path, skips straight to
 * completion when the final file already exists, and otherwise starts a resumable download.
 * Success in toUI renames the temp file, unzips the default font, installs and unregisters from
 * AcgFontDownInstallManager; failure deletes the temp file and retries, up to six attempts. UI
 * work such as the progress dialog, the error toast and marking the adapter's current font goes
 * through a main-looper handler.
 */
package com.baidu.input.acgfont;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.baidu.ActionLogger;
import com.baidu.input.ImeAcgFontActivity;
import com.baidu.input.R;
import com.baidu.input.common.network.ProgressListener;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.ISubscription;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.retrofit.Downloader;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.Option;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.pub.SysInfo;
import com.baidu.input.theme.ACGDownLoadHelper;

import java.io.File;

public class AcgFontDownInstallRunner extends Thread implements INetListener {

    /**
     * Separator between the final file path and the URL hash in temp file names; tempSplitRegex is
     * the same text escaped for String.split.
     */
    private static String tempSuffix = ".temp.";
    private static String tempSplitRegex = "\\.temp\\.";
    protected IAcgFontListener listener;
    private ProgressDialog progressDialog;
    protected String fontKey;
    protected String downloadUrl;
    protected String savedFilePath;
    protected String path;
    protected String fontDir;
    protected String parentDir;
    protected int progress;
    protected Downloader downloader;
    private BaseAdapter adapter;
    private Context mContext;
    private AcgFontButton button;
    private boolean installing = false;
    /**
     * Counts download attempts; startDownload gives up once it exceeds 5.
     */
    private byte retryCount;
    private AcgFontInfo fontInfo;
    private ISubscription downloadSubscription;
    /**
     * Runs on the main thread, and every message first dismisses any progress dialog. 0 marks this
     * font current and refreshes the list, 1 shows the install error toast, 2 shows the progress
     * dialog.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(final Message msg) {
            dismissProgress();
            switch(msg.what) {
            case 0:
                ((AcgFontAdapter)adapter).setCurrentFontToken(fontKey);
                adapter.notifyDataSetChanged();
                break;
            case 1:
                Toast.makeText(mContext, R.string.acgfont_install_err, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                showProgress();
                break;
            default:
                break;
            }
        }
    };

    public AcgFontDownInstallRunner(AcgFontInfo fontInfo, IAcgFontListener listener,
                                    AcgFontButton button, Context context, BaseAdapter adapter) {
        setDownloadInfo(fontInfo.fontKey, fontInfo.downloadUrl, fontInfo.filePath);

        this.mContext = context;
        this.adapter = adapter;
        this.fontInfo = fontInfo;
        this.listener = listener;
        this.retryCount = 0;
        this.button = button;
    }

    private void setDownloadInfo(String fontKey, String url, String filePath) {
        this.fontKey = fontKey;
        this.downloadUrl = url;
        this.savedFilePath = filePath;
        if (savedFilePath != null) {
            // Keeps the path up to and including the last slash, e.g. /x/fonts/acgfont.zip gives
            // /x/fonts/.
            this.parentDir = savedFilePath.substring(0, savedFilePath.lastIndexOf("/") + 1);
        }
    }

    public void setListener(IAcgFontListener listener) {
        this.listener = listener;
    }

    /**
     * 断开当前对listener的引用
     */
    public void unregisterListener() {
        this.listener = null;
    }

    public void cancelSubscription() {
        if (downloadSubscription != null) {
            downloadSubscription.unsubscribe();
            downloadSubscription = null;
        }
    }

    @Override
    public void run() {
        // An entry with a file path downloads next to it; otherwise fonts go under .font/, and a
        // storage permission error ends the run without any callback.
        if (parentDir != null) {
            fontDir = parentDir;
        } else {
            try {
                fontDir = FilesManager.getInstance().getDirPath(".font/");
            } catch (StoragePermissionException e) {
                return;
            }
        }
        final File dir = new File(fontDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // path must be set before needsDownload and startDownload, which both do nothing when it
        // is null.
        path = getTempFilePath();
        if(needsDownload()) {
            startDownload();
        }
    }

    /**
     * The temp name is the final path plus ".temp." plus the MD5 of the URL, so a resumed download
     * only reuses data fetched from the same URL; e.g. fonts/a.zip becomes fonts/a.zip.temp.<md5>.
     */
    private String getTempFilePath() {
        String key = "";
        if (downloadUrl != null) {
            final char[] ch = SysInfo.md5(downloadUrl);
            key = new String(ch);
        }
        String tempPath = null;
        if (savedFilePath != null) {
            tempPath =  savedFilePath + tempSuffix + key;
        } else {
            try {
                tempPath = FilesManager.getInstance().getDirPath(".font/")
                        + fontKey + ".zip"
                        + tempSuffix + key;
            } catch (StoragePermissionException e) {
            }
        }
        return tempPath;
    }

    //检查字体资源库有无该字体，有直接返回否则需要下载
    private boolean needsDownload() {
        boolean needsDownload = false;
        if (path != null) {
            // Splitting on the temp marker recovers the final file path; if that file already
            // exists the font is reported complete at 100 without downloading.
            String[] times = path.split(tempSplitRegex);
            final File file = new File(times[0]);
            if(!file.exists()) {
                needsDownload = true;
            } else {
                progress = 100;
                if (listener != null) {
                    listener.onProcessChanged(ErrorType.NO_ERROR, progress, fontKey);
                }
                if (button != null) {
                    button.setState(5);
                }
                unregisterFromManager();
            }
        }
        return needsDownload;
    }

    private void unregisterFromManager() {
        //load节点
        if (Global.isCompactLayout()) {
            ActionLogger.getInstance().record(412);
        }
        AcgFontDownInstallManager.getInstance().detachRunnerListener(fontKey);
        AcgFontDownInstallManager.getInstance().removeRunner(fontKey);
    }

    private void startDownload() {
        if (path != null) {
            // retryCount starts at 0 and rises before each attempt, so attempts run with counts 1
            // to 6 and the seventh call reports DOWNLOAD_ERROR instead.
            if (retryCount > 5) {
                if (this.listener != null && fontKey != null) {
                    this.listener.onProcessChanged(ErrorType.DOWNLOAD_ERROR, progress, fontKey);
                }
                this.unregisterFromManager();
            } else {
                retryCount += 1;
                downloader = new Downloader.Builder()
                                    .setSupportResume(true)
                                    .setUrl(downloadUrl)
                                    .setTargetFile(new File(path))
                                    .setProgressListener(new ProgressListener() {
                                        @Override public void onProgress(final long bytesRead
                                               , final long contentLength, final boolean done) {
                                            if (downloadSubscription != null
                                                    && !downloadSubscription.isUnsubscribed()  &&
                                                    contentLength != 0) {
                                                // Progress is capped at 99 while bytes arrive, so
                                                // only toUI's completion reports 100; e.g. 500 of
                                                // 1000 bytes gives 50 and 1000 of 1000 gives 99. A
                                                // zero content length or a cancelled subscription
                                                // reports nothing.
                                                progress = clampProgress((int)(100 * bytesRead / contentLength));
                                                if (listener != null && fontKey != null) {
                                                    listener.onProcessChanged(ErrorType.NO_ERROR, progress, fontKey);
                                                }
                                            }
                                        }
                                    })
                                    .build();
                // Both failure paths send a single "-1" argument, which toUI treats as a retry;
                // success sends "true" and the temp path.
                downloadSubscription = downloader.subscribe(new Callback<Downloader.Result>() {
                    @Override
                    public void onFail(int code, String error) {
                        toUI(0, new String[]{"-1"});
                    }

                    @Override
                    public void onSuc(Downloader.Result result) {
                        if (result.isSuccess()) {
                            toUI(0, new String[]{"true", path});
                        } else {
                            toUI(0, new String[]{"-1"});
                        }
                    }
                });
            }
        }
    }

    public void showProgress() {
        // mContext must be an ImeAcgFontActivity. The dialog is shown only while that activity is
        // showing and its window is active; otherwise the field is cleared so dismissProgress has
        // nothing to close.
        final ImeAcgFontActivity context = (ImeAcgFontActivity) this.mContext;
        if (context != null && context.isShowing()) {
            Window window = ((ImeAcgFontActivity)(mContext)).getWindow();
            if (window != null && window.isActive()) {
                progressDialog = new ProgressDialog(this.mContext);
                progressDialog.setTitle(StrGroup.infoNames[42]);
                progressDialog.setMessage(StrGroup.getInfoWithWaiting((byte) 49));
                progressDialog.setCancelable(false);
                progressDialog.show();
            } else {
                progressDialog = null;
            }
        } else {
            progressDialog = null;
        }
    }

    private void install() {
        installing = true;
        // Asks the main thread to show the progress dialog while installation runs here; the later
        // result message 0 or 1 dismisses it.
        this.mHandler.sendEmptyMessage(2);

        // The default font uses its own installer; other fonts install by key and display name. A
        // null result counts as failure.
        if ((fontKey.equals("acgfont")
                ? AcgfontUtils.installDefaultFont(mContext)
                : AcgfontUtils.installFont(mContext, fontInfo.fontKey, fontInfo.displayName)) != null) {
            if (Global.option == null) {
                Global.option = Option.getInstance();
            }
            // On success flag 2811 is set and a font change is announced before the list marks
            // this font current.
            Global.option.setFlag(2811, true);
            AcgfontUtils.notifyFontChanged();
            this.mHandler.sendEmptyMessage(0);
        } else {
            this.mHandler.sendEmptyMessage(1);
        }

        //install节点
        if (Global.isCompactLayout()) {
            ActionLogger.getInstance().record(414);
        } else {
            ActionLogger.getInstance().record(452);
        }
    }

    public void dismissProgress() {
        try {
            // Any exception while dismissing is swallowed, and the field is cleared only after a
            // successful dismiss.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (final Exception e) {
        }
    }

    @Override
    public void toUI(int which, String[] args) {
        // Two or more arguments mean success; a single argument means failure.
        if(args != null && args.length > 1) {
            if (args[0].equals("true")) {
                final String path = args[1];
                final File file = new File(path);
                final String[] times = path.split(tempSplitRegex);
                final String oldFile = times[0];
                // Renaming drops the temp suffix so the file lands at its final path, where
                // needsDownload will find it next time.
                file.renameTo(new File(oldFile));
                progress = 100;
                if (listener != null) {
                    listener.onProcessChanged(ErrorType.NO_ERROR, progress, fontKey);
                }
                if ("acgfont".equals(fontKey)) {
                    ACGDownLoadHelper.unzip(oldFile);
                }
                //开启安装/生效
                install();
                unregisterFromManager();
            }
        } else {
            if (args != null && args.length > 0) {
                try {
                    if ("-1".equals(args[0])) {
                        // The partial temp file is deleted before retrying, so the next attempt
                        // starts from zero despite resume support.
                        deleteTempFile();
                        startDownload();
                    }
                } catch (final Exception e) {
                }
            }
        }
    }

    private void deleteTempFile() {
        if (getTempFilePath() != null) {
            final File file = new File(getTempFilePath());
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private int clampProgress(int progress) {
        // Maps 100 to 99 and leaves every other value as is.
        return progress == 100 ? progress - 1 : progress;
    }

    /**
     * DOWNLOAD_ERROR is sent only after the retries are used up.
     */
    public enum ErrorType {
        NO_ERROR,
        DOWNLOAD_ERROR,
    }

}
