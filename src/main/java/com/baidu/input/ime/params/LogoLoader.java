/*
 * Reads the skin's logo config ini and keeps only its version value, which getVersion returns; it
 * stays 0 when the file does not load.
 */
package com.baidu.input.ime.params;

import com.baidu.input.pub.StrGroup;

/**
 * 键盘皮肤图标读取控制
 */
public class LogoLoader extends AbsIniLoader {
    private int version;

    public void init() {
        String logoConfigPath = StrGroup.resolveSkinPath(
                StrGroup.logoConfig, false);
        // Parsing runs only when the file loads.
        if ((fileData = loadFile(skinType, logoConfigPath,
                (byte) 0)) != null) {
            parseIni(fileData, true);
        }
    }

    @Override
    protected void onIntValue(int section, int key, int value) {
        switch (section) {
            // Only key 151 in this section is read.
            case 4672591:
                switch (key) {
                    case 151:    //版本号
                        version = parseIntValue(value);
                        break;
                }
                break;
        }
    }

    @Override
    protected void onSectionBegin(int section) {

    }

    public int getVersion() {
        return version;
    }
}
