package com.baidu.input.ime.ocr;

/**
 * A failed recognition step; the message is shown to the user.
 */
public class OcrException extends RuntimeException {
    public OcrException(String message) {
        super(message);
    }
}
