package com.baidu.simeji.common.interceptor;

public class ZipResourceRequestBuilder {

    public static final String DEFAULT_URL = "https://localhost:9528/";
    public static final String DEFAULT_HOST = "localhost";
    public static final int DEFAULT_PORT = 9528;

    /**
     * Only slashes in the zip path are escaped, e.g. "/sdcard/a.zip" becomes "%2fsdcard%2fa.zip".
     * The file name is appended as given.
     */
    public static String buildUrl(String zip, String file) {
        StringBuilder builder = new StringBuilder(DEFAULT_URL);
        zip = zip.replace("/", "%2f");
        builder.append("?zip=").append(zip).append("&file=").append(file);
        return builder.toString();
    }

}
