/*
 * Writes an 8-byte record to a file whose name depends on the type: 0, 1 and 2 select three
 * different file names. Callers either build an instance, call setValue and then save, or call
 * saveRecord. saveRecord creates a handler when none is passed, copies the first eight bytes of rd
 * and saves. save overwrites the file with all eight bytes, and writes nothing if setValue was
 * never called.
 */
package com.baidu.input.ime;

import android.content.Context;

import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.pub.SysInfo;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 应用推广情况获取
 */
public final class RecAppRecommendHandler {

    private byte type = -1;        //应用推广类型
    private String filePath;    //日志存储路径
    private int len;
    private byte data[];    //记录数据(8个字节)

    public RecAppRecommendHandler(Context context, byte type) {
        this.type = type;
        len = 0;
        data = new byte[8];

        String p = "";
        SysInfo.init(context);
        StrGroup.loadResources(context, false);
        if (0 == type) {
            p = "guide";
        } else if (1 == type) {
            p = "shortcut";
        } else if (2 == type) {
            p = "install";
        }
        filePath = FilesManager.getInstance().getFilePath(p);
    }

    /**
     * 指定索引值存储固定的值
     */
    public void setValue(byte i, byte val) {
        // i must be 0 to 7. len counts calls, not distinct indexes, so save only uses it to check
        // that something was set.
        data[i] = val;
        len++;
    }

    /**
     * 保存到文件
     */
    public final void save() {
        try {
            File f = new File(filePath);
            if (!f.exists()) {
                // The file is created even when len is 0, leaving it empty. Every exception in
                // save is swallowed.
                f.createNewFile();
            }
            if (len >= 1) {
                // append=false truncates the file. All eight bytes are written, and slots never
                // set keep the 0 of the new array.
                FileOutputStream fos = new FileOutputStream(f, false);
                try {
                    fos.write(data);
                } finally {
                    fos.close();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 写入8个字节的记录并保存
     */
    public static void saveRecord(Context context, RecAppRecommendHandler r, byte type, byte[] rd) {
        if (null == r) {
            r = new RecAppRecommendHandler(context, type);
        }
        if (r != null) {
            // rd must hold at least eight bytes.
            for (byte i = 0; i < 8; i++) {
                r.setValue(i, rd[i]);
            }
            r.save();
        }
    }
}
