/*
 * Runs network requests for the signed-in user from a settings entry. A click needs a login: with
 * no login it opens the account screen, and otherwise it asks for confirmation. Confirming shows a
 * progress dialog and sends a CoreFileClearReq with this object as its listener. toUI receives the
 * replies: it reports network errors, logs out on a 403 rejection, starts a NetWorkCikuReq on type
 * 121 and reads that request's result file on type 0. The two request fields hold whatever is in
 * flight, so releaseRequests can cancel it before a new clear starts.
 */
package com.baidu.input.pref;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;

import com.baidu.aiboard.ImeAccountActivity;
import com.baidu.input.ImeSubConfigActivity;
import com.baidu.input.R;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.AccountUtils;
import com.baidu.input.network.CoreFileClearReq;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.NetWorkCikuReq;
import com.baidu.input.pub.AccountManagerFactory;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.StrGroup;

public final class CleanNetWorkCiKuPref extends AbsCustPref implements INetListener {
    private CoreFileClearReq clearReq;
    private NetWorkCikuReq netWorkCikuReq;
    private String resultPath;

    public CleanNetWorkCiKuPref(Context ctx, AttributeSet as) {
        super(ctx, as);
        clickType = 11;
        showCancel = true;
        // NetWorkCikuReq writes its result to this file; applyResult parses it on success and
        // deletes it on failure.
        resultPath = FilesManager.getInstance().getFilePath("cikuresult.tmp");
    }

    @Override
    protected void handleClick() {
        if (!AccountManagerFactory.getManager().isLogin()) {
            openAccountLogin();
            return;
        }
        buildAlert((byte)20, StrGroup.infoNames[14], R.string.bt_confirm, R.string.bt_cancel, 0);
    }

    /**
     * Cancels both in-flight requests. Only netWorkCikuReq is reset to null, so clearReq keeps its
     * last object until onClick replaces it.
     */
    private void releaseRequests() {
        if (netWorkCikuReq != null) {
            netWorkCikuReq.cancel();
            netWorkCikuReq = null;
        }
        if (clearReq != null) {
            clearReq.cancel();
        }
    }

    /**
     * Assumes the context is an ImeSubConfigActivity. The flag is set on it before the account
     * screen starts, and the result comes back under request code 10.
     */
    private void openAccountLogin() {
        ((ImeSubConfigActivity)context).fromSubPage = true;
        Intent intent = new Intent();
        intent.setClass(context, ImeAccountActivity.class);
        ((ImeSubConfigActivity)context).startActivityForResult(intent, 10);
    }

    @Override
    public void toUI(int type, String[] data) {
        // A missing or empty reply counts as a network error and gets an alert with only a confirm
        // button.
        if (data == null || data.length == 0) {
            buildAlert((byte)20, context.getString(R.string.network_err), 0, 0, R.string.bt_confirm);
            return;
        } else if (data.length >= 2 && "false".equals(data[0]) && String.valueOf(403).equals(data[1])){
            //当token过期或不合法时,重新登录
            closeProgress();
            // Logging out clears the rejected session before the login dialog opens with this
            // entry's title and request code 10.
            AccountManagerFactory.getManager().logout();
            new AccountUtils(getTitle().toString()).showDialog(context, 10);
        } else {
            switch (type) {
                case 0:
                    // Only the exact string "true" in data[0] leads to parsing the result file;
                    // any other value deletes it without an alert.
                    if (data[0].equals("true")) {
                        applyResult(false);
                        break;
                    } else {
                        applyResult(true);
                        break;
                    }
                case 121:
                    // The fetch uses the current account's uid and writes into resultPath; the
                    // field keeps the request so a later confirm or cancel can stop it.
                    final String uid = AccountManagerFactory.getManager().getUid();
                    linkHandler = null;
                    netWorkCikuReq = new NetWorkCikuReq(this, uid, resultPath);
                    netWorkCikuReq.request((byte)0);
                    break;
            }
        }


    }

    private void applyResult(boolean show) {
        if (show) {
            FileSys.delete(resultPath);
            return;
        }
        // parseHeader fills these 12 slots from the file's bytes; only slot 4 is read here.
        int[] check = new int[12];
        NetWorkCikuReq.parseHeader(FileSys.readFile(resultPath, true), check);
        // A value of 1 resets the stored NetCikuSharedPreference time to 0 and shows the first
        // message; any other value shows the second message and leaves the time alone.
        if (1 == check[4]) {
            NetCikuSharedPreference.setTime(0);
            buildAlert((byte)16, StrGroup.infoNames[74], 0, 0, R.string.bt_confirm);
            return;
        }
        buildAlert((byte)16, StrGroup.infoNames[75], 0, 0, R.string.bt_confirm);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        // Any other button only cancels pending requests.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The old requests are cancelled after the progress dialog is up and before the new
            // clear request is created, so only the new clear request stays live.
            buildProgress((byte) 16, StrGroup.infoNames[76]);
            releaseRequests();
            clearReq = new CoreFileClearReq(this);
            clearReq.requestClear();
            return;
        }
        releaseRequests();
    }


    /**
     * Shows the same confirmation as handleClick but does nothing, not even open the login screen,
     * when no account is signed in.
     */
    public void excute() {
        if (AccountManagerFactory.getManager().isLogin()) {
            buildAlert((byte)20, StrGroup.infoNames[14], R.string.bt_confirm, R.string.bt_cancel, 0);
        }
    }
}
