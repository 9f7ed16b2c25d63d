package com.baidu.input.runner;

import android.content.Context;

import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.NetWorkCikuReq;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pref.NetCikuSharedPreference;
import com.baidu.input.pub.AccountManagerFactory;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;

/**
 * Syncs the signed-in user's word stock with the server in the background: the user's words go
 * up, and the words that come back are imported into the core. The result under code 103 is 1
 * when the words came back and were imported, else 0.
 */
public class SynNetCikuRunner extends AbsRunner implements INetListener {

    public static final int CODE = 103;
    public static final short OPTION_SYNC_TIME = 2413;

    private final Context context;
    private final String resultPath;

    public SynNetCikuRunner(Context context, IRunListener listener) {
        super(listener, CODE);
        this.context = context;
        this.resultPath = FilesManager.getInstance().getFilePath("cikuresult.tmp");
    }

    /**
     * A sync can run: a user is signed in and the network is up.
     */
    public static boolean isReady(Context context) {
        return context != null && AccountManagerFactory.getManager().isLogin()
                && NetworkStateUtils.isNetworkConnected();
    }

    @Override
    protected void execute() {
        NetWorkCikuReq.trimTempFiles(context);
        new NetWorkCikuReq(this, AccountManagerFactory.getManager().getBduss(), resultPath)
                .request((byte) 1);
    }

    @Override
    public void toUI(int type, String[] result) {
        byte[] data = FileSys.readFile(resultPath, true);
        int[] vals = new int[12];
        NetWorkCikuReq.parseHeader(data, vals);
        boolean synced = false;
        if (1 == vals[0]) {
            int ret = importWords(data, vals);
            synced = 0 == ret || -4 == ret;
            if (synced) {
                NetCikuSharedPreference.setExpireDate(vals[9]);
                Global.option.setLong(OPTION_SYNC_TIME, System.currentTimeMillis());
            }
        }
        if (runListener != null) {
            runListener.toUI(code, synced ? 1 : 0);
        }
    }

    /**
     * Imports the Chinese and then the English words of the server's answer and deletes the
     * temporary files. Returns the result of the last decryption: 0 imported, -4 nothing to
     * import, other values failed.
     */
    public static int importWords(byte[] data, int[] vals) {
        String chPath = FilesManager.getInstance().getFilePath("ch.tmp");
        String enPath = FilesManager.getInstance().getFilePath("en.tmp");
        // In the first pass, 0 imports ch.tmp and -4 skips the import but still runs the
        // second pass. Any other code stops here.
        int ret = NetWorkCikuReq.decryptToFile(data, vals, true);
        if (0 == ret || -4 == ret) {
            if (0 == ret) {
                Global.imeCore.importWords(chPath, 1);
            }
            ret = NetWorkCikuReq.decryptToFile(data, vals, false);
            if (ret == 0) {
                Global.imeCore.importWords(enPath, 2);
            }
        }
        FileSys.delete(chPath);
        FileSys.delete(enPath);
        return ret;
    }
}
