/*
 * Holds the request bytes for one input-method state snapshot. A non-null byte array means cloud
 * input is requested, reset drops it, and copy takes a private copy of another snapshot's bytes.
 */
package com.baidu.input.ime.cloudinput.manage;

import com.baidu.input.ime.IImeState;

public class CloudRequestData implements IImeState {
  
  byte[] reqContent;
  /**
   * Neither delayTime nor needArrow is touched by reset or copy, so both keep their values across
   * snapshots.
   */
  int delayTime = 250;
  boolean needArrow = false;
  
  public void setReqContent(byte[] reqContent) {
    this.reqContent = reqContent;
  }
  
  public void setDelayTime(int delayTime) {
    this.delayTime = delayTime;
  }
  
  /**
   * Only a positive direction sets the flag; zero or a negative value clears it.
   */
  public void setNeedArrow(int direction) {
    this.needArrow = direction > 0;
  }
  
  @Override
  public void reset() {
    this.reqContent = null;
  }
  
  @Override
  public void copy(IImeState state) {
    // A state of another type is ignored, and cloning keeps this snapshot separate from later
    // changes to the other one's array.
    if(state instanceof CloudRequestData) {
      CloudRequestData other = (CloudRequestData)state;
      if(other.reqContent != null) {
      this.reqContent = other.reqContent.clone();
      } else {
        this.reqContent = other.reqContent;
      }
    }
  }
  
  @Override
  public boolean isRequestCloudInput() {
    return this.reqContent != null;
  }
}
