package com.baidu.input.acgfont;

/**
 * Hears of the download and install progress of one font.
 */
public interface IAcgFontListener {
    void onProcessChanged(AcgFontDownInstallRunner.ErrorType type, int progress, String key);
}
