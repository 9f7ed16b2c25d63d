/*
 * Callback pair for the start and the end of writing.
 */
package com.baidu;

public interface WriteListener {
	
	public void onFinishWrite();
	public void onStartWrite();

}
