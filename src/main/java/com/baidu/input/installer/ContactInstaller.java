/*
 * Shows a progress dialog while a ContactRunner works, then turns the runner's result into one of
 * two alerts. onRunnerResult records the outcome in state, and the next run() reads that state and
 * shows the matching alert; every other state goes to AbsInstaller's run().
 */
package com.baidu.input.installer;

import android.app.Activity;
import android.content.Context;

import com.baidu.input.R;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.runner.ContactRunner;

public class ContactInstaller extends AbsInstaller {
    
    public ContactInstaller(Context context) {
        super(context);
        buildProgress((byte) 51, StrGroup.getInfoWithWaiting((byte) 21));
        runner = new ContactRunner(this, (byte) 1, context, true);
        runner.start();
    } // ContactInstaller
    
    @Override
    public void run() {
        if (running) {
            switch(state) {
            case 26:
                dismissDialog(true);
                // Setting state back to 1 makes any later run() fall through to super.run()
                // instead of building the same alert again.
                state = 1;
                buildAlert((byte) 51, messages[60], 0, 0,
                           R.string.bt_confirm);
                break;
            case 27:
                dismissDialog(true);
                state = 1;
                buildAlert((byte) 51, messages[61], 0, 0,
                           R.string.bt_confirm);
                break;
            default:
                super.run();
                break;
            } // switch
        } // if
    } // run
    
    @Override
    protected void onRunnerResult(int state, int progress) {
        if (state == 1) {
            if (progress > 0) {
                // A progress of 1 or more gives state 26, and zero or a negative value gives 27; a
                // runner state other than 1 leaves this.state unchanged.
                this.state = 26;
            } else {
                this.state = 27;
            }
        } // if
    } // onRunnerResult
    
    @Override
    protected void finish() {
        super.finish();
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.float_right_in,
                    R.anim.float_right_out);
        }
    }
}
