package com.baidu.input.emotion.common;

import com.baidu.StatisticsManager2;

/**
 * 表情模块的错误上报：错误码与错误信息作为一条统计记录。
 */
public final class ErrorAnalyzer {

    private ErrorAnalyzer() {
    }

    public static void report(int code, String message) {
        StatisticsManager2.getInstance().record(code, message == null ? "" : message);
    }
}
