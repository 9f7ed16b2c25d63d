// Stand-in for the plugin host SDK; no plugin is installed.
package com.baidu.plugin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PluginInterfaceService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
