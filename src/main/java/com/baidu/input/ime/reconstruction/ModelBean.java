package com.baidu.input.ime.reconstruction;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * The saved layout of the classic logo menu: icon codes in order and the fixed positions of some
 * codes.
 */
public class ModelBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<Short> classicMenuItems;

    public HashMap<Short, Integer> classicMap;
}
