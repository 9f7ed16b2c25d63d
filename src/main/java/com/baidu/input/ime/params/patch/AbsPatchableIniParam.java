/*
 * Base class for INI parameters a patch can alter. applyField sends each field to parseField with
 * the shared KeymapLoader.resFetcher, and clearField does nothing unless a subclass overrides it.
 */
package com.baidu.input.ime.params.patch;

import com.baidu.input.ime.params.IniParam;
import com.baidu.input.ime.params.KeymapLoader;

public abstract class AbsPatchableIniParam extends IniParam {
  public void clearField(int key) {
  }

  @Override
  public void applyField(int field, byte[] buff, int fieldOffset) {
    parseField(KeymapLoader.resFetcher, field, buff, fieldOffset);
  }

  public abstract void parseField(IResFetcher fetcher, int field, byte[] buff, int fieldOffset);
}
