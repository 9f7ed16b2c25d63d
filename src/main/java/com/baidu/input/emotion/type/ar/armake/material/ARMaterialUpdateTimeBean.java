/*
 * Holds the update time of a material, which Gson fills from the JSON field timestamp; it stays
 * Long.MIN_VALUE when that field is absent.
 */
package com.baidu.input.emotion.type.ar.armake.material;

import com.google.gson.annotations.SerializedName;

public class ARMaterialUpdateTimeBean {
  @SerializedName("timestamp")
  private long timeStamp = Long.MIN_VALUE;

  public long getTimeStamp() {
    return timeStamp;
  }
}
