/*
 * ArrayMap subclass that fixes both keys and values to String.
 */
package com.baidu.input.network.retrofit;

import android.support.v4.util.ArrayMap;

final class StringArrayMap extends ArrayMap<String, String> {}
