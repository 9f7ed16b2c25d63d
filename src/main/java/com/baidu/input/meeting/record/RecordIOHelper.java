package com.baidu.input.meeting.record;

import android.os.StatFs;

import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.voice.model.VoiceError;
import com.baidu.input.voice.presenter.nlu.NluResult;
import com.baidu.input.voice.view.VoiceView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Appends the recorded pcm (16 kHz, 16 bit, mono: 32 bytes per ms) to the note's wav file behind a
 * 44-byte header and watches the file size and the free space.
 */
public class RecordIOHelper implements VoiceView {

    public interface WritePcmData {
        void maxRecordTimeReached();

        void maxRecordTimeNear();

        void onNoMoreSpace();

        void onSpaceLow();
    }

    private static final int HEADER_SIZE = 44;
    private static final int SAMPLE_RATE = 16000;
    private static final long MAX_FILE_SIZE = Integer.MAX_VALUE;
    private static final long NEAR_MAX_SIZE = MAX_FILE_SIZE - 10L * 60 * 1000 * 32;
    private static final long NO_SPACE_SIZE = 10L * 1024 * 1024;
    private static final long LOW_SPACE_SIZE = 100L * 1024 * 1024;

    private final String filePath;
    private final WritePcmData listener;
    private RandomAccessFile file;
    private boolean fileReady;
    private boolean nearNotified;
    private boolean lowNotified;
    private boolean stopped;

    public RecordIOHelper(String filePath, WritePcmData listener) {
        this.filePath = filePath;
        this.listener = listener;
        fileReady = prepareFile();
    }

    private boolean prepareFile() {
        if (filePath == null) {
            return false;
        }
        File target = new File(filePath);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            if (!target.exists() || target.length() < HEADER_SIZE) {
                RandomAccessFile raf = new RandomAccessFile(target, "rw");
                try {
                    raf.setLength(0);
                    raf.write(buildHeader(0));
                } finally {
                    raf.close();
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static byte[] buildHeader(long dataLength) {
        ByteBuffer buffer = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(new byte[]{'R', 'I', 'F', 'F'}).putInt((int) (dataLength + HEADER_SIZE - 8));
        buffer.put(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '}).putInt(16);
        buffer.putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2);
        buffer.putShort((short) 2).putShort((short) 16);
        buffer.put(new byte[]{'d', 'a', 't', 'a'}).putInt((int) dataLength);
        return buffer.array();
    }

    public boolean isFileReady() {
        return fileReady;
    }

    public String getPcmFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return filePath == null ? 0 : new File(filePath).length();
    }

    public boolean isMaxReached() {
        return getFileSize() >= MAX_FILE_SIZE;
    }

    public boolean isNoMoreSpace() {
        return getAvailableSpace() < NO_SPACE_SIZE;
    }

    private long getAvailableSpace() {
        File parent = new File(filePath).getParentFile();
        if (parent == null || !parent.exists()) {
            return 0;
        }
        return new StatFs(parent.getPath()).getAvailableBytes();
    }

    private void open() {
        if (file == null && fileReady) {
            try {
                file = new RandomAccessFile(filePath, "rw");
                file.seek(file.length());
            } catch (IOException e) {
                file = null;
            }
        }
    }

    private void close() {
        if (file != null) {
            try {
                long dataLength = file.length() - HEADER_SIZE;
                file.seek(0);
                file.write(buildHeader(dataLength));
            } catch (IOException ignored) {
            } finally {
                IOUtils.closeQuietly(file);
            }
            file = null;
        }
    }

    public void release() {
        close();
    }

    @Override
    public void setIsUsingOfflineVoice(boolean useOfflineEngine) {
    }

    @Override
    public void onReady() {
        stopped = false;
        open();
    }

    @Override
    public void onBegin(String sn) {
    }

    @Override
    public void onPcmData(byte[] data, int start, int length) {
        if (stopped) {
            return;
        }
        open();
        if (file == null) {
            return;
        }
        try {
            file.write(data, start, length);
            long size = file.length();
            if (size >= MAX_FILE_SIZE) {
                stopped = true;
                listener.maxRecordTimeReached();
            } else if (size >= NEAR_MAX_SIZE && !nearNotified) {
                nearNotified = true;
                listener.maxRecordTimeNear();
            }
        } catch (IOException e) {
            stopped = true;
            listener.onNoMoreSpace();
            return;
        }
        long available = getAvailableSpace();
        if (available < NO_SPACE_SIZE) {
            stopped = true;
            listener.onNoMoreSpace();
        } else if (available < LOW_SPACE_SIZE && !lowNotified) {
            lowNotified = true;
            listener.onSpaceLow();
        }
    }

    @Override
    public void onVolume(int volumePercent, int volume) {
    }

    @Override
    public void onEnd(String sn) {
    }

    @Override
    public void onResult(String sn, String text, int type) {
    }

    @Override
    public void onFinish(String text, NluResult result, String resultType, String pcm, VoiceError voiceError, int insertPosition) {
    }

    @Override
    public void onExit() {
        close();
    }
}
