/*
 * Holds an initially empty list of StatisticsBaseBean entries and has no further behaviour.
 */
package com.baidu.input.emotion.type.ar.statistics;

import java.util.ArrayList;
import java.util.List;

public class StatisticsBean {

  private List<StatisticsBaseBean> beans;

  public StatisticsBean() {
    beans = new ArrayList<>();
  }
}
