package com.baidu.input.common.share;

import android.webkit.MimeTypeMap;

/**
 * The kinds of share, as ShareParam's type: text, image, video, link, audio, file.
 */
public final class ShareType {
    public static final int TEXT = 1;
    public static final int IMAGE = 2;
    public static final int VIDEO = 3;
    public static final int LINK = 4;
    public static final int AUDIO = 5;
    public static final int FILE = 6;

    private ShareType() {
    }

    /**
     * The mime type of a file by its extension; unknown extensions give a generic type.
     */
    public static String getMimeType(String path) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(path);
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        return type == null ? "*/*" : type;
    }
}
