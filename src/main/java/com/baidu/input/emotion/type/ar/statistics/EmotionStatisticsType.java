/*
 * Declares an empty marker interface with no members.
 */
package com.baidu.input.emotion.type.ar.statistics;

public interface EmotionStatisticsType {}
