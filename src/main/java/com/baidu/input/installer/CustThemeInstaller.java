/*
 * Handles the dialog for a custom theme at uri: in state 37 the positive button starts a
 * ThemeInstallRunner under a progress dialog, and onRunnerResult then moves the state to 38 so the
 * next run() marks the theme state and finishes. When the default theme is current, the uri file
 * is copied to the custtb path and installed directly. Otherwise the default theme is installed
 * first and CustThemeHandler.installCustomTheme applies the uri once the runner reports. isChecked
 * follows a checkbox and is passed to syncEdition91Status: true after the positive button, false
 * on close or cancel.
 */
package com.baidu.input.installer;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CompoundButton;

import com.baidu.input.R;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.runner.ThemeInstallRunner;
import com.baidu.input.theme.CustThemeHandler;
import com.baidu.input.theme.ThemeInfo;

public class CustThemeInstaller extends AbsInstaller implements CompoundButton.OnCheckedChangeListener {
    
    private String uri;
    private boolean isChecked;
    private boolean usingCustomFile;
    private int resultCode;
    
    protected CustThemeInstaller(Context context, String uri) {
        super(context);
        this.uri = uri;
    }
    
    @Override
    protected boolean onButtonClick(int which) {
        boolean shouldDismiss = true;
        if (which == DialogInterface.BUTTON_POSITIVE && state == 37) {
            installCustomTheme();
            CustThemeHandler.syncEdition91Status(context, true, isChecked);
            shouldDismiss = false;
        }
        return shouldDismiss;
    }
    
    @Override
    protected void onDialogClose(DialogInterface dialog, int witch) {
        CustThemeHandler.syncEdition91Status(context, false, isChecked);
        super.onDialogClose(dialog, witch);
    }
    
    @Override
    protected void onDialogCancel(DialogInterface dialog, int witch) {
        CustThemeHandler.syncEdition91Status(context, false, isChecked);
        super.onDialogCancel(dialog, witch);
    }
    
    private void installCustomTheme() {
        buildProgress((byte) 51, StrGroup.getInfoWithWaiting((byte) 21));
        // The flag set in each branch tells onRunnerResult whether the uri still has to be applied
        // after the runner finishes.
        if (CustThemeHandler.isDefaultTheme(context)) {
            usingCustomFile = true;
            // The uri is read as a file path, and its bytes are written to the custtb file, which
            // the type 1 ThemeInfo then names as its thumbPath.
            byte[] cust = FileSys.readFile(uri, false);
            FileSys.writeFile(FilesManager.getInstance().getFilePath("custtb"), 
                                cust);
            ThemeInfo themeInfo = new ThemeInfo((byte) 1);
            themeInfo.thumbPath = FilesManager.getInstance().getFilePath("custtb");
            themeInfo.downloadState = 0;
            ThemeInstallRunner themeInstallRunner = new ThemeInstallRunner(this, themeInfo, context); 
            themeInstallRunner.start();
        } else {
            usingCustomFile = false;
            ThemeInfo themeInfo = new ThemeInfo((byte) 3);
            themeInfo.name = context.getString(R.string.label_def);
            themeInfo.path = context.getString(R.string.label_def);
            themeInfo.downloadState = 0;
            ThemeInstallRunner themeInstallRunner = new ThemeInstallRunner(this, themeInfo, context);
            themeInstallRunner.start();
        }
    }
    
    @Override
    protected void onRunnerResult(int procedureIndex, int returnCode) {
        // Only the second branch of installCustomTheme needs this step: the runner has installed
        // the default theme, and the custom theme from uri is applied after it.
        if (!usingCustomFile) {
            CustThemeHandler.installCustomTheme(uri, context);
        }
        state = 38;
        resultCode = returnCode;
    }
    
    @Override
    public void run() {
        if (running) {
            if (state == 38) {
                if (resultCode != 0) {
                }
                // ORing keeps the other bits of themeState: 0 becomes 2, 1 becomes 3, and 2 stays
                // 2.
                Global.themeState |= 2;
                Global.flagK = true;
                finish();
            } else {
                super.run();
            }
        }
    }
    
    @Override
    protected void finish() {
        super.finish();
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        isChecked = checked;
    }
}
