/*
 * Contract for a menu icon set: load it first, then read its ordered item ids and optional
 * id-to-position map, keep positions aligned on inserts and moves, answer membership and index
 * queries, and run numbered actions.
 */
package com.baidu.input.ime.reconstruction.data;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;

import java.util.HashMap;
import java.util.List;

/**
 * 此接口应被各版本的图标管理类实现来管理配置信息
 */
public interface IMenuIconCategory {

    /**
     * @return items
     */
    public List<Short> getMenuItems();
    
    public void load();

    public HashMap<Short, Integer> getItemPositions();


    public void moveItem(int from, int to);

    public void shiftPositions(boolean isInsert, int index);

    public boolean containsFunction(MenuFunction function);

    public int indexOfItem(short id);

	public void performAction(int actionId);
}
