/*
 * Holds the query for an image search: tag and content terms, contact names, user screenshots, an
 * optional time window, image types and whether classification filtering applies. Instances come
 * from Builder, whose values the package-private constructor copies field by field.
 */
package com.baidu.input.imgclssify.classifyclient.offline;

import java.util.ArrayList;
import java.util.List;

public final class ImgClassifyRequest {
    /**@后的内容*/
    final List<String> tag;
    /**图片内容*/
    final List<String> contentText;
    /**对方称呼*/
    final List<String> talkObject;
    /**用户自带的屏幕截图*/
    final List<String> userScreeShot;
    /**时间范围的起始时间*/
    final Long fromTime;
    /**时间范围的结束时间*/
    final Long toTime;
    /**是否使用图片分类过滤搜索*/
    final boolean useImgClassify;
    /** 搜索的图片类型*/
    final List<String> searchType;
    /**
     * Lists are assigned by reference, so later changes to a list passed into the builder show
     * through in the request.
     */
    ImgClassifyRequest(Builder builder) {
        this.tag = builder.tag;
        this.contentText = builder.contentText;
        this.talkObject = builder.talkObject;
        this.userScreeShot = builder.userScreeShot;
        this.fromTime = builder.fromTime;
        this.toTime = builder.toTime;
        this.useImgClassify = builder.useImgClassify;
        this.searchType = builder.searchType;
    }

    /**
     * Every field left unset stays null except useImgClassify, which starts true. Setters return
     * this so they can be chained, and a second call to the same setter replaces the earlier
     * value.
     */
    public static class Builder{
        private List<String> tag;
        private List<String> contentText;
        private List<String> talkObject;
        private List<String> userScreeShot;
        private Long fromTime;
        private Long toTime;
        private List<String> searchType;
        private boolean useImgClassify = true;

        public Builder() {

        }
        public Builder findTag(ArrayList<String> tag){
            this.tag = tag;
            return this;
        }
        public Builder findContentText(ArrayList<String> contentText){
            this.contentText = contentText;
            return this;
        }
        public Builder findTalkObject(ArrayList<String> talkObject){
            this.talkObject = talkObject;
            return this;
        }
        public Builder findUserScreeShot(ArrayList<String> userScreeShot){
            this.userScreeShot = userScreeShot;
            return this;
        }

        /**
         * Boxed Long so an unset bound stays null; no ordering between fromTime and toTime is
         * checked here.
         */
        public Builder findFromTime(Long fromTime){
           this.fromTime = fromTime;
           return this;
        }
        public Builder findToTime(Long toTime){
            this.toTime = toTime;
            return this;
        }

        /**是否使用图片分类过滤搜索*/
        public Builder setUseImgClassify(boolean useImgClassify){
            this.useImgClassify = useImgClassify;
            return this;
        }
        /**设置搜索的图片类型*/
        public Builder setSearchType(ArrayList<String> typeList){
            this.searchType = typeList;
            return this;
        }

        /**
         * No validation happens; each call makes a new request that shares the builder's current
         * list references.
         */
        public ImgClassifyRequest build(){
            return new ImgClassifyRequest(this);
        }
    }

}
