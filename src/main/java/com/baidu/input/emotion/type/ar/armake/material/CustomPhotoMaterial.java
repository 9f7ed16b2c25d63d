/*
 * Describes an AR material built from a user photo, with fixed values for its id, expansion, sound
 * feature and live type. Callers supply a scaled bitmap, a face character and a face adjustment
 * snapshot, and isComplete turns true once all three are set. saveFaceAdjustInfo copies an
 * ARFaceAdjustInfo into an inner record, and applyFaceAdjustInfo later writes that record back
 * into another ARFaceAdjustInfo, so the save must come first.
 */
package com.baidu.input.emotion.type.ar.armake.material;

import android.graphics.Bitmap;

import com.baidu.input.aremotion.framework.face.Faces;
import com.baidu.input.emotion.type.ar.armake.liveimage.ARFaceAdjustInfo;

public class CustomPhotoMaterial extends ARMaterial {
  /** the photo path */
  private final String photoPath;
  /** the scaled photo */
  private Bitmap scaledBitmap = null;
  /**
   * -1 means not set yet; isComplete needs a value of zero or more.
   */
  private int faceCharacter = -1;
  /** the info of the face adjustion*/
  private RecordFaceAdjustInfo faceAdjustInfo = null;

  public CustomPhotoMaterial(String path) {
    this.photoPath = path;
  }

  @Override
  public int getId() {
    return -100;
  }

  public String getPhotoPath() {
    return photoPath;
  }

  @Override
  public boolean isExpanded() {
    // Reports true, so the material grid never shows its download flag for this material.
    return true;
  }

  @Override
  public int getSoundFeature() {
    return 1;
  }

  @Override
  public int getLiveType() {
    return 1;
  }

  public Bitmap getScaledBitmap() {
    return scaledBitmap;
  }

  public void setScaledBitmap(Bitmap bitmap) {
    this.scaledBitmap = bitmap;
  }

  public int getFaceCharacter() {
    return faceCharacter;
  }

  public void setFaceCharacter(int faceCharacter) {
    this.faceCharacter = faceCharacter;
  }

  public void applyFaceAdjustInfo(ARFaceAdjustInfo info) {
    // Throws NullPointerException if saveFaceAdjustInfo has not been called yet, because
    // faceAdjustInfo starts null. Coordinates are written into info's existing point objects
    // rather than replacing them.
    info.rawWidth = faceAdjustInfo.adjustX;
    info.rawHeight = faceAdjustInfo.adjustY;
    info.leftEyeBallPoint.x = faceAdjustInfo.leftEyePoint.x;
    info.leftEyeBallPoint.y = faceAdjustInfo.leftEyePoint.y;
    info.rightEyeBallPoint.x = faceAdjustInfo.rightEyePoint.x;
    info.rightEyeBallPoint.y = faceAdjustInfo.rightEyePoint.y;
    info.mouthCenterPoint.x = faceAdjustInfo.mouthCenterPoint.x;
    info.mouthCenterPoint.y = faceAdjustInfo.mouthCenterPoint.y;
  }

  public void saveFaceAdjustInfo(ARFaceAdjustInfo info) {
    // Replaces any earlier snapshot; the record fills its own Point instances from info instead of
    // keeping info's point objects.
    faceAdjustInfo = new RecordFaceAdjustInfo(info);
  }

  /**
   * Snapshot of a face adjustment: rawWidth and rawHeight are kept as adjustX and adjustY, along
   * with the two eye points and the mouth centre.
   */
  class RecordFaceAdjustInfo {
    int adjustX = 0;
    int adjustY = 0;
    Faces.Point leftEyePoint = new Faces.Point();
    Faces.Point rightEyePoint = new Faces.Point();
    Faces.Point mouthCenterPoint = new Faces.Point();

    RecordFaceAdjustInfo(ARFaceAdjustInfo info) {
      this.adjustX = info.rawWidth;
      this.adjustY = info.rawHeight;
      leftEyePoint.copy(info.leftEyeBallPoint);
      rightEyePoint.copy(info.rightEyeBallPoint);
      mouthCenterPoint.copy(info.mouthCenterPoint);
    }
  }

  public boolean isComplete() {
    return scaledBitmap != null && faceAdjustInfo != null && faceCharacter >= 0;
  }
}
