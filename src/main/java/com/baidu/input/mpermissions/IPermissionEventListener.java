package com.baidu.input.mpermissions;

/**
 * Hooks around one request. ImePermissionActivity sends ret 1 or 2.
 */
public interface IPermissionEventListener {
  /**
   * 请求权限前调用
   * */
  void onRequestStart(int permissionFlag);

  /**
   * 权限申请流程异常结束时调用
   * @param ret 1,无待申请的权限 2,无授权结果
   * @param permissionFlag
   * */
  void onRequestEnd(int ret, int permissionFlag);

  /**
   * 权限请求结果处理完后调用
   * */
  void onRequestResult(int permissionFlag);
}
