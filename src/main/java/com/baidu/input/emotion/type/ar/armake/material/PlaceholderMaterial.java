/*
 * Stands in as the "no material" entry, with fixed id, expansion and sound feature values and a
 * thumbnail taken from a bundled placeholder drawable.
 */
package com.baidu.input.emotion.type.ar.armake.material;

import com.baidu.input.common.utils.Scheme;
import com.baidu.input.emotion.R;

/**
 * 无素材
 */

public class PlaceholderMaterial extends ARMaterial {

  @Override
  public int getId() {
    return -200;
  }

  @Override
  String getThumb() {
    return Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.ar_material_placeholder));
  }

  @Override
  public boolean isExpanded() {
    return true;
  }

  @Override
  public int getSoundFeature() {
    return 1;
  }
}
