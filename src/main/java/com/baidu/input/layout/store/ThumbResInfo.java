/*
 * Adds the size, url, local path and loaded flag of a thumbnail image to the store resource
 * record.
 */
package com.baidu.input.layout.store;

public class ThumbResInfo extends StoreResInfo
{
    /***
     * 缩略图大小, 路径和url和是否下载
     */
    public int thumbSize;

    public String thumbUrl, thumbPath;
    public boolean thumbLoaded;

    public ThumbResInfo()
    {
        super();
        thumbSize = 0;
        thumbUrl = null;
        thumbPath = null;
        thumbLoaded = false;
    }
}
