package com.baidu;

public class ReturnLabel {
	/**
	 * This is computed once when the class is initialised, so later changes to the app name are
	 * not reflected.
	 */
	public final static String returnText = "返回" + AcsServiceClient.getAppName();
}
