/*
 * Gathers the output candidates of one cloud reply and remembers the first output added, then
 * tests a string against those candidates or the first output's data. A hit sets the instance flag
 * and the static matchedText, which every instance shares. clear resets the instance for reuse.
 */
package com.baidu.input.ime.cloudinput.manage;

import com.baidu.input.ime.cloudinput.CloudOutputService;

import java.util.ArrayList;

public class CloudLxInfo {
  private ArrayList<String> candidates;
  private CloudOutputService outputService;
  private boolean matched;
  public static String matchedText;

  protected void addOutput(final CloudOutputService output) {
    if (this.candidates == null) {
      candidates = new ArrayList<String>();
    }

    // An output whose data is null adds no candidate but can still become the remembered first
    // output.
    if (candidates != null && output != null && output.data != null) {
      candidates.add(output.data);
    }

    if (this.outputService == null) {
      this.outputService = output;
    }
  }

  boolean isMatched() {
    return matched;
  }

  /**
   * Returns true only while matched is set. At least one candidate must exist for a hit. Once
   * matched, any later non-null data returns true until clear runs, because the flag is never
   * reset here.
   */
  boolean matchAssociateCoreString(String data) {
    boolean success = false;
    if (this.outputService != null && data != null) {
      success = true;
      if (this.outputService != null && this.candidates != null) {
        int size = this.candidates.size();
        if (size > 0) {
          if (this.candidates.contains(data) || data.equals(this.outputService.data)) {
            matched = true;
            CloudLxInfo.matchedText = data;
          }
        }
      }

      if (!matched) {
        success = false;
      }
    }

    return success;
  }

  protected void clear() {
    if (this.candidates != null) {
      this.candidates.clear();
      this.candidates = null;
    }

    this.outputService = null;
    this.matched = false;
  }

  CloudOutputService getOutputService() {
    return outputService;
  }
}
