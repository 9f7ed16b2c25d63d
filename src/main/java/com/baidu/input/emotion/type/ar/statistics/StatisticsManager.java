/*
 * Static entry point to one shared StatisticsBeanFactory. init creates it once, and record and
 * uploadData both dereference it, so init must run before either is called.
 */
package com.baidu.input.emotion.type.ar.statistics;

public class StatisticsManager {

  private static StatisticsBeanFactory factory;

  public static void init() {
    if (factory == null) {
      factory = new StatisticsBeanFactory();
    }
  }

  private static StatisticsBeanWrapper getWrapperFor(int code) {
    return factory.getWrapper(code);
  }

  public static void record(Long id, int code) {
    getWrapperFor(code).recordId(id);
  }

  public static void uploadData() {
    factory.flush();
  }

}
