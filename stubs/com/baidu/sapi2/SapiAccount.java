// Stand-in for the account sign-in SDK; nobody is ever signed in.
package com.baidu.sapi2;

public class SapiAccount implements com.baidu.sapi2.passhost.pluginsdk.service.ISapiAccount {

    public String uid;
    public String displayname;
    public String bduss;

    public static class ReloginCredentials {
    }

    public int getSocialType() {
        return 0;
    }

    public ReloginCredentials getReloginCredentials() {
        return new ReloginCredentials();
    }
}
