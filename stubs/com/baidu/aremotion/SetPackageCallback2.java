// Stand-in for the AR emotion rendering engine; it renders nothing.
package com.baidu.aremotion;

public interface SetPackageCallback2 {

    void onSettingCallback(String path, boolean success);
}
