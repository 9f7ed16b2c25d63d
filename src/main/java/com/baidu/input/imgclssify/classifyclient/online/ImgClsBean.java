package com.baidu.input.imgclssify.classifyclient.online;

/**
 * Reply of the online image classification: ecode 0 on success, and the category found.
 */
public class ImgClsBean {

    private int ecode;
    private Data data;

    public int getEcode() {
        return ecode;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String cate;

        public String getCate() {
            return cate;
        }
    }
}
