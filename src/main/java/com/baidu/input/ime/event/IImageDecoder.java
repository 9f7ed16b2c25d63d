package com.baidu.input.ime.event;

/**
 * 图片解码器.
 */
public interface IImageDecoder {

    /**
     * 解码图片并存入指定目录.
     * @param data 解析图片所需要数据
     * @return 图片存在路径
     */
    String decode(String data);
}
