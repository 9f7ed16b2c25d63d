// Stand-in for the account sign-in SDK; nobody is ever signed in.
package com.baidu.sapi2.shell.response;

public class SapiResponse {

    public int errorCode;
    public String errorMsg;
}
