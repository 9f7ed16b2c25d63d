/*
 * Sets the held ViewDragHelper to drag state 0 when run, which notifies its callback and drops the
 * captured view.
 */
package com.baidu.input.ime.reconstruction;

class DragStateResetRunnable implements Runnable {

    ViewDragHelper viewDragHelper;

    @Override
    public void run() {
        viewDragHelper.setDragState(0);
    }

}
