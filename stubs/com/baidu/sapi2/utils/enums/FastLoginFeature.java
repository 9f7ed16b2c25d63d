// Stand-in for the account sign-in SDK; nobody is ever signed in.
package com.baidu.sapi2.utils.enums;

public enum FastLoginFeature {
    TX_WEIXIN_SSO
}
