package com.baidu.input.ime.paneleasteregg;

import static org.junit.Assert.assertTrue;

import com.baidu.input.ime.params.util.SkinPathUtil;
import com.baidu.input.network.task.AbsReqTask;
import com.baidu.input.pub.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PanelEasterEggHelperTest {

    @Test
    public void anEggUnpackedAfterTheSyncSavedItsTimeIsKeptByTheNextSync() throws Exception {
        SkinPathUtil.loadSkinArrays(RuntimeEnvironment.getApplication().getResources());
        String dir = PanelEasterEggHandler.easterEggDir + 5;
        String raw = dir + SkinPathUtil.exts[21];
        new File(raw).getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(raw))) {
            zip.putNextEntry(new ZipEntry("egg.css"));
            zip.write('a');
        }
        // The sync saved its time when it started the download, a minute before it finished.
        Global.option.setLong((short) 2748, System.currentTimeMillis() - 60000);
        AbsReqTask task = new AbsReqTask() {
            public boolean isValid() { return true; }
            public void start() {}
            public void stop() {}
            public int getFailCode() { return 0; }
        };
        task.setSucceeded(true);
        new PanelEasterEggHelper.DownloadTaskListener(5, raw, dir, 1).onTaskStateChanged(task, 3);

        new PanelEasterEggHelper.PanelEasterEggUpdateListener(1, 1)
                .toUI(0, new String[] {"{\"data\":[{\"id\":2,\"res\":[5]}]}"});

        assertTrue(new File(dir, "egg.css").exists());
    }
}
