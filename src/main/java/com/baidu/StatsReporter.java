package com.baidu;

import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.baidu.input.common.stats.BaseStats;
import com.baidu.input.common.stats.cache.StatsCacheConfiguration;
import com.baidu.input.common.stats.cache.StatsCacheInterceptor;
import com.baidu.input.common.stats.uploader.StatsUploadCallback;
import com.baidu.input.common.utils.SysIO;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.ImeBaseGlobal;

import java.io.UnsupportedEncodingException;

public class StatsReporter extends BaseStats
{
  private volatile long time = 0L;

  public StatsReporter() {
    super(new StatsCacheConfiguration.Builder()
        .memoryLimit((short) 4096)
        .fileLimit(50 * 1024)
        .flushThreshold((short) 2048)
        .filePath(FilesManager.getInstance().getFilePath("logcatkpop"))
        .build());
    cache.setInterceptor(new StatsCacheInterceptor() {
      @Override
      public byte[] intercept(byte[] data) {
        return ImeBaseGlobal.cipher.RSAEncrypt(data);
      }
    });
    setUploader(new StatsApiUploader("an14", "ck", (short) 2));
  }

  public void start() {
    if (!PreferenceManager.defaultPreference.getBoolean(1814, false)) {

    }
  }

  public void flush(boolean background) {
    if (PreferenceManager.defaultPreference.getBoolean(1814, false)) {
      super.flush(true, background);
    }
  }

  @Override
  public void upload(StatsUploadCallback callback) {
    if (PreferenceManager.defaultPreference.getBoolean(1818, false)) {
      super.upload(callback);
    }
  }

  // Nothing is recorded while a password field is focused or recording is switched off.
  private boolean canRecord(byte module, byte event) {
    int input = ImeBaseGlobal.getInputType() & EditorInfo.TYPE_MASK_VARIATION;
    return input != EditorInfo.TYPE_TEXT_VARIATION_PASSWORD
            && input != EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            && input != EditorInfo.TYPE_TEXT_VARIATION_WEB_PASSWORD
            && PreferenceManager.defaultPreference.getBoolean(1814, false)
            && module > 0
            && event > 0;
  }

  private void writeHeader() {
    if (cache.size() == 0) {
      byte[] token = buildToken();
      if (token != null) {
        synchronized (cache) {
          cache.beginTransaction()
              .writeByte((byte) 16)
              .writeByte((byte) 24)
              .writeByte((byte) token.length)
              .writeBytes(token)
              .endTransaction();
        }
      }
    }
  }

  private byte[] buildToken() {
    StringBuilder stringBuilder = new StringBuilder();
    byte[] data = SysIO.readFile(FilesManager.getInstance().getFilePath("skin.token"), false);
    if (data != null)
      stringBuilder.append(new String(data));
    else
      stringBuilder.append("");
    data = toUtf8Bytes(stringBuilder.append("|")
        .append(System.currentTimeMillis())
        .append("|")
        .append(ImeBaseGlobal.uid).toString());
    return data;
  }

  private byte[] toUtf8Bytes(String text) {
    byte[] data = null;
    if (!TextUtils.isEmpty(text)) {
      try {
        data = text.getBytes("UTF-8");
      } catch (UnsupportedEncodingException ignored) {}

      if (data != null && data.length > 0xFF)
        data = null;
    }
    return data;
  }

  public void recordBytes(byte module, byte event, byte[] data) {
    if (canRecord(module, event)) {
      if (data != null && data.length != 0 && data.length <= 255) {
        writeHeader();
        synchronized (cache) {
          cache.beginTransaction()
              .writeByte(event)
              .writeByte(module)
              .writeByte((byte) data.length)
              .writeBytes(data)
              .endTransaction();
        }
      }
    }
  }

  public void recordString(byte module, byte event, String data) {
    recordBytes(module, event, toUtf8Bytes(data));
  }

  public void recordByte(byte module, byte event, byte data) {
    if (canRecord(module, event)) {
      writeHeader();
      synchronized (cache) {
        cache.beginTransaction()
            .writeByte(event)
            .writeByte(module)
            .writeByte(data)
            .endTransaction();
      }
    }
  }

  public void recordInt(byte module, byte event, int data) {
    if (canRecord(module, event) && data >= 0x0000) {
      writeHeader();
      byte[] buf = {
              (byte) (data & 0xFF),
              (byte) ((data >> 8) & 0xFF),
              (byte) ((data >> 16) & 0xFF),
              (byte) ((data >> 24) & 0xFF)
      };
      synchronized (cache) {
        cache.beginTransaction()
            .writeByte(event)
            .writeByte(module)
            .writeByte((byte) buf.length)
            .writeBytes(buf)
            .endTransaction();
      }
    }
  }

  public void recordShort(byte module, byte event, short data) {
    if (canRecord(module, event) && data >= 0x0000) {
      writeHeader();
      byte[] buf = {
              (byte) (data & 0xFF),
              (byte) ((data >> 8) & 0xFF)
      };
      synchronized (cache) {
        cache.beginTransaction()
            .writeByte(event)
            .writeByte(module)
            .writeBytes(buf)
            .endTransaction();
      }
    }
  }

  public void recordShorts(byte module, byte event, short[] data) {
    if (canRecord(module, event)) {
      if (data != null && data.length != 0) {
        writeHeader();
        int len = data.length << 1;
        byte[] buf = {
                (byte) (len & 0xFF),
                (byte) ((len >> 8) & 0xFF)
        };
        synchronized (cache) {
          cache.beginTransaction()
              .writeByte(event)
              .writeByte(module)
              .writeBytes(buf);
          for (short val : data) {
            cache.writeByte((byte) (val & 0xFF))
                .writeByte((byte) ((val >> 8) & 0xFF));
          }
          cache.endTransaction();
        }
      }
    }
  }

  public void recordShortsWithTail(byte module,
                                   byte event,
                                   short[] data,
                                   byte tail1,
                                   byte tail2) {
    if (canRecord(module, event) && (data != null && data.length != 0)) {
      writeHeader();
      synchronized (cache) {
        cache.beginTransaction()
            .writeByte(event)
            .writeByte(module)
            .writeByte((byte) ((data.length << 1) + 2));
        for (short val : data) {
          cache.writeByte((byte) (val & 0xFF))
              .writeByte((byte) ((val >> 8) & 0xFF));
        }
        cache.writeByte(tail1)
            .writeByte(tail2)
            .endTransaction();
      }
    }
  }

  public void recordDetail(byte module, byte event,
                         String string, byte tail1,
                         short pos, short len,
                         byte tail2, byte tail3) {
    if (canRecord(module, event)) {
      if (!TextUtils.isEmpty(string)) {
        writeHeader();
        byte[] data = string.getBytes();
        byte dataLen = (byte) (data.length + 7);
        synchronized (cache) {
          cache.beginTransaction()
              .writeByte(event)
              .writeByte(module)
              .writeByte(dataLen)
              .writeBytes(data)
              .writeByte(tail1)
              .writeByte((byte) (pos & 0xFF))
              .writeByte((byte) ((pos >> 8) & 0xFF))
              .writeByte((byte) (len & 0xFF))
              .writeByte((byte) ((len >> 8) & 0xFF))
              .writeByte(tail2)
              .writeByte(tail3)
              .endTransaction();
        }
      }
    }
  }

  public void recordElapsed(byte module) {
    recordShort(module, (byte) 20, (short) ((System.currentTimeMillis() - time) / 10));
  }

  public void markStart() {
    time = System.currentTimeMillis();
  }
}
