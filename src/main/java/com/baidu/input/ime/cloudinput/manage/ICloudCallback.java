/*
 * Receives a finished cloud result with the id chosen by the requester; the object may be null.
 */
package com.baidu.input.ime.cloudinput.manage;

public interface ICloudCallback <T> {
	public void onResult(int pId, T obj);
}
