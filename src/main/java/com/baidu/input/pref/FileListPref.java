/*
 * Lists the files of one type from a data directory as a list preference and installs the one the
 * user picks. onClick reads the digit at the end of the key as the mode, and only mode 4 is
 * handled: it lists "skink/" files of type 3 with the "keycode" prefix. Display names serve as
 * both entries and values, and the real file names are kept in a parallel array. After a positive
 * close, doSelf either resets to the default at once or shows a progress dialog and posts run. run
 * loads the file as a hardkey map, writes it to the keycode path on success and reports a failure
 * in an alert.
 */
package com.baidu.input.pref;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Window;

import com.baidu.input.R;
import com.baidu.input.ime.hardkey.HardkeyManager;
import com.baidu.input.ime.params.KeymapLoaderWrapper;
import com.baidu.input.ime.params.util.SkinPathUtil;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;

import java.io.File;
import java.util.ArrayList;

public final class FileListPref extends CustListPref implements Runnable {
    private String baseDir;
    private String subDir;
    private byte mode;
    private byte fileType;
    private ProgressDialog progressDialog;
    /**
     * Real file names, at the same indexes as displayNames; index 0 holds the default label in
     * both arrays.
     */
    private CharSequence[] fileNames;
    private CharSequence[] displayNames;
    private String prefix;

    public FileListPref(Context ctx, AttributeSet as) {
        super(ctx, as);
        defaultValue = getContext().getString(R.string.label_def);
        if (!Global.fileListEnabled) {
            setEnabled(false);
        }
        // Makes CustListPref call doSelf after a positive close.
        runSelfOnClose = true;
        fileType = (byte) 0;
        prefix = null;
    }

    @Override
    public final void run() {
        boolean done = true;
        // never filled, so the ins[2] branch below is not taken
        String[] ins = new String[5];
        String newTheme = getValue();
        String path = null;
        // Starts at 1 to skip the default label, which doSelf handles without calling run.
        for (int c = 1; c < displayNames.length; c++) {
            path = displayNames[c].toString();
            if (newTheme.equals(path)) {
                path = fileNames[c].toString();
                break;
            }
        }
        String file = baseDir + path;
        byte[] buf = FileSys.readFile(file, false);
        boolean state;
        switch (fileType) {
            case 3:
                HardkeyManager.setContext(getContext());
                HardkeyManager manager = new HardkeyManager();
                manager.load(buf, true);
                // state is true when the map failed to load. The buffer is written to the keycode
                // path and bit 1 set only when it loaded.
                state = !manager.isLoaded();
                manager.clean();
                if (!state) {
                    FileSys.writeFile(FilesManager.getInstance().getFilePath("keycode"), buf);
                    Global.themeState |= 1;
                }
                break;
            default:
                state = false;
                break;
        }
        // The dialog is dismissed only while its window is still attached, and the reference is
        // dropped either way.
        if (progressDialog != null) {
            Window wd = progressDialog.getWindow();
            if (wd != null && wd.getWindowManager() != null) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
        StringBuilder msg;
        // A successful load shows nothing; a failure shows the file path followed by
        // StrGroup.infoNames[50].
        if (state) {
            msg = new StringBuilder();
            msg.append(file);
            msg.append(StrGroup.infoNames[50]);
        } else if (ins != null && ins[2] != null) {
            msg = new StringBuilder(ins[2]);
        } else {
            done = false;
            msg = null;
        }
        if (!done) {
            return;
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setTitle(StrGroup.infoNames[42]);
        dialogBuilder.setMessage(msg.toString());
        dialogBuilder.setNegativeButton(R.string.bt_confirm, null);
        Global.prefDialog = dialogBuilder.create();
        Global.prefDialog.show();
    }

    @Override
    protected final void onClick() {
        int i = 0;
        String key = getKey();
        // The last key character read as a digit: a key ending in '4' gives mode 4 and a null key
        // gives 0. Any mode other than 4 returns without opening the dialog.
        this.mode = key == null ? (byte) 0 : (byte) (key.charAt(key.length() - 1) - 48);
        switch (this.mode) {
            case 4:
                this.subDir = "skink/";
                this.fileType = 3;
                this.prefix = "keycode";
                break;
            default:
                return;
        }
        this.baseDir = FilesManager.getInstance().getDirPath(this.subDir);
        ArrayList<String> array = new ArrayList();
        ArrayList<String> pathArrray = new ArrayList();
        array.add(this.defaultValue);
        pathArrray.add(this.defaultValue);
        File f = new File(this.baseDir);
        String[] fs = f.list();
        if (fs != null) {
            int cnt = fs.length;
            int eLen = 0;
            // eLen is the length of SkinPathUtil.exts[fileType], and pXLen covers the prefix plus
            // one separator character.
            if (fileType > 0) {
                eLen = SkinPathUtil.exts[fileType].length();
            }
            int pXLen = 0;
            if (this.prefix != null) {
                pXLen = this.prefix.length() + 1;
            }
            int c = 0;
            while (c < cnt) {
                // Only names whose suffix index equals fileType are kept. The display name drops
                // the first pXLen characters and the last eLen, so keycode_abc plus the extension
                // shows as abc; each kept name must be at least pXLen + eLen long.
                if (fileType <= 0 || StrGroup.findSuffixIndex(fs[c]) == fileType) {
                    array.add(fs[c].substring(pXLen, fs[c].length() - eLen));
                    pathArrray.add(fs[c]);
                }
                c++;
            }
            cnt = array.size();
            this.displayNames = new CharSequence[cnt];
            for (int m = 0; m < cnt; m++) {
                this.displayNames[m] = (CharSequence) array.get(m);
            }
            setEntries(this.displayNames);
            // Values equal display names, so getValue returns a display name and run maps it back
            // through fileNames.
            setEntryValues(this.displayNames);
            this.fileNames = new String[cnt];
            while (i < cnt) {
                this.fileNames[i] = pathArrray.get(i);
                i++;
            }
            // The dialog opens only when the directory can be listed; a null list leaves the click
            // without effect.
            super.onClick();
        }
    }

    @Override
    protected final void doSelf() {
        // Choosing the default label clears the port/ and land/ files, resets the keymaps and sets
        // themeState bit 2, with no progress dialog.
        if (getContext().getString(R.string.label_def).equals(getEntry())) {
            FileSys.clearDir(false, "port/");
            FileSys.clearDir(false, "land/");
            KeymapLoaderWrapper.resetAll();
            Global.themeState |= 2;
            return;
        }
        // Mode 4 uses waiting message 17 and any other mode uses 49. The mode is always 4 here,
        // because other modes never open the list.
        String info = StrGroup.getInfoWithWaiting(this.mode == (byte) 4 ? (byte) 17 : (byte) 49);
        this.progressDialog = new ProgressDialog(getContext());
        this.progressDialog.setTitle(StrGroup.infoNames[42]);
        this.progressDialog.setMessage(info);
        this.progressDialog.setCancelable(false);
        Global.prefDialog = this.progressDialog;
        Global.prefDialog.show();
        // run is posted 511 ms later on this thread's looper, after the progress dialog is shown.
        new Handler().postDelayed(this, 511);
    }
}
