/*
 * Callback reporting which item a strategy shared and whether the share succeeded.
 */
package com.baidu.input.layout.share;

public interface IShareListener {
    void onItemSelected(IShareStrategy strategy, ShareItem item, boolean succedded);
}
