/*
 * Pairs a queued KeyAction with a flag that CoreThread.collectKeyActions reads to decide whether
 * the working input bar restarts from the UI's copy.
 */
package com.baidu.input.ime.corethread;

import com.baidu.input.ime.KeyAction;

public class CoreThreadKeyAction {
	protected KeyAction keyAction;
	protected boolean needsRefresh;
	
	public CoreThreadKeyAction(KeyAction newKeyAction, boolean newNeedsRefresh) {
		keyAction = newKeyAction;
		needsRefresh = newNeedsRefresh;
	}
	
	public KeyAction getKeyAction() {
		return keyAction;
	}
	
	public boolean needsRefresh() {
		return needsRefresh;
	}
	
}
