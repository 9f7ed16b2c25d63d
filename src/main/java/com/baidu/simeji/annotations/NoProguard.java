package com.baidu.simeji.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a class whose names must survive shrinking, because native code reaches it by name.
 */
@Retention(RetentionPolicy.CLASS)
public @interface NoProguard {
}
