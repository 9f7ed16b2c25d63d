package com.baidu;

import com.baidu.input.common.stats.BaseStats;
import com.baidu.input.common.stats.cache.StatsCacheConfiguration;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.ImeBaseGlobal;

import java.nio.charset.StandardCharsets;

/**
 * A log kept in an encrypted file and uploaded with its type. Records are kept only after start;
 * each is its type, its length in two bytes and its bytes.
 */
public abstract class LogcatStats extends BaseStats {
    private volatile boolean started;

    protected LogcatStats(String fileName, short uploadType) {
        super(new StatsCacheConfiguration.Builder()
                .filePath(FilesManager.getInstance().getFilePath(fileName))
                .build());
        cache.setInterceptor(data -> ImeBaseGlobal.cipher.RSAEncrypt(data));
        setUploader(new StatsApiUploader("an14", "ck", uploadType));
    }

    public void start() {
        started = true;
    }

    public void flush(boolean background) {
        super.flush(true, background);
    }

    protected void write(int type, byte[] data) {
        if (!started || data == null || data.length == 0 || data.length > 0xFFFF) {
            return;
        }
        synchronized (cache) {
            cache.beginTransaction()
                    .writeByte((byte) type)
                    .writeByte((byte) (data.length & 0xFF))
                    .writeByte((byte) (data.length >> 8))
                    .writeBytes(data)
                    .endTransaction();
        }
    }

    protected void write(int type, String text) {
        write(type, text == null ? null : text.getBytes(StandardCharsets.UTF_8));
    }
}
