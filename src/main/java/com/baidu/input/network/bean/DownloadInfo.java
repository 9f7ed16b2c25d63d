/*
 * Holds the metadata for one downloadable item: name, size, description, URL, version, checksum
 * and type. string() renders every field into one brace-wrapped line of text.
 */
package com.baidu.input.network.bean;

/**
 * 下载相关信息封装实体。
 */
public class DownloadInfo {

    public String name;             //名称
    public long fileSize;           //文件大小
    public String description;      //描述
    public String downloadUrl;      //下载地址
    public int versionCode;         //版本号
    public String md5;              //md5
    public int fileType;            //文件类型

    /**
     * Null string fields appear as the text null, because Java string concatenation converts them
     * that way.
     */
    public String string(){
        return "DownloadInfo{" +
                "name='" + name + '\'' +
                ", fileSize=" + fileSize +
                ", description='" + description + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", versionCode=" + versionCode +
                ", md5='" + md5 + '\'' +
                ", fileType=" + fileType +
                '}';
    }
}
