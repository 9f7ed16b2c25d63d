/*
 * Contract for shapes the renderer can draw: a path iterator plus bounds.
 */
package com.baidu;

import drawing.core.geom.PathBounds;
import drawing.core.geom.TransformMatrix;

public interface DrawableContent {

    /**
     * 将路径转换为路径迭代器，用来渲染
     *
     * @return 返回描述当前路径的迭代器，用于渲染
     */
    PathIterator getContents(TransformMatrix matrix);

    /**
     * 获得路径的边界信息
     */
    PathBounds getBoundsInfo();
}
