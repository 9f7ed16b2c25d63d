/*
 * Holds a crash record whose fields all live in one mutable map through Kotlin map delegation, so
 * the map itself serves as the database row.
 */
package com.baidu

import java.util.HashMap

open class CrashRecord(private val map: MutableMap<String, Any>) {

    var time: Long by map
    var main: String by map
    var count: Int by map
    var hash: Int by map

    var extend: String by map


    /**
     * Sets every delegated key, because reading a property whose key is absent throws.
     */
    constructor(main: String) : this(HashMap<String, Any>()) {
        this.main = main
        time = System.currentTimeMillis()
        count = 1
        this.hash = 0
        extend = ""
    }

    fun getMap(): MutableMap<String, Any> {
        return map
    }

    open fun toPairs(): Array<Pair<String, Any>> {
        return map.toPairs()
    }
}
