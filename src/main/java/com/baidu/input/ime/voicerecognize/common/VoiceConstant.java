/*
 * Relative path of the offline voice model, built with the platform file separator.
 */
package com.baidu.input.ime.voicerecognize.common;

import java.io.File;

public interface VoiceConstant {

    String OFFLINE_MODEL_PATH =
            "com.baidu.input.plugin.kit.offlinevoicerec"
                    + File.separator + "s_5";
}
