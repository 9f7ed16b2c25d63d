package com.baidu.input.emotion.data.db.greendao.gen;

/**
 * The AR module package the server offers: its download url, md5 and version.
 */
public class ARModuleBean {
    public String file;
    public String md5;
    public String version;
}
