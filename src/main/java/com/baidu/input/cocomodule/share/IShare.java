/*
 * Declares the share entry points, a pluggable dialog that receives the built ShareParam, share
 * types and listener, and a listener told with a string how sharing was delivered.
 */
package com.baidu.input.cocomodule.share;

import com.baidu.input.common.share.ShareParam;

public interface IShare {

    interface ShareDialog {
        void show(ShareParam param, int[] shareTypes,
                  ShareCompleteListener listener);
    }

    void share(final String path, int type, int[] shareTypes,
               ShareCompleteListener listener);
    void shareWithDialog(ShareDialog dialog, final String path, int type,
                         int[] shareTypes, ShareCompleteListener listener);

    interface ShareCompleteListener {
        void onShareComplete(String type);
    }
}
