/*
 * Subclasses build an Android Path from four float arguments.
 */
package com.baidu;

import android.graphics.Path;

public abstract class PathProvider {
   public abstract Path getPath(float f, float f2, float f3, float f4);
}
