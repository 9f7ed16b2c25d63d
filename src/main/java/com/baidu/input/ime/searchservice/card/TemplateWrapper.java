/*
 * Serializable holder for one template's metadata: TemplateInfoParser fills id, version, url and
 * operation, and TemplateInfoUtil writes id, version and url back to disk.
 */
package com.baidu.input.ime.searchservice.card;

import com.baidu.mint.dom.Template;

import java.io.Serializable;

public class TemplateWrapper implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances compatible instead of deriving the id
     * from the class structure.
     */
    private static final long serialVersionUID = 3638081816863359479L;

    private String version; // 模版版本
    private String id;      // 模版ID
    private String url; // 模版地址
    private String name; // 模版名称
    private String operation; // 服务器返回的操作
    private Template template;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String op) {
        this.operation = op;
    }
}
