/*
 * Default model that build falls back to when no model is given; loadData only creates an empty
 * list the first time and never calls the listener.
 */
package com.baidu.input.emotion.type.ar.base.basemodel;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ArEmptyModel
 * @Description: 用于在创建builder时，给model提供默认实现
 */
public class ArEmptyModel extends ArBaseModel {
    List<Integer> list;
    @Override
    public void loadData() {
        if (list == null) {
            list = new ArrayList<>();
        }
    }
}
