// Stand-in for the device-id and common utilities SDK.
package com.baidu.android.common.security;

public class MD5Util {
}
