/*
 * Parcelable pair of a type name and a numeric id, rebuilt from a Parcel by CREATOR. writeToParcel
 * writes name and then typeId, and the Parcel constructor reads them back in the same order;
 * changing one order without the other would put the wrong data in the fields.
 */
package com.baidu.input.emotion.type.ar.armake.materialcategory;

import android.os.Parcel;
import android.os.Parcelable;

public class MaterialType implements Parcelable {
  public String name;
  public int typeId;

  /**
   * Only a Parcel can build an instance, through CREATOR or a subclass.
   */
  protected MaterialType(Parcel in) {
    name = in.readString();
    typeId = in.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name);
    dest.writeInt(typeId);
  }

  @SuppressWarnings("unused")
  public static final Parcelable.Creator<MaterialType> CREATOR
      = new Parcelable.Creator<MaterialType>() {
    public MaterialType createFromParcel(Parcel in) {
      return new MaterialType(in);
    }

    public MaterialType[] newArray(int size) {
      return new MaterialType[size];
    }
  };
}
