// Stand-in for the account sign-in SDK; nobody is ever signed in.
package com.baidu.sapi2.utils.enums;

public enum BiometricType {
    LIVENESS_RECOG
}
