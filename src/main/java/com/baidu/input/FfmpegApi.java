package com.baidu.input;

public class FfmpegApi {
    /**
     * While null or empty, FfmpegJni loads the library by name through System.loadLibrary.
     */
    private static String soPath = null;

    /**
     * @return 返回ffmpegSo所在文件夹路径
     */
    public static String getSoPath() {
        return soPath;
    }
}
