package com.baidu;

import java.io.BufferedOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class CountedCache extends FileCache
{

  protected ByteCounterTable table;

  @Override
  protected void init() {
    table = new ByteCounterTable(getTableSize());
    filePath = getFileName();
  }

  @Override
  protected void clearData() {
    synchronized (getLock()) {
      table.clear();
    }
  }

  public void addCount(int pos) {
    synchronized (getLock()) {
      if (isExpired())
        saveWithoutCallback(false, true);
      addCountLocked(pos);
    }
  }

  protected final void addCountLocked(int pos) {
    synchronized (getLock()) {
      table.incrementAt(pos);
    }
  }

  @Override
  protected void writeEntries(BufferedOutputStream os, TimedData value) throws Exception {
    if (value != null && value.getData() != null && value.getData() instanceof byte[]) {
      for (Map.Entry<Integer, Integer> entry : countsOf((byte[]) value.getData()).entrySet()) {
        os.write(StatsEncoder.encodeValue(entry.getKey()));
        os.write(StatsEncoder.encodeValue(entry.getValue()));
      }
    }
  }

  /**
   * The counts held now, keyed by the id they are written under; zero counts are left out.
   */
  public Map<Integer, Integer> getCounts() {
    return countsOf((byte[]) snapshotData().getData());
  }

  private Map<Integer, Integer> countsOf(byte[] data) {
    Map<Integer, Integer> counts = new LinkedHashMap<>();
    for (int i = 0; i < data.length; i += getStride()) {
      int pos = ByteUtils.readShortLe(data, i);
      if (pos > 0) {
        int word = getCountAt(i);
        if (-1 != word) {
          counts.put(word, pos);
        }
      }
    }
    return counts;
  }

  protected abstract int getCountAt(int pos);

  protected abstract int getTableSize();

  protected abstract String getFileName();

  protected abstract byte getStride();


  @Override
  protected TimedData snapshotData() {
    synchronized (getLock()) {
      byte[] data = new byte[table.getDataLength()];
      System.arraycopy(table.getData(), 0, data, 0, data.length);
      return new TimedData(mTime, data);
    }
  }

  @Override
  protected boolean isEmpty() {
    synchronized (getLock()) {
      return table == null || !table.isDirty();
    }
  }

  @Override
  protected Object getLock() {
    return table;
  }
}
