/*
 * Builds a fresh adapter on each request, bound to the candidate view's current cand handler. The
 * item count is the visitor's candidate count.
 */
package com.baidu.input.ime.cand.slide;

import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.Global;

public class CoreStringSlidingCellFactory implements ISlidingCellFactory {
    private final CoreStringVisitor visitor;

    @Override
    public Object getItem(int index) {
        return createAdapter(index);
    }


    public CoreStringSlidingCellFactory(CoreStringVisitor visitor) {
        this.visitor = visitor;
    }


    public CoreStringSlidingCellAdapter createAdapter(int index) {
        CoreString coreString = visitor.getCoreString(index);
        // With no string at that index there is no adapter, so getItem can return null.
        if (coreString == null) {
            return null;
        } else {
            return new CoreStringSlidingCellAdapter(coreString, Global.imeService.candidateView.candHandler, index);
        }
    }

    @Override
    public int getItemCount() {
        return visitor.getCount();
    }
}
