/*
 * Lets a caller be notified in onStart and handed an AcsHandler.AcsResult in onResult.
 */
package com.baidu.input.ime.searchservice.acs;

public interface IAcsSearchStateListener {
  void onStart();
  void onResult(AcsHandler.AcsResult acsResult);
}
