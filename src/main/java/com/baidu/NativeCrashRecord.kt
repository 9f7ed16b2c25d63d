/*
 * Crash record that stores its native flag as 1 or 0 and takes its hash from the stack text.
 */
package com.baidu

class NativeCrashRecord : CrashRecord {

    var isNative: Int by getMap()

    constructor(main: String, isNative: Boolean) : super(main) {
        this.isNative = if(isNative) 1 else 0
        hash = main.hashCode()
    }

    constructor(map: MutableMap<String, Any>) : super(map)

}
