package com.baidu.input.pub;

/**
 * Turns downloaded data into the object it describes.
 */
public interface IParser {

    Object parseData(Object data);
}
