/*
 * Drives a PlayerModel and sends each player event to every registered PlayerView. Calls must go
 * setDataSource, then prepareAsync; play, playRange and pause do nothing until the prepared
 * callback sets the prepared flag. While playing, the instance posts itself every 10 ms to a
 * main-looper Handler, and its run method reports position and progress, then pauses once a range
 * end is reached. loadVolumes reads the audio file on a background executor and yields one
 * loudness value per block.
 */
package com.baidu.input.meeting.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.input.common.rx.RxUtils;
import com.baidu.ThemeStatLogger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;

public class PlayerPresenterImpl implements PlayerPresenter, Runnable {
    private PlayerModel playerModel;
    /**
     * Set only by the prepared callback and cleared by setDataSource; it gates play, playRange,
     * pause and getDuration.
     */
    private boolean prepared;
    private ArrayList<PlayerView> views;
    /**
     * Bound to the main looper, so run and the volume delivery execute on the main thread.
     */
    private Handler mHandler;
    private String filePath;
    /**
     * End position for playRange. -1 means play on with no end.
     */
    private int stopPosition = -1;
    /**
     * Two-byte little-endian buffer, reused to turn each byte pair into a 16-bit sample.
     */
    private ByteBuffer shortBuffer;

    public PlayerPresenterImpl() {
        this.views = new ArrayList();
        this.mHandler = new Handler(Looper.getMainLooper());
        this.shortBuffer = ByteBuffer.allocate(2);
        this.shortBuffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Releases any previous model and builds a new one with fresh listeners, so a new source
     * always starts unprepared.
     */
    public void setDataSource(String filePath) {
        this.filePath = filePath;
        this.prepared = false;
        if (this.playerModel != null) {
            this.playerModel.release();
        }
        this.playerModel = new PlayerModelImpl();
        this.playerModel.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                Iterator iterator = PlayerPresenterImpl.this.views.iterator();

                while(iterator.hasNext()) {
                    PlayerView view = (PlayerView)iterator.next();
                    view.onPlayerComplete();
                }

                // After completion the views get onPlayerComplete, then a pause, then a seek to 0,
                // which reports position 0 with progress 0.
                PlayerPresenterImpl.this.pause();
                PlayerPresenterImpl.this.seekTo(0);
            }
        });
        this.playerModel.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Iterator iterator = PlayerPresenterImpl.this.views.iterator();

                while(iterator.hasNext()) {
                    PlayerView view = (PlayerView)iterator.next();
                    view.onPlayerError(0);
                }

                ThemeStatLogger.logIfBetween1280And1536(1292,  "error : what : " +  what + ":" + extra);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        this.playerModel.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                PlayerPresenterImpl.this.prepared = true;
                Iterator iterator = PlayerPresenterImpl.this.views.iterator();

                while(iterator.hasNext()) {
                    PlayerView view = (PlayerView)iterator.next();
                    view.onPlayerPrepared(PlayerPresenterImpl.this.playerModel.getDuration());
                }

            }
        });
        this.playerModel.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            public void onSeekComplete(MediaPlayer mp) {
                Iterator iterator = PlayerPresenterImpl.this.views.iterator();

                while(iterator.hasNext()) {
                    PlayerView view = (PlayerView)iterator.next();
                    // Progress is position over duration as a float; at 30000 of 120000 it is
                    // 0.25.
                    view.onSeekComplete((long)PlayerPresenterImpl.this.playerModel.getCurrentPosition(), (float)PlayerPresenterImpl.this.playerModel.getCurrentPosition() * 1.0F / (float)PlayerPresenterImpl.this.playerModel.getDuration());
                }

            }
        });
    }

    /**
     * Needs filePath from setDataSource, and does nothing when it is empty. The count sets how
     * many values are produced.
     */
    public void loadVolumes(final int count) {
        if (!TextUtils.isEmpty(this.filePath)) {
            RxUtils.getExecutor().execute(new Runnable() {
                public void run() {
                    try {
                        RandomAccessFile raf = new RandomAccessFile(new File(PlayerPresenterImpl.this.filePath), "r");
                        long length = raf.length();
                        final ArrayList volumes = new ArrayList();
                        int block;
                        int byteCountPerVolume;
                        int b;
                        int integer;
                        // Files shorter than one 20-byte chunk yield a single value of 0.
                        if (length < 20L) {
                            volumes.add(0);
                        } else {
                            // Example: a 10044-byte file with count 100 gives block 100. That is
                            // already a multiple of 20, so each step skips 80 bytes and reads 20.
                            block = (int)((float)length * 1.0F / (float)count);
                            // Rounding down to a multiple of 20 keeps each read aligned to ten
                            // 16-bit samples. When block is under 20, this becomes 0, skipBytes
                            // gets a negative count and skips nothing, so consecutive chunks are
                            // read.
                            byteCountPerVolume = block - block % 20;
                            // skip the 44-byte WAV header
                            raf.skipBytes(44);
                            byte[] bytesPerVolume = new byte[20];

                            for(integer = 0; integer < count; ++integer) {
                                raf.skipBytes(byteCountPerVolume - 20);
                                // At end of file read returns -1. computeVolume then sizes its
                                // array as -1/2, which is 0, and returns 0.
                                b = raf.read(bytesPerVolume);
                                volumes.add(Integer.valueOf(PlayerPresenterImpl.this.computeVolume(bytesPerVolume, b)));
                            }
                        }
                        raf.close();

                        // Results go to the views through the main-thread handler. The failure
                        // path below calls the views directly on the executor thread.
                        PlayerPresenterImpl.this.mHandler.post(new Runnable() {
                            public void run() {
                                Iterator iterator = PlayerPresenterImpl.this.views.iterator();

                                while(iterator.hasNext()) {
                                    PlayerView view = (PlayerView)iterator.next();
                                    view.onGetVolumes(volumes);
                                }

                            }
                        });
                    } catch (Exception e) {
                        Iterator iterator = PlayerPresenterImpl.this.views.iterator();

                        while(iterator.hasNext()) {
                            PlayerView view = (PlayerView)iterator.next();
                            // A failure anywhere while reading the file reports error type 2.
                            view.onPlayerError(2);
                        }

                        ThemeStatLogger.logIfBetween1280And1536(1293,  "error : " + e.getMessage());
                    }

                }
            });
        }

    }

    /**
     * Requires setDataSource first, since it uses the model created there. Preparation finishes in
     * the prepared callback.
     */
    public void prepareAsync() {
        try {
            this.playerModel.setDataSource(this.filePath);
        } catch (IOException e) {
            Iterator iterator = this.views.iterator();

            while(iterator.hasNext()) {
                PlayerView view = (PlayerView)iterator.next();
                view.onPlayerError(1);
            }

            ThemeStatLogger.logIfBetween1280And1536(1294,  "error : " + e.getMessage());
            return;
        }

        try {
            this.playerModel.prepareAsync();
        } catch (IOException e) {
            Iterator iterator = this.views.iterator();

            while(iterator.hasNext()) {
                PlayerView view = (PlayerView)iterator.next();
                view.onPlayerError(1);
            }

            ThemeStatLogger.logIfBetween1280And1536(1295,  "error : " + e.getMessage());
        } catch (Exception e) {
            Iterator iterator = this.views.iterator();

            while(iterator.hasNext()) {
                PlayerView view = (PlayerView)iterator.next();
                view.onPlayerError(3);
            }

            ThemeStatLogger.logIfBetween1280And1536(1296,  "error : " + e.getMessage());
        }

    }

    public void play() {
        if (this.prepared && !this.playerModel.isPlaying()) {
            this.playerModel.play();
            // Plain play clears any range end left by playRange.
            this.stopPosition = -1;
            // Drops a pending tick so only one 10 ms position loop runs.
            this.mHandler.removeCallbacks(this);
            this.mHandler.postDelayed(this, 10L);
            Iterator iterator = this.views.iterator();

            while(iterator.hasNext()) {
                PlayerView view = (PlayerView)iterator.next();
                view.onPlayerStart();
            }
        }

    }

    public void playRange(int start, int stop) {
        if (this.prepared && !this.playerModel.isPlaying()) {
            this.playerModel.play();
            // Playback starts first and then jumps to start. The run loop pauses at the first tick
            // where the position reaches stop: playRange(1000, 3000) runs until about 3000.
            this.playerModel.seekTo(start);
            this.stopPosition = stop;
            this.mHandler.removeCallbacks(this);
            this.mHandler.postDelayed(this, 10L);
            Iterator iterator = this.views.iterator();

            while(iterator.hasNext()) {
                PlayerView view = (PlayerView)iterator.next();
                view.onPlayerStart();
            }
        }

    }

    public int getDuration() {
        // Returns -1 before preparation, which makes seekTo's reported progress negative in that
        // case.
        return this.prepared ? this.playerModel.getDuration() : -1;
    }

    /**
     * Views are told the target position before the seek is issued. The seek-complete callback
     * later reports the actual position.
     */
    public void seekTo(int msc) {
        Iterator iterator = this.views.iterator();

        while(iterator.hasNext()) {
            PlayerView view = (PlayerView)iterator.next();
            view.onPlayerPostion((long)msc, (float)msc * 1.0F / (float)this.getDuration());
        }

        this.playerModel.seekTo(msc);
    }

    public void pause() {
        if (this.prepared) {
            if (this.playerModel.isPlaying()) {
                this.playerModel.pause();
            }

            // Removing the callbacks ends the 10 ms run loop even when the model was not playing.
            this.mHandler.removeCallbacks(this);
            Iterator iterator = this.views.iterator();

            while(iterator.hasNext()) {
                PlayerView view = (PlayerView)iterator.next();
                view.onPlayerPause();
            }
        }

    }

    public void release() {
        if (this.playerModel != null) {
            if (this.playerModel.isPlaying()) {
                this.playerModel.stop();
            }

            this.playerModel.release();
            // Clears every pending tick and posted task for this handler, so run does not touch
            // the released model.
            this.mHandler.removeCallbacksAndMessages((Object)null);
        }

    }

    /**
     * One tick of the position loop: it reports position and progress, then either pauses at the
     * range end or posts the next tick in 10 ms.
     */
    public void run() {
        int msc = this.playerModel.getCurrentPosition();

        PlayerView view;
        for(Iterator iterator = this.views.iterator(); iterator.hasNext(); view.onPlayerPostion((long)msc, (float)msc * 1.0F / (float)this.playerModel.getDuration())) {
            view = (PlayerView)iterator.next();
        }

        if (this.stopPosition != -1 && msc >= this.stopPosition) {
            this.pause();
            // Reset after pause so a later play is not cut short at the old end.
            this.stopPosition = -1;
        } else {
            this.mHandler.postDelayed(this, 10L);
        }

    }

    /**
     * A view already registered is not added again, so it gets each event once.
     */
    public void addView(PlayerView view) {
        if (!this.views.contains(view)) {
            this.views.add(view);
        }

    }

    public boolean isPlaying() {
        return this.playerModel != null && this.playerModel.isPlaying();
    }

    /**
     * Returns the RMS of the little-endian 16-bit samples divided by 20, or 0 when fewer than 2
     * bytes were read.
     */
    private int computeVolume(byte[] datas, int length) {
        short[] shorts = new short[length / 2];
        int decibel = 0;
        if (shorts.length != 0) {
            int i;
            for(i = 0; i < shorts.length; ++i) {
                ((Buffer) this.shortBuffer).clear();
                this.shortBuffer.put(datas[i * 2]);
                this.shortBuffer.put(datas[i * 2 + 1]);
                shorts[i] = this.shortBuffer.getShort(0);
            }

            long sum = 0L;

            for(i = 0; i < shorts.length; ++i) {
                // Each square is at most 32768 squared, 2^30, so the int product fits before it is
                // widened to long.
                sum += (long)(shorts[i] * shorts[i]);
            }

            // The mean is taken by long division before the square root. Ten samples of 1000 give
            // 10,000,000 / 10 = 1,000,000, root 1000, and 1000 / 20 = 50.
            decibel = (int)(Math.sqrt((double)(sum / (long)shorts.length)) / 20.0D);
        }

        return decibel;
    }
}
