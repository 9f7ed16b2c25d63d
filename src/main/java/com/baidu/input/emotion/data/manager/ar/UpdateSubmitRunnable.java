/*
 * Runnable that sets the submitted flag on the emoji record with the given name through the
 * manager's database helper. Fill in all three fields before running it.
 */
package com.baidu.input.emotion.data.manager.ar;

class UpdateSubmitRunnable implements Runnable {
    boolean submitted;

    String name;

    AREmojiManager manager;

    @Override
    public void run() {
        manager.dbManager.updateSubmitByName(name, submitted);
    }
}
