package com.baidu.input.runner;

import com.baidu.aiboard.ImeService;
import com.baidu.input.installer.PatchUpdateSoftInstaller;
import com.baidu.input.network.CheckWareReq;
import com.baidu.input.network.INetListener;
import com.baidu.input.pub.Global;

/**
 * The update check of last resort, run by the keyboard while no notice has come for a week: it
 * asks for the newest version itself and, when there is one, marks the option so that the next
 * key press opens the update screen.
 */
public class PlanBRunner extends AbsRunner implements INetListener {

    public static final int CODE = 104;
    private static final int REQ_CHECK_WARE = 5;
    private static final short FLAG_PLAN_B_UPDATE = 1710;

    public PlanBRunner(ImeService service) {
        super(null, CODE);
    }

    @Override
    protected void execute() {
        new CheckWareReq(REQ_CHECK_WARE, 0, this).start();
    }

    @Override
    public void toUI(int type, String[] result) {
        if (type == REQ_CHECK_WARE && result != null && result[0] != null
                && new PatchUpdateSoftInstaller.VersionParser().parseResponse(result[0])) {
            Global.option.setFlag(FLAG_PLAN_B_UPDATE, true);
            Global.option.save(true);
        }
    }
}
