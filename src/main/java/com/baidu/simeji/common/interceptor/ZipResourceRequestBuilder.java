package com.baidu.simeji.common.interceptor;

public class ZipResourceRequestBuilder {

    public static final String DEFAULT_URL = "https://localhost:9528/";
    public static final String DEFAULT_HOST = "localhost";
    public static final int DEFAULT_PORT = 9528;

    /**
     * Slashes in the zip path are escaped, e.g. "/sdcard/a.zip" becomes "%2fsdcard%2fa.zip".
     * Percent, plus and ampersand characters are escaped in both the zip path and the file name.
     */
    public static String buildUrl(String zip, String file) {
        StringBuilder builder = new StringBuilder(DEFAULT_URL);
        zip = escapeQueryValue(zip).replace("/", "%2f");
        builder.append("?zip=").append(zip).append("&file=").append(escapeQueryValue(file));
        return builder.toString();
    }

    private static String escapeQueryValue(String value) {
        return value.replace("%", "%25").replace("+", "%2b").replace("&", "%26");
    }

}
