/*
 * Describes an AR material with fixed values for id, expansion, sound feature and live type, and
 * an icon taken from a bundled drawable resource.
 */
package com.baidu.input.emotion.type.ar.armake.material;

import com.baidu.input.common.utils.Scheme;
import com.baidu.input.emotion.R;

public class FaceDrivenMaterial extends ARMaterial {
  @Override
  public int getId() {
    return -101;
  }

  @Override
  public boolean isExpanded() {
    return true;
  }

  @Override
  public int getSoundFeature() {
    return 1;
  }

  public String getIconPath() {
    // Builds the icon path by wrapping the drawable's resource id, written as text, with the
    // DRAWABLE scheme.
    return Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.ar_face_driven));
  }

  @Override
  public int getLiveType() {
    return 3;
  }
}
