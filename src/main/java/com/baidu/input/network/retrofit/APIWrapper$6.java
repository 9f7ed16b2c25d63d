package com.baidu.input.network.retrofit;

import com.baidu.gm;

/**
 * Empty subclass with String type arguments; it adds no members or behaviour.
 */
final class APIWrapper$6 extends gm<String, String> {}
