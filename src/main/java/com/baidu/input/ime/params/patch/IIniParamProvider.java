/*
 * Contract for a store of patchable parameters keyed by int target. Each target holds an element
 * array and one panel entry, with create, query and remove operations.
 */
package com.baidu.input.ime.params.patch;

public interface IIniParamProvider {
  void addPatchable(int target, AbsPatchableIniParam element);

  void setPatchablePanel(int target, AbsPatchableIniParam event);

  boolean hasPatchable(int paramTarget);

  AbsPatchableIniParam[] getPatchableArray(int target);

  AbsPatchableIniParam getPatchablePanel(int target);

  AbsPatchableIniParam createPatchable(int target);

  void removePatchable(int target);
}
