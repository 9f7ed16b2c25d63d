package com.baidu.input.ime.reconstruction.data;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input.ime.reconstruction.LogoMenuDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base for icon sets with a fixed order. load() copies the subclass's getDefaultIcons into a new
 * list, there is no position map, shift and move do nothing, and save does nothing. menuItems is
 * null until load() runs, so performAction needs load() first, while indexOfItem returns -1 before
 * then.
 */
public abstract class UnsortableMenuIconCategory implements IMenuIconCategory {
	private ArrayList<Short> menuItems;
	
	private LogoMenuDataUtil dataUtil = new LogoMenuDataUtil();

	abstract short[] getDefaultIcons();
	
	@Override
	public void load() {
		menuItems = new ArrayList<Short>();
		final short[] defaultIcons = getDefaultIcons();
		for (int i = 0; i < defaultIcons.length; i++) {
			menuItems.add(defaultIcons[i]);
		}
	}
	
	public void save() {
		// do nothing
	}
	

	@Override
	public List<Short> getMenuItems() {
		return menuItems;
	}
	
	@Override
	public HashMap<Short, Integer> getItemPositions() {
		return null;
	}
	
	@Override
	public void shiftPositions(boolean isInsert, int position) {
		// do nothing
	}
	
	@Override
	public void moveItem(int from, int to) {
		// do nothing
	}

	
	@Override
	public boolean containsFunction(MenuFunction function) {
		// Matches the function or its toggle against the defaults, not against the current,
		// possibly reordered list.
		short id = LogoMenuDataUtil.toItemId(function);
		short toggleId = LogoMenuDataUtil.toItemId(MenuFunction.getToggle(function));
		final short[] defaultIcons = getDefaultIcons();
		for (int i = 0; i < defaultIcons.length; i++) {
			if (defaultIcons[i] == id || defaultIcons[i] == toggleId) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int indexOfItem(short icon) {
		return (menuItems != null) ? menuItems
				.indexOf(Short.valueOf(icon)) : -1;
	}

	@Override
	public void performAction(int actionId) {
		switch( actionId)
		{
		// Action 0 resets the list to the defaults before passing it to restoreItems, action 1
		// hands it to reorderItems, and other ids do nothing.
		case 0:
			menuItems.clear();
			final short[] defaultIcons = getDefaultIcons();
			for (int i = 0; i < defaultIcons.length; i++) {
				menuItems.add(defaultIcons[i]);
			}
			dataUtil.restoreItems(menuItems , this);
			break;
		case 1:
			dataUtil.reorderItems(menuItems);
			break;
		}		
	}
	
}
