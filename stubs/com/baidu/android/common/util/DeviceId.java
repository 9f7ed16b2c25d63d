// Stand-in for the device-id and common utilities SDK.
package com.baidu.android.common.util;

public class DeviceId {
}
