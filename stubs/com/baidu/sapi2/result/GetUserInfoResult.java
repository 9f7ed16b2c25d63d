// Stand-in for the account sign-in SDK; nobody is ever signed in.
package com.baidu.sapi2.result;

public class GetUserInfoResult {

    public String portraitHttps;

    public String getResultMsg() {
        return "not signed in";
    }
}
