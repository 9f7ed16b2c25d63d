/*
 * Logs a custom key code through the inherited log only when the code lies strictly between 0xF00
 * and 0x1000.
 */
package com.baidu;

/**
 * 日志
 */
public class CustomKeyHandler extends ThemeStatLogger {

    public static void handleCustomCode(int c, String keyInfo) {
        // 0xF00-0x1000
        if (c > 0xF00 && c < 0x1000) {
            log(c, keyInfo);
        }
    }

}
