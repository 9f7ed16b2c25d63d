/*
 * Records mono 16-bit PCM from the microphone at 44100 Hz into a WAV file. start() begins capture
 * and queues a writer task on one background thread; the task writes a placeholder header, copies
 * audio until recording stops, then rewrites the header with the real length. stop() ends the
 * capture loop, and release() shuts the writer thread down and frees the recorder, so the calls go
 * start, stop, release.
 */
package com.baidu.input.emotion.type.ar.armake;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.widget.Toast;

import okio.BufferedSink;
import okio.Okio;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RecordEncoder {

    //配置
    private final AudioRecord mAudioRecord;
    private final byte[] mBuffer;
    //输出文件路径
    private final String filePath;
    private final Executor writeExecutor;

    public RecordEncoder(String path) {
        // The buffer size is the platform minimum for these settings. If the recorder cannot be
        // set up, its state is not initialized, and start() checks for that.
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                AudioRecord.getMinBufferSize(44100,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        // Each read takes up to 1024 bytes, which is 512 samples of mono 16-bit audio.
        mBuffer = new byte[1024];
        // There is a single thread, so a second start() queues its writer behind the first one.
        writeExecutor = Executors.newSingleThreadExecutor();
        filePath = path;
    }

    //---------------------------对外API-------------------------------

    /**
     * 启动录音，在后台线程把 PCM 数据写入 WAV 文件
     */
    public void start() {
        if (!isInitialized()) {
            ToastUtil.showTextRes(Emotion.getContext(), R.string.aremotion_recording_init_error, Toast.LENGTH_SHORT);
            return;
        }
        // Recording starts before the task is queued so that the loop's isRecording() check sees
        // it running; otherwise the loop would end at once and leave a file holding only the
        // header.
        mAudioRecord.startRecording();
        writeExecutor.execute(() -> {
            BufferedSink writer = null;
            RandomAccessFile raf = null;
            try {
                // Any previous file at the path is removed. If the new file cannot be created,
                // nothing is written.
                FileUtils.delete(filePath);
                if (FileUtils.createNewFile(filePath)) {
                    //write header
                    writer = Okio.buffer(Okio.sink(new File(filePath)));
                    // Data length 0 is a placeholder, because the size is unknown until recording
                    // stops.
                    writer.write(buildWavHeader(1, 44100, 16, 0));
                    while (isRecording()) {
                        //读取数据 存储数据
                        int size = mAudioRecord.read(mBuffer, 0, mBuffer.length);
                        if (size > 0) {
                            writer.write(mBuffer, 0, size);
                        }
                    }
                    writer.flush();
                    // Overwrites the first 44 bytes in place with the real length. Example: one
                    // second of audio is 88200 bytes in an 88244-byte file, so dataLength is 88200
                    // and ChunkSize is 88236.
                    raf = new RandomAccessFile(filePath, "rw");
                    raf.write(buildWavHeader(1, 44100, 16, raf.length() - 44));
                    raf.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(raf);
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public boolean isInitialized() {
        return AudioRecord.STATE_INITIALIZED == mAudioRecord.getState();
    }


    public void stop() {
        if (AudioRecord.STATE_INITIALIZED == mAudioRecord.getState()) {
            mAudioRecord.stop();
        }
    }

    public boolean isRecording() {
        return mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
    }

    /**
     * 释放录音对象
     */
    public void release() {
        ((ExecutorService) writeExecutor).shutdown();
        mAudioRecord.release();
    }


    /**
     * Builds the 44-byte RIFF/WAVE header, with multi-byte fields in little-endian order.
     * ChunkSize is the file size minus the 8-byte RIFF prefix. For 44100 Hz, mono and 16 bits,
     * byteRate is 44100*1*16/8 = 88200.
     */
    private byte[] buildWavHeader(int channels, int sampleRate, int bitDepth, long dataLength) {
        byte[] header = new byte[44];
        long totalDataLength = dataLength + 44 - 8;
        long byteRate = sampleRate * channels * bitDepth / 8;

        //RIFF
        header[0] = 'R';  // RIFF
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';

        header[4] = (byte) (totalDataLength & 0xff);    // ChunkSize
        header[5] = (byte) ((totalDataLength >> 8) & 0xff);
        header[6] = (byte) ((totalDataLength >> 16) & 0xff);
        header[7] = (byte) ((totalDataLength >> 24) & 0xff);

        //WAVE
        header[8] = 'W';  // WAVE
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';

        //FMT
        header[12] = 'f';  // 'fmt '
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';

        header[16] = 16; // Subchunk1Size
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;

        header[20] = 1;  // AudioFormat
        header[21] = 0;

        header[22] = (byte) channels; //NumChannels
        header[23] = 0;

        header[24] = (byte) (sampleRate & 0xff);    //SampleRate
        header[25] = (byte) ((sampleRate >> 8) & 0xff);
        header[26] = (byte) ((sampleRate >> 16) & 0xff);
        header[27] = (byte) ((sampleRate >> 24) & 0xff);

        header[28] = (byte) (byteRate & 0xff);       // ByteRate
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);

        // Block align is computed with a fixed 16 bits per sample, and bitDepth feeds only
        // byteRate; mono gives 2 bytes per sample frame.
        header[32] = (byte) (channels * 16 / 8);            //BlockAlign
        header[33] = 0;

        header[34] = 16;  // BitsPerSample
        header[35] = 0;

        //DATA
        header[36] = 'd';  // 'data'
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';

        // Size of the PCM data that follows the header; only its low 32 bits are written.
        header[40] = (byte) (dataLength & 0xff);
        header[41] = (byte) ((dataLength >> 8) & 0xff);
        header[42] = (byte) ((dataLength >> 16) & 0xff);
        header[43] = (byte) ((dataLength >> 24) & 0xff);

        return header;
    }
}
