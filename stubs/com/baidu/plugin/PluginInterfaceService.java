// Stand-in for the plugin host SDK.
package com.baidu.plugin;

public class PluginInterfaceService {
}
