/*
 * Keeps a static list of ids 0 to 63, filled once when the class loads, shared by every instance,
 * and an empty per-instance list of PopwinIdentity entries.
 */
package com.baidu.input.ime.viewmanager.softpopwm;

import java.util.ArrayList;
import java.util.List;

public class SoftPopwinManager implements ISoftPopwinManager {

    static class PopwinIdentity {

    }

    private static final List<Integer> availableIds = new ArrayList<>();

    static {  //初始化 64 个可用 id.
        for (int i = 0; i < 64; i++) {
            availableIds.add(i);
        }
    }

    private ArrayList<PopwinIdentity> popwinIdentities = new ArrayList<>();


}
