// Stand-in for the account sign-in SDK; nobody is ever signed in.
package com.baidu.sapi2.passhost.pluginsdk.service;

public interface ISapiAccount {
}
