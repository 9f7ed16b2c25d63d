// Stand-in for the data collection SDK; it collects nothing.
package com.baidu.ipcs.das.common;

public class DasJniAgent {

    private static final DasJniAgent INSTANCE = new DasJniAgent();

    public static DasJniAgent bzU() {
        return INSTANCE;
    }

    public String dasPubKey() {
        return "";
    }
}
