// Stand-in for the usage statistics SDK; it records nothing.
package com.baidu.bbm.waterflow.implement;

public class WaterflowAppEvent {

    public void onPackageEvent(String action, String packageName, long time) {
    }
}
