/*
 * Holds a translation page template taking three positional format arguments and a static map
 * image endpoint prefix.
 */
package com.baidu.input.network;

public class UrlConstants {
    public static String translateUrlTemplate
            = "https://fanyi.baidu.com/?from=baiduinput&aldtype=85#%1$s/%2$s/%3$s";

    public static String staticMapUrl = "https://api.map.baidu.com/staticimage?";
}
