/*
 * Integer type codes for statistics items, written into each item's JSON type field, which
 * DataHandler uses to replace entries of the same type. The codes group by their leading hex
 * digit: 0x1 for page load, 0x2 for page and ad summaries, 0x3 for video and player features.
 */
package com.baidu;

public class StatisticType {
    public static int LANDING_PAGE_SUMMARY = 0x2001; // 统计落地页摘要信息
    public static int NATIVE_PAGE_SUMMARY = 0x2002; // 统计原生页摘要信息
    public static int USER_BEHAVIOR = 0x2003; // 统计用户行为数据
    public static int SHARE = 0x2004; // 统计分享数据
    public static int AD_RESTAURANT = 0x2005; // 广告餐厅数据
    public static int AD_PATCH = 0x2006; // 广告方贴数据
    public static int AD_FLOAT_BALL_CLICK = 0x2007; // 统计广告悬浮球点击
    public static int WEB_FLOAT_BALL = 0x2008; // 普通网页悬浮球
    public static int AD_INFO = 0x2009; // 广告信息
    public static int PAGE_LOAD = 0x1001; // 落地页加载时间
    public static int VIDEO_RECOMMEND_FLOAT_BALL = 0x3001; // 视频推荐悬浮球
    public static int VIDEO_EPISODE_FLOAT_BALL = 0x3002; // 视频推荐剧集抓取悬浮球
    public static int VIDEO_MORE_FLOAT_BALL = 0x3003; // 视频返回更多悬浮球
    public static int PLAYER_TITLE_CAPTURE = 0x3004; // 播放器抓取标题业务
}
