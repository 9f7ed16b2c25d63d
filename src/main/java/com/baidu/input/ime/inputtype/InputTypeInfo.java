package com.baidu.input.ime.inputtype;

/**
 * One optional input type (zhuyin or cangjie) with the download state of its data: 0 none, 1
 * chosen before, 2 enabled, 3 data present, 4 a newer version was chosen.
 */
class InputTypeInfo {
    private final int id;
    private final String name;
    private int state;

    InputTypeInfo(int id, String name) {
        this.id = id;
        this.name = name;
    }

    int getId() {
        return id;
    }

    int getState() {
        return state;
    }

    void setState(int state) {
        this.state = state;
    }
}
