/*
 * Asks the user to confirm a reset of personal files, then runs a ResetRunner and, once it reports
 * back, closes the installer and clears cached state. The constructor shows the yes/no dialog,
 * onButtonClick starts the runner, and onRunnerResult runs after the runner finishes.
 */
package com.baidu.input.installer;

import android.content.Context;

import com.baidu.input.R;
import com.baidu.input.pref.NetCikuSharedPreference;
import com.baidu.input.pub.ContactHelper;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.runner.ResetRunner;

/**
 * 重置个人化文件
 */
public class ResetInstaller extends AbsInstaller {

    private int resetType;

    /**
     * 构建实例
     *
     * @param context
     */
    public ResetInstaller(Context context, byte rstType, String version) {
        super(context);
        this.context = context;
        this.resetType = rstType;
        // The dialog title comes from StrGroup.infoNames at an offset from resetType; for example,
        // resetType 1 reads index 53.
        showAlertDialog(version, StrGroup.infoNames[resetType + 53 - 1],

                null, R.string.bt_yes, R.string.bt_no, 0);
    }

    @Override
    protected void onRunnerResult(int resultCode, int quitMsg) {
        setResultFlag(false);
        finish();
        // Resets the network lexicon preferences and clears the loaded flag on ContactHelper.
        NetCikuSharedPreference.reset();
        ContactHelper.loaded = false;
    }

    @Override
    protected boolean onButtonClick(int keyCode) {

        prepareRun();
        ttsSpeaked = false;
        //清除保存的个人化文件
        buildProgress(texts[40], StrGroup.infoNames[27]);
        ResetRunner runner = new ResetRunner(this, context, resetType);
        runner.start();

        return false;
    }
}
