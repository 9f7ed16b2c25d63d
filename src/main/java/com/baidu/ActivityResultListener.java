/*
 * Callback for a delivered activity result, returning a boolean outcome.
 */
package com.baidu;

import android.content.Intent;

public interface ActivityResultListener {

    /**
     * 处理Activity结果回调
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

}
