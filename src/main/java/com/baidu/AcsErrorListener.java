package com.baidu;

public interface AcsErrorListener {

    void onError(Exception e, String message);
}
