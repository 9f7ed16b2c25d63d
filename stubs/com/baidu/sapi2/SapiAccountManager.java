// Stand-in for the account sign-in SDK; nobody is ever signed in.
package com.baidu.sapi2;

import com.baidu.sapi2.callback.GetTplStokenCallback;
import com.baidu.sapi2.callback.GetUserInfoCallback;
import com.baidu.sapi2.passhost.pluginsdk.service.ISapiAccount;
import com.baidu.sapi2.result.GetTplStokenResult;
import com.baidu.sapi2.result.GetUserInfoResult;
import com.baidu.sapi2.shell.callback.SapiCallBack;
import com.baidu.sapi2.shell.response.SapiResponse;

import java.util.ArrayList;
import java.util.List;

// Nobody is signed in: there is no session, no account, and every account request fails.
public class SapiAccountManager {

    private static final SapiAccountManager INSTANCE = new SapiAccountManager();
    private static final int ERROR_NOT_LOGIN = -1;

    private final AccountService accountService = new AccountService();
    private SapiConfiguration configuration;

    public interface SilentShareListener {
        void onSilentShare();
    }

    public interface ReceiveShareListener {
        void onReceiveShare();
    }

    public static class AccountService {

        public void relogin(SapiCallBack<SapiResponse> callback, SapiAccount.ReloginCredentials credentials) {
            callback.onSystemError(ERROR_NOT_LOGIN);
        }

        public void getUserInfo(GetUserInfoCallback callback, String bduss) {
            callback.onStart();
            callback.onBdussExpired(new GetUserInfoResult());
            callback.onFinish();
        }

        public void getTplStoken(GetTplStokenCallback callback, String bduss, List<String> tpls) {
            callback.onStart();
            callback.onFailure(new GetTplStokenResult());
            callback.onFinish();
        }
    }

    public static SapiAccountManager getInstance() {
        return INSTANCE;
    }

    public static void registerSilentShareListener(SilentShareListener listener) {
    }

    public static void unregisterSilentShareListener() {
    }

    public static void registerReceiveShareListener(ReceiveShareListener listener) {
    }

    public void init(SapiConfiguration configuration) {
        this.configuration = configuration;
    }

    public boolean isLogin() {
        return false;
    }

    public SapiAccount getSession() {
        return null;
    }

    public String getSession(String key) {
        return null;
    }

    public List<SapiAccount> getLoginAccounts() {
        return new ArrayList<SapiAccount>();
    }

    public boolean removeLoginAccount(SapiAccount account) {
        return false;
    }

    public void validate(ISapiAccount account) {
    }

    public void logout() {
    }

    public AccountService getAccountService() {
        return accountService;
    }
}
