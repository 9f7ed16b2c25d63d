package com.baidu.input.common.share;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Builds the content uri under which another app may read a shared file.
 */
public interface IUriProvider {
    Uri getUriForFiles(Context context, String authority, File file, File original);
}
