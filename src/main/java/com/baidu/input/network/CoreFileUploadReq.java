package com.baidu.input.network;

import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.AccountManagerFactory;
import com.baidu.input.pub.FileSys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Uploads the core parameter files, vkword.txt as "0" and usrinfo_stat.ini as "1" (the keys of
 * the tag JSON), after the account key and the tag JSON, and reports the outcome with type 118.
 */
public class CoreFileUploadReq extends CoreFileClearReq {

    private static final String[] FILES = {"vkword.txt", "usrinfo_stat.ini"};

    public CoreFileUploadReq(INetListener listener) {
        super(listener);
    }

    public void start() {
        List<byte[]> contents = buildKeys();
        List<String> names = new ArrayList<>(Arrays.asList("ukey", "key").subList(0, contents.size()));
        for (int i = 0; i < FILES.length; i++) {
            byte[] data = FileSys.readFile(FilesManager.getInstance().getFilePath(FILES[i]), false);
            if (data != null) {
                names.add(String.valueOf(i));
                contents.add(data);
            }
        }
        String[] parts = names.toArray(new String[0]);
        send(AccountManagerFactory.getManager()
                .postArrays(parts, parts, contents.toArray(new byte[][]{})));
    }

    @Override
    protected int resultType() {
        return 118;
    }
}
