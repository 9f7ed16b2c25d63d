/*
 * Holds the setup values for one indexed item. One constructor fills the cache and source paths,
 * and the other fills only the name, leaving the remaining fields null.
 */
package com.baidu.input.ime.aremotion;

public class InitData {
    public String name;
    public String cachePath;
    public String sourcePath;
    public int index;

    public InitData(String cachePath, String sourcePath, int index) {
        this.cachePath = cachePath;
        this.sourcePath = sourcePath;
        this.index = index;
    }

    public InitData(String name, int index) {
        this.name = name;
        this.index = index;
    }
}
