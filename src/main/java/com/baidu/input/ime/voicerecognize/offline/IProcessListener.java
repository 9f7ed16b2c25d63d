package com.baidu.input.ime.voicerecognize.offline;

public interface IProcessListener {

    enum ErrorType {
        NO_ERROR,
        FETCH_ERROR,
        NOT_SUPPORT_ERROR,
        CANCELED
    }

    void onProcessChanged(ErrorType errorType, int progress, int totalSize);
}
