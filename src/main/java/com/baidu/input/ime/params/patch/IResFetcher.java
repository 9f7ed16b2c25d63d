/*
 * Lookup through which patch parsing turns numeric ids into image, style, animation, event and
 * offset parameters. It also exposes a CSS path and fills a list with event configs starting from
 * an id.
 */
package com.baidu.input.ime.params.patch;

import com.baidu.input.ime.params.ImgParam;
import com.baidu.input.ime.params.OffsetParam;
import com.baidu.input.ime.params.StyleParam;
import com.baidu.input.ime.params.anim.IAnimParam;
import com.baidu.input.ime.params.event.EventConfig;

import java.util.List;

public interface IResFetcher {
  ImgParam getImgParam(int id);

  StyleParam getStyleParam(int id);

  IAnimParam getAnimParam(int id, EventConfig eventConfig);

  EventConfig getEventConfig(int id);

  OffsetParam getOffsetParam(int id);

  OffsetParam[] getOffsetParams();

  String getCssPath();

  void fillEventConfigs(List<EventConfig> configs, int startId);
}
