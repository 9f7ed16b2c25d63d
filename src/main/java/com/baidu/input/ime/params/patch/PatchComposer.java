/*
 * Finds patch packages under the PatchCandidates folder on external storage and builds a
 * PatchElement for each one selected by preference.txt. loadPatches reads a PatchInfo from each
 * subfolder's port/ or land/ directory by current orientation. It then takes the NORMAL or ACG
 * candidate list, depending on ACG mode, and maps each candidate to a loaded info. Infos are
 * filtered and reduced to one per type before elements are made, each with a CssLoader over its
 * res/ folder. clean drops the elements, so loadPatches must run again before applyPatches has
 * anything to apply.
 */
package com.baidu.input.ime.params.patch;

import com.baidu.ServiceLocator3;
import com.baidu.input.ime.params.AbsIniLoader;
import com.baidu.input.ime.params.CssLoader;
import com.baidu.input.manager.FilesManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PatchComposer {
  private List<PatchInfo> infos;
  private List<PatchElement> elements;
  private String normalCandidates;
  private String acgCandidates;

  private static final String[] preferenceKeys = new String[] { "NORMAL", "ACG" };

  public void loadPatches() {
    String cssBasePath = FilesManager.getInstance().getSdcardPath("PatchCandidates/");
    File basePath = new File(cssBasePath);
    if (!basePath.exists()) {
      return;
    }

    String[] list = basePath.list();
    collectInfos(cssBasePath, list);

    String[] candidateList = loadCandidates(cssBasePath);
    if (candidateList == null || candidateList.length <= 0) {
      return;
    }

    // Stays index-aligned with candidateList, holding null where a candidate has no matching info.
    PatchInfo[] validInfos = new PatchInfo[candidateList.length];
    for (int i = 0; i < candidateList.length; ++i) {
      String candidate = candidateList[i];
      if (candidate == null) {
        continue;
      }
      validInfos[i] = findInfo(candidate);
    }
    dedupeInfos(validInfos);

    for (int i = 0; i < candidateList.length; ++i) {
      PatchInfo info = validInfos[i];
      if (info == null) {
        continue;
      }

      // Element path is the candidate folder plus the orientation subfolder, matching where
      // collectInfos read the info.
      String cssPath = candidateList[i] + (ServiceLocator3.getConfig().isPortrait() ?
          "port/" : "land/");
      byte platform = AbsIniLoader.getSkinType();
      CssLoader cssLoader = new CssLoader(platform, cssPath + "res/");
      if (elements == null) {
        elements = new ArrayList<PatchElement>();
      }
      PatchElement element = new PatchElement(cssPath, info, cssLoader);
      element.bindResFetcher();
      elements.add(element);
    }
  }

  /**
   * Prefix match of each loaded info's base path against the candidate folder; the first hit in
   * load order wins, and null comes back when nothing was loaded.
   */
  private PatchInfo findInfo(String candidate) {
    if (infos == null || infos.isEmpty()) {
      return null;
    }
    for (PatchInfo info : infos) {
      if (info.getBasePath().startsWith(candidate)) {
        return info;
      }
    }
    return null;
  }

  /**
   * Entries without an orientation directory, or whose PatchInfo.load gives null, are skipped;
   * infos is replaced only when the listing is non-empty.
   */
  private void collectInfos(String basePath, String[] dirlist) {
    if (dirlist == null || dirlist.length == 0) {
      return;
    }
    infos = new ArrayList<PatchInfo>();
    for (String path : dirlist) {
      String realPath = basePath + path + File.separator
                      + (ServiceLocator3.getConfig().isPortrait() ?
                          "port/" : "land/");
      File file = new File(realPath);
      if (!file.exists() || !file.isDirectory()) {
        continue;
      }
      PatchInfo info = PatchInfo.load(realPath);
      if (info != null) {
        infos.add(info);
      }
    }
  }

  /**
   * Scans from the end, so among infos of one type the last candidate wins and earlier ones are
   * nulled. Infos with no token or not visible are dropped before their type is counted. Example:
   * candidates A then B, both type 1, keep only B.
   */
  private void dedupeInfos(PatchInfo[] validInfos) {
    ArrayList<Integer> types = new ArrayList<Integer>();
    int index;
    PatchInfo info;
    for (index = validInfos.length - 1; index >= 0; --index) {
      info = validInfos[index];
      if (info == null) {
        continue;
      } else if (info.getToken() == null) {
        validInfos[index] = null;
        continue;
      } else if (!info.isVisible()) {
        validInfos[index] = null;
        continue;
      }

      final int typeInt = info.getType();
      if (types.contains(typeInt)) {
        validInfos[index] = null;
      } else {
        types.add(typeInt);
      }
    }
  }

  /**
   * Reads every preference.txt entry, keeping the values for NORMAL and ACG; a repeated key keeps
   * its last value, and other key indexes are ignored by setCandidates.
   */
  private String[] loadCandidates(String basePath) {
    SimpleInfoParser infoParser = new SimpleInfoParser();
    infoParser.open(basePath + "preference.txt");
    boolean end = infoParser.nextEntry();

    while (!end) {
      setCandidates(infoParser.findKeyIndex(preferenceKeys), infoParser.getValue());
      end = infoParser.nextEntry();
    }

    boolean useAcg = ServiceLocator3.getConfig().isAcgMode();
    return splitCandidates(useAcg ? 1 : 0, basePath);
  }

  private String[] splitCandidates(int type, String basePath) {
    String candidates = null;
    switch (type) {
      case 0:
        candidates = normalCandidates;
        break;
      case 1:
        candidates = acgCandidates;
        break;
    }
    if (candidates == null) {
      return null;
    }
    // Candidates are separated by '+', trimmed and made into folder paths. Example: "a + b"
    // becomes basePath+"a/" and basePath+"b/" where the separator is '/'.
    String[] result = candidates.split("\\+");
    if (result != null) {
      for (int i = 0; i < result.length; ++i) {
        String name = result[i];
        if (name != null) {
          name = name.trim();
          name = basePath + name + File.separator;
          result[i] = name;
        }
      }
    }
    return result;
  }

  private void setCandidates(int index, String candidates) {
    switch (index) {
      case 0:
        normalCandidates = candidates;
        break;
      case 1:
        acgCandidates = candidates;
        break;
    }
  }

  public boolean hasPatches() {
    return elements != null && elements.size() > 0;
  }

  /**
   * Forwards to each element in load order, so later elements run after earlier ones.
   */
  public void applyPatches(byte panel, IIniParamProvider paramProvider) {
    if (elements != null) {
      for (PatchElement element : elements) {
        element.applyPatches(panel, paramProvider);
      }
    }
  }

  public void clean() {
    if (elements != null) {
      for (PatchElement element : elements) {
        if (element != null) {
          element.clean();
        }
      }
    }
    elements = null;
    infos = null;
  }
}
