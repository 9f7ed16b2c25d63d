package com.baidu;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public abstract class MapCache extends FileCache
{

  protected Map<?,?> map;

  @Override
  protected void writeEntries(BufferedOutputStream os, TimedData value) throws Exception {
    if (value != null && value.getData() != null && value.getData() instanceof Map) {
      Map<?,?> data = (Map<?,?>) value.getData();
      if (data != null && data.size() > 0) {
        writeHeader(os, value);
        Iterator iterator = data.keySet().iterator();
        while (iterator.hasNext()) {
          writeEntry(iterator, data, os);
        }
      }
    }
  }

  protected abstract void writeEntry(Iterator<?> iterator,
                                     Map<?,?> data,
                                     BufferedOutputStream os) throws IOException;


  @Override
  protected final void clearData() {
    synchronized (getLock()) {
      map.clear();
    }
  }


  @Override
  protected boolean isEmpty() {
    synchronized (getLock()) {
      return map == null || map.isEmpty();
    }
  }


  @Override
  protected Object getLock() {
    return map;
  }
}
