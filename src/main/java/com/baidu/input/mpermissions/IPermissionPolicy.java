/*
 * Policy that gives a priority, blocking and skip flags, and the contact import tip decision.
 */
package com.baidu.input.mpermissions;

/**
 * 权限策略
 *
 */
public interface IPermissionPolicy {
  int getPriority();

  boolean isBlocking();

  boolean isSkippable();

  boolean shouldShowContactImportTip();
}
