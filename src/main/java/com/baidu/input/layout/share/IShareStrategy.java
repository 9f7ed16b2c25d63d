/*
 * Contract for a share-channel source: counting and indexing items, matching intents, and sharing
 * one item with a callback.
 */
package com.baidu.input.layout.share;

import android.content.Intent;

public interface IShareStrategy {
    int getCount();
    int getSupportedCount();
    ShareItem getItem(int index);
    boolean canHandle(Intent intent);
    void shareTo(ShareItem item, IShareListener listener);
}
