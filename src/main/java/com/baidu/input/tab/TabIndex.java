/*
 * Holds a pair of integer indexes, a main one and a sub one.
 */
package com.baidu.input.tab;

public class TabIndex {
    public int main;
    public int sub;

    public TabIndex(int main, int sub) {
        this.main = main;
        this.sub = sub;
    }
}
