package com.baidu;

import com.baidu.input.common.utils.SysIO;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.ListIterator;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class FileCache
{
  protected ReentrantReadWriteLock fileLock = new ReentrantReadWriteLock();
  protected String filePath;
  protected long mTime;
  protected static ArrayList<FileCache> instances = new ArrayList<>();
  protected static long baseTime = 0L;
  protected static long lastWriteTime;

  protected FileCache() {
    init();
    registerInstance();
  }

  private void registerInstance() {
    if (baseTime == 0L)
      baseTime = System.currentTimeMillis();
    instances.add(this);
  }

  protected abstract TimedData snapshotData();

  protected abstract boolean isEmpty();

  protected abstract void init();

  protected abstract void clearData();

  protected abstract Object getLock();


  protected byte[] readFileBytes() {
    return SysIO.readFile(filePath, false);
  }


  protected final void setHourMark(boolean isStart) {
    synchronized (getLock()) {
      mTime = isStart ? floorToHour(System.currentTimeMillis()) : 0L;
    }
  }

  protected final void resetAndStamp(boolean isStart) {
    synchronized (getLock()) {
      clearData();
      setHourMark(isStart);
    }
  }

  protected final TimedData takeSnapshot(boolean isStart) {
    synchronized (getLock()) {
      TimedData timedData = null;
      if (!isEmpty()) {
        timedData = snapshotData();
        resetAndStamp(isStart);
      }
      return timedData;
    }
  }

  protected void writeToFile(TimedData value, WriteCallback callback) {
    BufferedOutputStream os = null;
    boolean fileFull = false;
    fileLock.writeLock().lock();
    try {
      File file = new File(filePath);
      // stop appending once the file has reached 256 KB
      fileFull = file != null && file.exists() && file.length() >= 262144L;
      if (!fileFull) {
        os = new BufferedOutputStream(new FileOutputStream(filePath, true));
        writeHeader(os, value);
        writeEntries(os, value);
        os.flush();
      }
      if (file.exists() && callback != null) {
        callback.onWritten();
      }
    } catch(Exception ignored) {

    } finally {
      if (os != null) {
        try {
          os.close();
        } catch(IOException ignored) {

        }
      }
      fileLock.writeLock().unlock();
    }
  }

  protected abstract void writePrefix(BufferedOutputStream os) throws Exception;

  protected void updateBaseTime() {
    if (lastWriteTime > 0L)
      baseTime = lastWriteTime;
  }

  protected final boolean isExpired() {
    synchronized (getLock()) {
      boolean isExpired = false;
      if (mTime == 0L)
        mTime = floorToHour(System.currentTimeMillis());
      else if ((System.currentTimeMillis() - mTime) > 0x0036EE80)
        isExpired = true;
      return isExpired;
    }
  }

  protected static final long floorToHour(long timestamp) {
    return timestamp - (timestamp % 0x36EE80);
  }

  protected void writeHeader(BufferedOutputStream os, TimedData value) throws Exception {
    writePrefix(os);
    os.write(StatsEncoder.encodeInt(Integer.parseInt(new SimpleDateFormat("yyyyMMddHH", Locale.CHINA).format(new Date(value.getTime())))));
  }

  protected abstract void writeEntries(BufferedOutputStream os, TimedData value) throws Exception;

  public static final void flushAll(boolean background) {
    if (instances != null) {
      ListIterator<FileCache> iterator = instances.listIterator();
      try {
        while (iterator.hasNext()) {
          FileCache cache;
          if (!(cache = iterator.next()).isSkipFlush())
            cache.saveWithoutCallback(background, false);
        }
      } catch(Exception ignored) {

      }
    }
  }

  public static final void deleteAll() {
    if (instances != null) {
      for (FileCache cache : instances) {
        if (!cache.isPersistent())
          cache.deleteFile();
      }
    }
  }

  public final boolean fileExists() {
    boolean exists = false;
    fileLock.readLock().lock();
    try {
      if (filePath != null) {
        exists = new File(filePath).exists();
      }
    } catch(Throwable ignored) {
      exists = false;
    } finally {
      fileLock.readLock().unlock();
    }
    return exists;
  }

  public final byte[] readData() {
    byte[] data = null;
    fileLock.readLock().lock();
    try {
      data = readFileBytes();
    } catch(Throwable ignored) { } finally {
      fileLock.readLock().unlock();
    }
    return data;
  }

  public final boolean deleteFile() {
    boolean deleted = false;
    updateBaseTime();
    fileLock.writeLock().lock();
    try {
      deleted = new File(filePath).delete();
    } catch(Throwable ignored) {
      deleted = false;
    } finally {
      fileLock.writeLock().unlock();
    }
    return deleted;
  }

  public final boolean save(boolean background, boolean isStart, WriteCallback callback) {
    TimedData snapshot = takeSnapshot(isStart);
    boolean performed = false;
    if (snapshot != null) {
      if (!background) {
        (new Thread(new WriteTask(this, snapshot, callback))).start();
      } else {
        writeToFile(snapshot, callback);
      }
      lastWriteTime = System.currentTimeMillis();
      performed = true;
    }
    return performed;
  }

  public final boolean saveWithoutCallback(boolean background, boolean startMark) {
    return save(background, startMark, null);
  }

  protected abstract boolean isPersistent();

  protected abstract boolean isSkipFlush();


  public interface WriteCallback
  {
    void onWritten();
  }
}
