/*
 * Installs or resets the keyboard theme and skin on a runner thread, and reports a bit-coded
 * result to a listener and a stats logger. execute checks its inputs, the static enabled switch
 * and panel readiness, takes the shared static lock without waiting, and dispatches on
 * themeInfo.installType to a reset, thumbnail, package, local-path or cached-package install. A
 * successful install is registered with ThemeArranger, and a failed one runs a fallback reset.
 * Skin packages are read as zip bytes and their info entry is checked. A version directory nearest
 * the default keyboard width is chosen, and files are routed through BdsDirectoryConveyor lists
 * into port/land and res directories. Preferences, the skin.token file and keymap reloads persist
 * the result.
 */
package com.baidu.input.runner;

import android.content.Context;

import com.baidu.ServiceLocator2;
import com.baidu.ServiceLocator3;
import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.cocomodule.panel.IPanel;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.ZipLoader;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.KeymapMac;
import com.baidu.input.ime.editor.popupdelegate.guide.GuideUtils;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.KeymapLoaderWrapper;
import com.baidu.input.ime.toucheffect.TouchEffectFactory;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.Option;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.pub.SysInfo;
import com.baidu.input.theme.ThemeArranger;
import com.baidu.input.theme.ThemeInfo;
import com.baidu.input.theme.update.SkinTouchAreaCorrector;
import com.baidu.ThemeStatLogger;
import com.baidu.StatisticsManager2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

public class ThemeInstallRunner extends AbsRunner {

   protected ThemeInfo themeInfo;
   protected Context mContext;

   /**
    * Static and volatile, so one switch covers every runner and any thread sees the change;
    * execute reads it both before and after taking the lock.
    */
   private static volatile boolean enabled = true;

   /**
    * Result of the last execute, read by getError; inside execute a local of the same name shadows
    * it until the final assignment.
    */
   private int error = 0;

   /**
    * Bit 8 is the only bit tolerated, so it marks a usable install with a warning: 0 and 8 give
    * true, while 24 (16|8), 1 and 64 give false.
    */
   public static final boolean isSuccess(int error) {
      return (error & ~8) == 0;
   }

   public ThemeInstallRunner(IRunListener listener, final ThemeInfo themeInfo, final Context mContext) {
      super(listener, 101);
      this.themeInfo = themeInfo;
      this.mContext = mContext;
   }

   public int getError() {
      return error;
   }

   public static void setEnabled(boolean enabled) {
      ThemeInstallRunner.enabled = enabled;
   }

   public static boolean isEnabled() {
      return ThemeInstallRunner.enabled;
   }

   /**
    * One lock for every instance; execute only calls tryLock, so a second install that runs while
    * one is in progress ends with error 1 instead of waiting.
    */
   private final static ReentrantLock installLock = new ReentrantLock();

   public static ReentrantLock getInstance() {
      return installLock;
   }

   @Override
   protected final void execute() {
      int error = 0;
      String exception = null;
      if (themeInfo == null || mContext == null) { // 参数校验
         error = 2;
      } else if (!enabled || !ServiceLocator2.getService(IPanel.class).isReady()) {
         error = 1;
      } else if (installLock.tryLock()) {
         // Repeated once the lock is held, because the switch or panel readiness can change
         // between the first check and acquiring the lock.
         if (!enabled || !ServiceLocator2.getService(IPanel.class).isReady()) {
            error = 1;
         } else {
            try {
               error = installByType();
            } catch (Exception e) {
               // Any exception becomes 64; the message logged is the exception text plus the first
               // stack frame whose class name contains "com.baidu", if there is one.
               error = 64;
               StringBuilder builder = new StringBuilder();
               builder.append(e.toString() + ":");
               StackTraceElement[] ste = e.getStackTrace();
               for (int i = 0; ste != null && i < ste.length; i++) {
                  if (ste[i].getClassName().contains("com.baidu")) {
                     builder.append(ste[i].getClassName() + "." + ste[i].getMethodName() + "(" + ste[i].getLineNumber() + ")");
                     break;
                  }
               }
               exception = builder.toString();
            } finally {
               // Runs whether the install returned or threw: bit 4 is OR'd into themeState and
               // both flags are raised.
               Global.themeState |= 4;
               Global.flagK = true;
               Global.flagP = true;
            }
         }
         // Unlocked only on the branch that acquired the lock; the other branches never held it.
         installLock.unlock();
      } else {
         error = 1;
      }
      boolean isSuccess = ThemeInstallRunner.isSuccess(error);
      // On success both skin path slots of the keymap state (true and false) are cleared with
      // null.
      if (isSuccess && Global.imeService != null) {
         KeymapMac keyMapMac = Global.imeService.keymapState;
         if (keyMapMac != null) {
            keyMapMac.setSkinPaths(true, null);
            keyMapMac.setSkinPaths(false, null);
         }
      }
      // Stored before the listener is told, so getError called from the callback returns this
      // run's code.
      this.error = error;
      if (runListener != null) {
         runListener.toUI(code, isSuccess ? 1 : 0);
      }
      // Runs on every outcome, including rejected and failed runs.
      ThemeColors.invalidateCache();
      ThemeStatLogger.logThemeApply(this.error, this.themeInfo, exception);
      return;
   }

   /**
    * Resets run before installs so the previous theme or skin state is cleared first; type 4, for
    * example, resets theme and skin, extracts the local package, then records the token flag. Type
    * 5 and any unknown type give 2 and go to the fallback.
    */
   protected int installByType() throws Exception {
      int error;
      switch (themeInfo.installType) {
         case 0:
            error = resetToDefault();
            break;
         case 1:
            resetIfHeterType();
            error = installWithThumb();
            break;
         case 2:
            resetIfHeterType();
            resetToDefault();
            error = installFromPackage();
            break;
         case 3:
            resetToDefault();
            error = resetSkinDefault();
            break;
         case 4:
            resetToDefault();
            resetSkinDefault();
            error = installFromLocalPath();
            setTokenMatchFlag(error);
            break;
         case 6:
            error = resetAndInstall();
            break;
         default:
            error = 2;
            break;
      }
      // A non-success result triggers installFallback, which can throw; that exception reaches
      // execute and becomes 64.
      if (isSuccess(error)) {
         ThemeArranger.getInstance().importTheme(themeInfo);
         ThemeArranger.getInstance().setCurrentTheme(themeInfo);
      } else {
         installFallback();
      }
      return error;
   }

   /**
    * In compact layout the fallback installs the cached package after full resets; otherwise only
    * the skin is reset.
    */
   private void installFallback() throws IOException {
      if (Global.isCompactLayout()) {
         resetAndInstall();
      } else {
         resetSkinDefault();
      }
   }

   /**
    * The stored skin type is written by saveSkinPrefs as an ordinal; SKIN_NORMAL is assumed when
    * there is no preference store, and only SKIN_HETERTYPE_CAND triggers a skin reset.
    */
   protected final void resetIfHeterType() {
      ThemeInfo.SkinType type = ThemeInfo.SkinType.SKIN_NORMAL;
      IPreference pref = PreferenceManager.defaultPreference;
      if (pref != null) {
         type = ThemeInfo.SkinType.fromByte((byte) pref.getInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SKT1_TYPE),
               ThemeInfo.SkinType.SKIN_NORMAL.ordinal()));
      }
      if (type == ThemeInfo.SkinType.SKIN_HETERTYPE_CAND) {
         resetSkinDefault();
      }
   }

   private void setTokenMatchFlag(int installResult) {
      // 只有token不为null且匹配才设为true
      boolean matchToken = isSuccess(installResult)
            && themeInfo.token != null && themeInfo.token.equals(Global.nullString);
      // Option flag 42 is also false whenever the install failed, whatever the token.
      Global.option.setFlag(42, matchToken);
   }

   /**
    * Persists the theme selection: path, timestamp and theme type go to preferences, and
    * previewType goes to option byte 33, which is saved at once. A null token deletes skin.token.
    * Keymaps reload only when thumbPath is non-null, so resetToDefault never reloads them.
    */
   private final void saveInstalledTheme(final String thumbPath,
                                         final byte previewType,
                                         final String token,
                                         final byte themeType) {
      IPreference pref = PreferenceManager.defaultPreference;
      if (pref != null) {
         pref.putString(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SELECTSAVEPATH), thumbPath);
         pref.putLong(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SELECTSAVEPATH_TIME),
               System.currentTimeMillis());
         pref.putInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_THEME_TYPE),
               themeType);
         pref.apply();
      }
      // Created here when missing, because setByte and save follow.
      if (Global.option == null) {
         Global.option = Option.getInstance();
      }
      Global.option.setByte(33, previewType);
      Global.option.save(true);
      if (token == null) {
         FileSys.delete(FilesManager.getInstance().getFilePath("skin.token"));
      } else {
         FileSys.writeFile(FilesManager.getInstance().getFilePath("skin.token"), token.getBytes());
      }
      if (thumbPath != null) {
         reloadKeymaps(themeInfo);
      }
   }

   /**
    * Does nothing without an IME service. Metrics are updated between unloading and loading keymap
    * 0, so the reload uses the current resources. When option byte 70 is 0, bit 4 is OR'd into
    * themeState; otherwise themeState is replaced with 3.
    */
   public static final void reloadKeymaps(ThemeInfo themeInfo) {
      if (Global.imeService != null) {
         Global.imeService.cleanKeyMaps(true);
         TouchEffectFactory.getInstance().release();
         KeymapLoaderWrapper.unloadKeymap((byte) 0);
         SysInfo.updateMetrics(Global.imeService.getResources());
         KeymapLoaderWrapper.loadKeymap((byte) 0);
         if (themeInfo != null) {
            KeymapLoader.themeType = themeInfo.installType;
         }

         if (Global.option != null && Global.option.getByte(70) == 0) {
            Global.themeState |= 4;
         } else {
            Global.themeState = 3;
         }

         Global.flagK = true;
         Global.flagP = true;
      }
   }

   /**
    * Saves a null thumbnail, preview type 0, no token and THEME_NORMAL, then prepares "theme/"
    * with false; always returns 0.
    */
   protected final byte resetToDefault() {
      saveInstalledTheme(null, (byte) 0, null, (byte) ThemeInfo.ThemeType.THEME_NORMAL.ordinal());
      FileSys.prepareDir(false, "theme/");
      return 0;
   }

   private byte installWithThumb() {
      byte error;
      // A missing thumbnail file resets the theme and returns 4.
      if (new File(themeInfo.thumbPath).exists()) {
         saveInstalledTheme(themeInfo.thumbPath,
               (byte) 1,
               null,
               themeInfo.themeType);
         error = 0;
      } else {
         resetToDefault();
         error = 4;
      }
      return error;
   }

   private byte installFromPackage() {
      byte error;
      // The old token file is deleted before any check, so it is gone even when this returns 4 or
      // 16.
      FileSys.delete(FilesManager.getInstance().getFilePath("skin.token"));
      String newPath = ThemeArranger.normalizeThemeFile(themeInfo.path);
      if (newPath == null) {
         error = 4;
      } else {
         themeInfo.updatePath(newPath, true);
         String tmpdir = FileSys.prepareDir(true, "theme/");
         if (ZipLoader.unzipPackage(themeInfo.path, tmpdir)) {
            // installType is passed as the preview type, so a package install stores 2 in option
            // byte 33.
            saveInstalledTheme(themeInfo.thumbPath, themeInfo.installType, themeInfo.token, themeInfo.themeType);
            error = 0;
         } else {
            error = 16;
         }
      }
      return error;
   }

   /**
    * Writes preview path, label, skinPath (under the version key), type ordinal and timestamp, and
    * sets int key 210 to -1. Every later step, including the keymap reload and the token file,
    * sits inside the preference-store check.
    */
   private final void saveSkinPrefs(final String skinPath, final String previewPath,
                                    final String label, final String token,
                                    final ThemeInfo.SkinType type) {
      IPreference pref = PreferenceManager.defaultPreference;
      if (pref != null) {
         pref.putString(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SKT1),
               previewPath);
         pref.putString(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SKT1_NAME), label);
         pref.putString(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SKT1_VERSION), skinPath);
         pref.putInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SKT1_TYPE), type.ordinal());
         pref.putLong(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SKT1_TIME),
               System.currentTimeMillis());
         pref.putInt(210, -1);
         pref.apply();

         if (token != null) {
            // A non-null token is also recorded under statistics record 50013.
            StatisticsManager2.getInstance().addRecord(50013, token);
         }
         // Metrics and ImePref are refreshed before loadKeymap so the new keymap is built from the
         // new skin's settings.
         SysInfo.updateMetrics(mContext.getResources());
         ImePref.load(mContext, true);
         if (Global.imeService != null) {
            Global.imeService.cleanKeyMaps(true);
            TouchEffectFactory.getInstance().release();
         }
         KeymapLoaderWrapper.loadKeymap((byte) 0);
         if (token == null) {
            FileSys.delete(FilesManager.getInstance().getFilePath("skin.token"));
         } else {
            FileSys.writeFile(FilesManager.getInstance().getFilePath("skin.token"), token.getBytes());
         }
         if (Global.imeService != null) {
            Global.imeService.skinStatus.refreshSkinEnabled();
         }
      }
   }

   /**
    * The label_def string serves as skin path, preview path and label at once; port/ and land/ are
    * prepared with false and the default touch area is applied. Always returns 0.
    */
   protected final byte resetSkinDefault() {
      String defaultSkin = mContext.getString(R.string.label_def);
      saveSkinPrefs(defaultSkin, defaultSkin, defaultSkin, null, ThemeInfo.SkinType.SKIN_NORMAL);
      FileSys.prepareDir(false, "port/");
      FileSys.prepareDir(false, "land/");
      SkinTouchAreaCorrector.getInstance().applyDefaultTouchArea();
      return 0;
   }

   /**
    * Both resets and the default ACG touch area come before the cached install, whose result
    * becomes the return value.
    */
   protected final int resetAndInstall() throws IOException {
      resetToDefault();
      resetSkinDefault();
      SkinTouchAreaCorrector.getInstance().applyDefaultAcgTouchArea();
      return installCachedPackage();
   }
   private int installCachedPackage() throws IOException {
      ServiceLocator3.getInstance().skinViewTracker = true;
      // On success the preferences come from ThemeArranger's ACG theme, not from this runner's
      // themeInfo. On failure the cached data file is deleted; a result of 8 still counts as
      // success.
      String path = GuideUtils.getAcgDirPath(GuideUtils.getAcgDataFileName());
      int result = extractSkinPackage(GuideUtils.readFileBytes(path));
      if (isSuccess(result)) {
         ThemeInfo themeInfo = ThemeArranger.getInstance().getAcgTheme();
         saveSkinPrefs(themeInfo.skinPath, themeInfo.path, themeInfo.name, themeInfo.token, themeInfo.skinType);
      } else {
         FileUtils.delete(new File(GuideUtils.getAcgDirPath(GuideUtils.getAcgDataFileName())));
      }
      return result;
   }
   private int installFromLocalPath() throws IOException {
      int error;
      String newPath = ThemeArranger.normalizeThemeFile(themeInfo.path);
      if (newPath == null) {
         error = 4;
      } else {
         ServiceLocator3.getInstance().skinViewTracker = true;
         // The token-specific touch area is applied before extraction, so it stays applied even if
         // extraction fails.
         SkinTouchAreaCorrector.getInstance().applySkinTouchArea(themeInfo.token);
         themeInfo.updatePath(newPath, true);
         error = extractSkinPackage(FileSys.readFile(themeInfo.path, false));
         if (isSuccess(error)) {
            saveSkinPrefs(themeInfo.skinPath, themeInfo.path, themeInfo.name, themeInfo.token, themeInfo.skinType);
         }
      }
      return error;
   }

   /**
    * 解析皮肤包的info，并把皮肤文件解压到对应的皮肤目录
    */
   private static int extractSkinPackage(final byte[] packageBytes) throws IOException {
      int ret = 0;
      // Null bytes give 4 before any zip work.
      if (packageBytes == null) {
         return 4;
      }
      ZipLoader loader = new ZipLoader();
      loader.filestream = new ByteArrayInputStream(packageBytes);
      // A loader that is not ready gives 16 OR'd into whatever bits are already set.
      if (!loader.ready()) {
         loader.clean();
         return ret | 0x10;
      }

      final String[] skinInfo = new String[5];
      // The info entry fills five slots. Slot 4 must contain "a" in any case and slot 3 must parse
      // to at most 1, else bit 8 is set. For example, "2" sets 8, while "x" fails to parse, counts
      // as 0 and sets nothing.
      loader.getByName(StrGroup.buildSkinPath("info", (byte) 6)); // 读取info
      FileSys.parseInfo(loader.filedata, skinInfo);
      if (skinInfo[4] == null || !skinInfo[4].toLowerCase(Locale.US).contains("a")) {
         ret |= 8;
      } else {
         Integer ver = 0;
         try {
            ver = Integer.parseInt(skinInfo[3]);
         } catch (NumberFormatException e) {
            ver = 0;
         }
         if (ver > 1) {
            ret |= 8;
         }
      }
      // Checked again before copySkinContents walks the entries; not ready gives 16.
      if (!loader.ready()) {
         loader.clean();
         return ret | 0x10;
      }

      return copySkinContents(loader, ret, skinInfo);
   }

   private static int copySkinContents(ZipLoader loader, int ret, String[] skinInfo) throws IOException {
      ArrayList<String> entries = new ArrayList<String>();
      ArrayList<String> patchCandidateDirs = new ArrayList<String>();
      ArrayList<Integer> versionDirs = new ArrayList<Integer>();
      String entry;
      // The first pass reads names only. Directory names made wholly of digits before the trailing
      // separator become versions: "480/" gives 480, "48a/" gives 0 and "0/" gives 0, and both are
      // skipped. File names get a leading separator.
      while ((entry = loader.getNextEntryName()) != null) {
         if (entry.endsWith(File.separator)) { // 目录
            char[] chs = entry.toCharArray();
            int dirLen = 0;
            int i = 0, j = chs.length - 1;
            // j is the last index, so the trailing separator is never parsed as a digit.
            while (i < j) {
               if (chs[i] < '0' || chs[i] > '9') {
                  dirLen = 0;
                  break;
               }
               dirLen = dirLen * 10 + (chs[i] - '0');
               i++;
            }
            if (dirLen > 0) {
               versionDirs.add(dirLen);
            }
            if (isPatchCandidateDir(entry)) {
               patchCandidateDirs.add(entry);
            }
         } else {// 文件
            entries.add(File.separator + entry);
         }
      }

      // Repeats the info check from extractSkinPackage; OR-ing 8 twice changes nothing.
      if (skinInfo[4] == null || !skinInfo[4].toLowerCase(Locale.US).contains("a")) {
         ret |= 8;
      } else {
         Integer versiotCode = 0;
         try {
            versiotCode = Integer.parseInt(skinInfo[3]);
         } catch (NumberFormatException e) {
            versiotCode = 0;
         }
         if (versiotCode > 1) {
            ret |= 8;
         }
      }

      // Picks the version closest to Global.keyboardWidthDefault. Walking from the end with a
      // strict less-than lets the later-listed directory win ties: with width 720 and [640, 800],
      // 800 is chosen. With no versions, selected stays 0 and the prefix is "0/".
      int minDiff = 10000;
      int selected = 0;
      for (int i = versionDirs.size() - 1; i >= 0; i--) {
         int diff = Math.abs(Global.keyboardWidthDefault - versionDirs.get(i));
         if (diff < minDiff) {
            minDiff = diff;
            selected = versionDirs.get(i);
         }
      }
      String versionPrefix = selected + File.separator;
      ArrayList<BdsDirectoryConveyor> dirConveyors = new ArrayList<BdsDirectoryConveyor>();
      // The first four conveyors, for the package root, are counted so the css and gen.ini checks
      // look only at them.
      addConveyors(dirConveyors, versionPrefix, "");
      final int defaultConveyorCount = dirConveyors.size();
      addPatchCandidates(patchCandidateDirs, versionPrefix, dirConveyors);
      for (BdsDirectoryConveyor conveyor : dirConveyors) {
         String[] prefixes = conveyor.getPathPrefixes();
         if (prefixes == null) {
            continue;
         }
         for (String prefix : prefixes) {
            // A file matches only when it sits directly in the prefix directory. Prefixes run from
            // most to least specific and addEntry keeps the first file per name, so
            // "/480/port/a.png" beats "/port/a.png". Conveyors with null prefixes keep only their
            // preset entry.
            for (String zipEntry : entries) {
               if (zipEntry.startsWith(prefix)
                     && zipEntry.lastIndexOf(File.separator) == prefix.length() - 1) {
                  conveyor.addEntry(
                        zipEntry,
                        zipEntry.substring(zipEntry.lastIndexOf(File.separator) + 1));
               }
            }
         }
      }
      boolean hasSkinCss = false;
      boolean hasSkinPreference = false;
      for (int i = 0; i < defaultConveyorCount; i++) {
         BdsDirectoryConveyor conveyor = dirConveyors.get(i);
         List<String> fileNames = conveyor.getMappedNames();
         if (fileNames.contains("default.css")) {
            hasSkinCss = true;
         }
         if (fileNames.contains("gen.ini")) {
            hasSkinPreference = true;
         }
         if (hasSkinCss && hasSkinPreference) {
            break;
         }
      }
      // A missing default.css aborts with 0x20 before anything is written; a missing gen.ini only
      // sets 8 at the end.
      if (!hasSkinCss) {
         loader.clean();
         return ret | 0x20;
      }

      if (!loader.ready()) {
         loader.clean();
         return ret | 0x10;
      }
      // In the second pass each matching conveyor writes the data under its target directory by
      // bare file name. The source is removed from that conveyor's list, so a repeated entry name
      // is written once per conveyor, while one file, such as a root-level one, can reach several
      // conveyors.
      while ((entry = loader.getNextEntry()) != null) {
         byte[] data = loader.filedata;
         String sourcePath = File.separator + entry;
         String fileName = sourcePath.substring(sourcePath.lastIndexOf(File.separator) + 1);
         for (BdsDirectoryConveyor conveyor : dirConveyors) {
            List<String> paths = conveyor.getSourcePaths();
            if (paths.contains(sourcePath)) {
               paths.remove(sourcePath);
               FileSys.writeFile(conveyor.getTargetDir() + fileName, data);
            }
         }
      }
      loader.clean();

      if (!hasSkinPreference) {
         ret |= 8;
      }
      return ret;
   }

   /**
    * The directory is prepared even when no candidates exist. With candidates, a conveyor with no
    * prefixes carries PatchCandidates/preference.txt, and each candidate directory gets its own
    * set of four conveyors.
    */
   private static void addPatchCandidates(
         ArrayList<String> patchCandidateDirs, String versionPrefix,
         ArrayList<BdsDirectoryConveyor> dirConveyors) {
      // 转存preference.txt到PatchCandidates目录
      final String dir = FileSys.prepareDir(false, "PatchCandidates/");
      if (patchCandidateDirs.size() > 0) {
         File path = new File(dir);
         if (!path.exists()) {
            path.mkdir();
         }
         BdsDirectoryConveyor conveyor = new BdsDirectoryConveyor(dir, null);
         conveyor.addEntry(File.separator + "PatchCandidates/preference.txt", "preference.txt");
         dirConveyors.add(conveyor);
         for (String item : patchCandidateDirs) {
            addConveyors(dirConveyors, versionPrefix, item);
         }
      }
   }

   private static boolean isPatchCandidateDir(String entry) {
      // Only direct children match: "PatchCandidates/x/" is true, "PatchCandidates/x/y/" is false,
      // and "PatchCandidates/" itself gives indexOf -1 against 15, so false.
      int dirLen = "PatchCandidates/".length();
      return entry.startsWith("PatchCandidates/")
            && entry.indexOf(File.separator, dirLen) == entry.length() - 1;
   }

   /**
    * Builds target dirs port/ and land/, each with res/, under parentPath, plus source prefix
    * arrays ordered from most to least specific: version+orientation, version, orientation, root,
    * and, for res only, logo last. For "" and "480/", landRes is "/480/land/res/", "/480/res/",
    * "/land/res/", "/res/", "/res/logo/".
    */
   private static void addConveyors(ArrayList<BdsDirectoryConveyor> dirConveyors,
                                    String versionPrefix, String parentPath) {
      final String relativeRoot = parentPath;
      final String absoluteRoot = FilesManager.getInstance().getFilePath(relativeRoot);
      File root = new File(absoluteRoot);
      if (!root.exists()) {
         root.mkdir();
      }
      final String portRoot = FileSys.prepareDir(true, relativeRoot + "port/");
      final String landRoot = FileSys.prepareDir(true, relativeRoot + "land/");
      final String portResRoot = portRoot + "res/";
      final String landResRoot = landRoot + "res/";
      final String relativeFilePrefix = File.separator + relativeRoot;
      final int versionModuleIndex = 0;
      final int versionIndex = 1;
      final int moduleIndex = 2;
      final int rootIndex = 3;
      final int logoIndex = 4;

      final String[] portRes = new String[5];
      final String[] landRes = new String[5];
      final String[] portSkins = new String[4];
      final String[] landSkins = new String[4];

      portSkins[rootIndex] = relativeFilePrefix;
      landSkins[rootIndex] = relativeFilePrefix;
      portSkins[moduleIndex] = relativeFilePrefix + "port/";
      landSkins[moduleIndex] = relativeFilePrefix + "land/";
      portSkins[versionIndex] = landSkins[versionIndex] = relativeFilePrefix + versionPrefix;
      portSkins[versionModuleIndex] = relativeFilePrefix + versionPrefix + "port/";
      landSkins[versionModuleIndex] = relativeFilePrefix + versionPrefix + "land/";

      portRes[logoIndex] = landRes[logoIndex] = relativeFilePrefix + "res/logo/";
      portRes[rootIndex] = landRes[rootIndex] = relativeFilePrefix + "res/";
      portRes[moduleIndex] = portSkins[moduleIndex] + "res/";
      landRes[moduleIndex] = landSkins[moduleIndex] + "res/";
      portRes[versionIndex] = landRes[versionIndex] = relativeFilePrefix + versionPrefix + "res/";
      portRes[versionModuleIndex] = portSkins[versionModuleIndex] + "res/";
      landRes[versionModuleIndex] = landSkins[versionModuleIndex] + "res/";

      // Added as land, port, landRes, portRes; copySkinContents counts these four as the default
      // set.
      dirConveyors.add(new BdsDirectoryConveyor(landRoot, landSkins));
      dirConveyors.add(new BdsDirectoryConveyor(portRoot, portSkins));
      dirConveyors.add(new BdsDirectoryConveyor(landResRoot, landRes));
      dirConveyors.add(new BdsDirectoryConveyor(portResRoot, portRes));
   }

   /**
    * pathPrefixes越靠前, 值越具体, 优先级越高.
    */
   static class BdsDirectoryConveyor {
      final String targetDir;
      String[] pathPrefixes;
      /**
       * Filled in parallel by addEntry; sourcePaths shrinks as files are written, while
       * mappedNames keeps every name.
       */
      List<String> mappedNames;
      List<String> sourcePaths;

      public BdsDirectoryConveyor(final String targetDir, final String[] sourcePrefixes) {
         this.targetDir = targetDir;
         pathPrefixes = sourcePrefixes;
         sourcePaths = new ArrayList<String>();
         mappedNames = new ArrayList<String>();
      }

      public String getTargetDir() {
         return targetDir;
      }

      public String[] getPathPrefixes() {
         return pathPrefixes;
      }

      public List<String> getMappedNames() {
         return mappedNames;
      }
      public List<String> getSourcePaths() {
         return sourcePaths;
      }

      public void addEntry(String entry, String mappedName) {
         // The first entry for a name wins and later ones are dropped, which gives earlier
         // prefixes their priority.
         if (!mappedNames.contains(mappedName)) {
            sourcePaths.add(entry);
            mappedNames.add(mappedName);
         }
      }
   }
}
