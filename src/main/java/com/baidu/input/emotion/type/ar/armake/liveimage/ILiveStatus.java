/*
 * Declares an empty LiveStatus annotation whose retention keeps it in source only.
 */
package com.baidu.input.emotion.type.ar.armake.liveimage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ILiveStatus {
    @Retention(RetentionPolicy.SOURCE)
    @interface LiveStatus {
    }
}
