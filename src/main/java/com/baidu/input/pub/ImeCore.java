/*
 * Wraps the native input engine that ImeCore inherits from PlumCore. A static block loads the
 * engine library. If that load fails, loadFallback records the library file's state in
 * Global.coreLibState, sets and saves option flag 1915, and rethrows. initCore opens the engine
 * with the dictionary paths, blanking the path of any type that is not marked installed. On
 * success it snapshots the install state, starts the first-run background jobs and removes keyword
 * cell 1007. Many other methods run one engine call inside synchronized (Global.imeCore), so calls
 * from the input thread and from these background threads never overlap; a few lock on this or on
 * a skin lock instead.
 */
package com.baidu.input.pub;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.input.PlumCore;
import com.baidu.input.R;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.emojis.EmojiInvertUpdate;
import com.baidu.input.emojis.EmojiPkgManager;
import com.baidu.input.emojis.TextSymbolManager;
import com.baidu.input.ime.ImePref;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.NetWorkCikuReq;
import com.baidu.input.pref.CoreFileBackupHelper;
import com.baidu.input.pref.PrefBackupHelper;
import com.baidu.input.theme.update.SkinTouchAreaCorrector;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入内核类，对内核的调用在本类中以 Global.imeCore 为锁进行同步
 */
public final class ImeCore extends PlumCore {

    static {
        try {
            // Runs once, when the class is first initialised; FilesManager supplies the full path
            // of the library file.
            System.load(FilesManager.getInstance().getFilePath("inputcore_20180408"));
        } catch (final UnsatisfiedLinkError e) {
            // The failure is recorded and then rethrown by loadFallback, so class initialisation
            // still fails.
            loadFallback(e);
        }
    }

    // 记录内核库文件的状态并保存设置，然后重新抛出加载错误
    private static final void loadFallback(final UnsatisfiedLinkError e) {

        final String libpath = FilesManager.getInstance().getFilePath("inputcore_20180408");
        if (libpath != null) {
            // Slot 0 is whether the file exists, 1 readable, 2 writable, 3 length in bytes and 4
            // last-modified time. All five are 0 when the file is missing, and the array is not
            // created at all when the path is null.
            Global.coreLibState = new int[5];
            final File fileW = new File(libpath);
            if (fileW.exists() == true) {
                Global.coreLibState[0] = 1;
                Global.coreLibState[1] = fileW.canRead() ? 1 : 0;
                Global.coreLibState[2] = fileW.canWrite() ? 1 : 0;

                // Length and time are cast to int, so values beyond the int range wrap.
                Global.coreLibState[3] = (int) fileW.length();
                Global.coreLibState[4] = (int) fileW.lastModified();
            } else {
                Global.coreLibState[0] = 0;
                Global.coreLibState[1] = 0;
                Global.coreLibState[2] = 0;
                Global.coreLibState[3] = 0;
                Global.coreLibState[4] = 0;
            }
        }
        // Options may not be loaded yet when the class is first touched, so they are loaded here
        // before flag 1915 is set and saved with save(true).
        if (Global.option == null)
            Global.option = Option.load();
        Global.option.setFlag(1915, true);
        Global.option.save(true);

        try {
            // Waits two seconds before rethrowing; an interrupt or other exception during the wait
            // is ignored and the error is still thrown.
            Thread.sleep(2000);
        } catch (final Exception excp) {
            /**/
        }
        throw e;
    }

    /**
     * 输入法内核初始化
     *
     * @return 是否成功
     */
    public final boolean initCore(final Context context, final String[] path, final String[] installPath) {
        boolean returnValue = false;
        PackageInfo data = null;

        // The package info, with signatures, is passed to the engine; if the lookup throws, null
        // is passed instead.
        try {
            Global.packageName = context.getPackageName();
            data = Global.getPackageInfo(Global.packageName, PackageManager.GET_SIGNATURES);
        } catch (final Exception e) {
            // do not care
        }

        // Index i of path is the dictionary type that IptFileInstallUtil.isInstalled checks. Types
        // 19, 20, 21 and 35 get an empty path unless their stored flag is set, and every other
        // index keeps its path.
        for (int i = 0; i < path.length; i++) {
            if (!IptFileInstallUtil.isInstalled(i))
                path[i] = "";
        }

        synchronized (Global.imeCore) {
            try {

                returnValue = PlInit(path, installPath, data, context.getAssets());

                // These steps run only after a successful init, and in this order. First the
                // snapshot fixes what isInstallEnabled reports. Then the first-run install and
                // symbol threads start, keyword cell 1007 is removed, and the word trim starts.
                if (returnValue) {
                    IptFileInstallUtil.snapshotInstallState();

                    installFiles(context);

                    initSymbols(context);

                    uninstallKeyword1007();

                    trimCnWords();
                }
            } catch (final UnsatisfiedLinkError e) {
                // A native method missing at call time is handled like a failed load: state is
                // recorded, flag 1915 is set and the error is rethrown.
                loadFallback(e);
            }
        }
        return returnValue;
    }

    // 首次运行时在后台安装内置的词库文件，任一步失败则清除标记以便下次重试
    private final void installFiles(final Context context) {
        // Flag 1938 is set before the thread starts, so a second init does not start a second
        // install. Any step below that fails sets it back to false, so the next init runs the
        // install again.
        if (Global.option != null
                && (Global.option.getFlag(1938) == false)) {
            Global.option.setFlag(1938, true);

            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // installFiles is read by position: 0 is the phrase file, 1 to 7 are
                        // keyword cells, 9 the emoticon cell, 10 the id map, 11 to 13 cells and 14
                        // the PlSylianImport file. Index 8 is never read; an emoji file picked by
                        // SDK level is used in its place.
                        final String[] installFiles = context.getResources()
                                .getStringArray(R.array.INSTALLFILES);
                        if (installFiles != null) {
                            // The assets are copied out first because every install call below
                            // takes a file path.
                            FileSys.copyAssetFiles(context, installFiles);
                            synchronized (Global.imeCore) {
                                PlPhraseImport(FilesManager.getInstance().getFilePath(installFiles[0]), false);
                                // The stored emoji_invert_id file is removed. For index 5, a
                                // successful install saves the new cell id through
                                // EmojiInvertUpdate and resets long option 2687 to 0.
                                context.deleteFile("emoji_invert_id");
                                int cellId = -1;
                                for (int i = 1; i <= 7; i++) {
                                    cellId = PlKeywordCellInstall(
                                            FilesManager.getInstance().getFilePath(installFiles[i]), null, 0);
                                    if (cellId < 0) {
                                        Global.option.setFlag(1938, false);
                                    }
                                    if (i == 5 && cellId > -1) {
                                        EmojiInvertUpdate.saveVersion(cellId, -1, 0);
                                        Global.option.setLong((short) 2687, 0L);
                                    }
                                }
                                for (int i = 8; i <= 9; i++) {
                                    if (i == 8) {
                                        // Picks the emoji file by SDK level: one for 23 and up,
                                        // one for 21 and 22, one for anything older.
                                        if (RomUtil.isSdkAtLeast23()) {
                                            cellId = Global.imeCore.PlKeywordEmoticonCellInstall(
                                                    FilesManager.getInstance().getFilePath("emoji_800.kwd"), null, 0);
                                        } else if (RomUtil.isSdkAtLeast21()) {
                                            cellId = Global.imeCore.PlKeywordEmoticonCellInstall(
                                                    FilesManager.getInstance().getFilePath("emoji_700.kwd"), null, 0);
                                        } else {
                                            cellId = Global.imeCore.PlKeywordEmoticonCellInstall(
                                                    FilesManager.getInstance().getFilePath("emoji_600.kwd"), null, 0);
                                        }
                                    } else if (i == 9) {
                                        cellId = Global.imeCore.PlKeywordEmoticonCellInstall(
                                                FilesManager.getInstance().getFilePath(installFiles[i]), null, 0);
                                    }
                                    // cellId holds the result for index 8 or 9 just installed.
                                    // Only index 9's id, when non-negative, is written to
                                    // sym_cell_id and kept in EmojiPkgManager.symCellId.
                                    if (cellId < 0) {
                                        Global.option.setFlag(1938, false);
                                    } else if (i == 9) {
                                        FileSys.writeFile(FilesManager.getInstance().getFilePath("sym_cell_id"),
                                                String.valueOf(cellId).getBytes());
                                        EmojiPkgManager.symCellId = cellId;
                                    }
                                }
                                for (int i = 10; i <= 10; i++) {
                                    if (Global.imeCore.PlIdmapCellInstall(
                                            FilesManager.getInstance().getFilePath(installFiles[i])) < 0) {
                                        Global.option.setFlag(1938, false);
                                    }
                                }
                                // If the older user-word file exists, it is imported together with
                                // the file at iptFiles[2], and both files are deleted.
                                final String oldUzName = context.getString(R.string.OLD_UZ_5_1);
                                final File oldUzFile = new File(FilesManager.getInstance().getFilePath(oldUzName));
                                if (oldUzFile.exists()) {
                                    PlImportOldUzFile(FilesManager.getInstance().getFilePath(StrGroup.iptFiles[2]),
                                            FilesManager.getInstance().getFilePath(oldUzName));
                                    oldUzFile.delete();
                                    new File(FilesManager.getInstance().getFilePath(StrGroup.iptFiles[2])).delete();
                                } else {
                                    // Otherwise cells 13, 12 and 11 are installed in that order;
                                    // 13 is left disabled and 12 and 11 are enabled.
                                    for (int i = 13; i >= 11; i--) {
                                        final int id = PlCellInstall(
                                                FilesManager.getInstance().getFilePath(installFiles[i]));
                                        if (id < 0) {
                                            Global.option.setFlag(1938, false);
                                        }
                                        PlCellEnable(id, i != 13);
                                    }
                                }
                                for (int i = 14; i <= 14; i++) {
                                    if (PlSylianImport(FilesManager.getInstance().getFilePath(installFiles[i]),
                                            false) < 0) {
                                        Global.option.setFlag(1938, false);
                                    }
                                }
                            }
                            // The copied files are removed after the installs, whether each
                            // install succeeded or not.
                            for (final String name : installFiles) {
                                context.deleteFile(name);
                            }
                        }
                    } catch (final Exception e) {
                        // Any exception, including an array with fewer than 15 entries, clears
                        // flag 1938 so the install repeats at the next init.
                        Global.option.setFlag(1938, false);
                    }
                }
            }).start();
        }
    }

    /**
     * Runs on its own thread. If the Chinese user word count is above 150000 (50 × 3000), it asks
     * the engine to reduce to NetWorkCikuReq.calcReduceTarget(count) and then flushes. For
     * example, 160000 words triggers a reduce, while 150000 does not.
     */
    private void trimCnWords() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (Global.imeCore != null) {
                    synchronized (Global.imeCore) {
                        // Global.imeCore is read again inside the lock before use.
                        final ImeCore core = Global.imeCore;
                        if (core != null) {
                            final int wordCount = core.PlGetCnWordCount();
                            if (wordCount > (50 * 3000)) {
                                core.PlUsWordReduce(NetWorkCikuReq
                                        .calcReduceTarget(wordCount));
                                core.PlFlush();
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Guarded by flag 2625. On the calling thread it clears the hot symbol cache and backs up core
     * files; a background thread then passes each word in R.array.rubbish to PlAdjustCnWordbyUni
     * with mode 1.
     */
    private final void initSymbols(final Context context) {
        if (Global.option != null
                && (Global.option.getFlag(2625) == false)) {
            TextSymbolManager.clearHotSymCache();
            CoreFileBackupHelper.backupNow();
            Global.option.setFlag(2625, true);

            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Flag 2626 keeps this thread part from running twice; it is set before the
                    // work starts.
                    if (Global.option == null
                            || Global.option.getFlag(2626) != false) {
                        return;
                    }
                    Global.option.setFlag(2626, true);
                    try {
                        final String[] rubbishs = Global.getAppContext().getResources()
                                .getStringArray(R.array.rubbish);
                        if (Global.imeCore != null) {
                            synchronized (Global.imeCore) {
                                for (int i = 0; i < rubbishs.length; i++) {
                                    PlAdjustCnWordbyUni(rubbishs[i], "", 1);
                                }
                            }
                            Global.option.setFlag(2626, true);
                            Global.option.save(true);
                        } else {
                            // With no engine, both flags are cleared so the whole step runs again
                            // on the next init.
                            Global.option.setFlag(2626, false);
                            Global.option.setFlag(2625, false);
                        }
                    } catch (final Exception e) {
                        /**/
                    }
                }
            }).start();
        }
    }

    /**
     * Walks the keyword cells by index and uninstalls the first one whose server_guid is 1007,
     * passing the low 16 bits of its client_guid. For example, 0x00030012 gives 0x0012. initCore
     * calls this inside the engine lock.
     */
    public final void uninstallKeyword1007() {
        final int size = PlKeywordCellCount();
        for (int i = 0; i < size; i++) {
            final KeywordInfo kpInfo = new KeywordInfo();
            PlKeywordCellInfoByIndex(kpInfo, i);
            if (kpInfo != null) {
                if (kpInfo.server_guid == 1007) {
                    PlKeywordCellUninstall(kpInfo.client_guid & 0xFFFF);
                    break;
                }
            }
        }
    }

    /**
     * 保存并关闭内核
     */
    public final void close() {
        synchronized (Global.imeCore) {
            // Flushes before closing, so pending data is written while the engine is still open.
            PlFlush();
            PlClose();
        }
    }

    public final int installCell(final String path) {
        synchronized (Global.imeCore) {
            return PlCellInstall(path);
        }
    }

    /**
     * Loads the cloud white list at the path into the core; the result is the version it now has.
     */
    public final int loadWhiteList(final String path) {
        synchronized (Global.imeCore) {
            // The install result itself is discarded; only the white-list version read afterwards
            // is returned.
            PlCellInstall(path);
            return PlCellGetCloudWhiteVer();
        }
    }

    /**
     * Selects the handwriting mode and reloads the handwriting dictionary from its installed file.
     */
    public final int reload(final int handWritingMode) {
        ImePref.handWritingMode = handWritingMode;
        synchronized (Global.imeCore) {
            return PlHandWritingRefresh(FilesManager.getInstance().getFilePath(StrGroup.iptFiles[24]));
        }
    }

    /**
     * Pushes the current settings to the core again.
     */
    public final void refresh(final boolean recreateKeymap) {
        Global.updateImeConfig(recreateKeymap, false);
    }

    // 安装词库后删除传入的源文件
    public final int installCellAndDelete(final String assetName) {
        // The lock is re-entrant, so installCell taking it again on the same thread does not
        // block. The source file is deleted whether or not the install succeeded.
        synchronized (Global.imeCore) {
            final int result = installCell(assetName);
            FileSys.delete(assetName);
            return result;
        }
    }

    /**
     * 取得用词里面单词的联想词数目
     *
     * @param coreString 传入要查询的单词
     * @return 返回联想词数目
     */
    public final int getCtCount(final CoreString coreString) {
        // -1 is returned for null or unavailable input, and it is also what the engine gives for a
        // word it has not recorded.
        int result = -1;
        if (coreString != null && coreString.isAvailable()) {
            result = Global.imeCore.PlCtGetCount(coreString.value);
            // 没有收录时，按模式3重新取词再查一次
            if (result == -1 && ImePref.ctRetryEnabled) {
                final CoreString newCoreChar = new CoreString();
                // Fetches the string at the same index with mode 3 and counts for that instead; no
                // engine lock is taken here.
                Global.imeCore.PlGetStr(newCoreChar, coreString.index, 3);
                if (newCoreChar.isAvailable())
                    result = Global.imeCore.PlCtGetCount(newCoreChar.value);
            }
        }
        return result;
    }

    public final int editPhraseGroup(final PhraseGPInfo phraseGpInfo, final byte bOperat) {
        // Always asks for the phrase record to be synced when the edit succeeds.
        return editPhraseGroupSync(phraseGpInfo, bOperat, true);
    }

    public final int editPhraseGroupSync(final PhraseGPInfo phraseGpInfo, final byte bOperat, final boolean syncToFile) {
        final int result;
        synchronized (Global.imeCore) {

            // For op 2, each phrase of the group is first edited with op 2, from the last index
            // down to 0, before the group itself is edited. editPhrase re-enters the same lock and
            // syncs the record after each phrase that returns 0.
            if (bOperat == 2) {

                final PhraseInfo phraseInfo = new PhraseInfo();
                phraseInfo.group_id = phraseGpInfo.group_id;
                int count = getPhraseCount(phraseGpInfo.group_id);
                for (int i = count - 1; i >= 0; i--) {
                    PlPhraseGetInfo(phraseInfo, i);
                    editPhrase(phraseInfo, (byte) 2);
                }
            }
            result = PlPhraseGPEdit(phraseGpInfo, bOperat);
            // Only a 0 result counts as success and triggers the record sync, and only when
            // syncToFile is true.
            if (result == 0 && syncToFile == true) {
                if (PrefBackupHelper.getInstance() != null) {
                    PrefBackupHelper.getInstance().syncPhraseRecord();
                }
            }
        }
        return result;
    }

    public final int editPhrase(final PhraseInfo phraseInfo, final byte bOperat) {
        int result;
        synchronized (Global.imeCore) {
            result = PlPhraseEdit(phraseInfo, bOperat);
        }

        // The record sync runs after this method's lock is released.
        if (result == 0) {
            if (PrefBackupHelper.getInstance() != null) {
                PrefBackupHelper.getInstance().syncPhraseRecord();
            }
        }
        return result;
    }

    public final int exportWords(final String fn, final byte fr) {
        int ivalue;
        synchronized (Global.imeCore) {
            // Global.wordsIoRunning tells other code that reads it that a words export or import
            // is under way inside the lock.
            Global.wordsIoRunning = true;
            ivalue = PlExportWords(fn, fr);
            Global.wordsIoRunning = false;
        }
        return ivalue;
    }

    public final int importWords(final String fn, final int fr) {
        int ivalue;
        synchronized (Global.imeCore) {
            Global.wordsIoRunning = true;
            ivalue = PlImportWords(fn, fr);
            Global.wordsIoRunning = false;
        }
        return ivalue;
    }

    /**
     * This and the three wrappers below turn any non-negative engine result into true.
     */
    public final boolean exportUsrinfo(String path) {
        synchronized (Global.imeCore) {
            return (PlExportUsrinfo(path) >= 0);
        }
    }

    public final boolean importUsrinfo(String path) {
        synchronized (Global.imeCore) {
            return (PlImportUsrinfo(path) >= 0);
        }
    }

    public final boolean exportVkword(final String path) {
        synchronized (Global.imeCore) {
            return (PlVkwordExport(path) >= 0);
        }
    }

    public final boolean importVkword(final String path, final boolean isCloud) {
        synchronized (Global.imeCore) {
            return (PlVkwordImport(path, isCloud) >= 0);
        }
    }

    public final void checkGramFile(final Context context) {
        // Runs only when option flag 1835 and Global.gramCheckEnabled are both set.
        if (Global.option.getFlag(1835) && Global.gramCheckEnabled) {
            int gramver = -1;
            // 文件过小，或已知版本下长度不足时视为损坏
            boolean corrupt = true;
            final File file = new File(FilesManager.getInstance().getFilePath(
                    StrGroup.iptFiles[13]));
            // A file under 10240 bytes stays corrupt, including a missing file whose length reads
            // 0. For the two known grammar versions the length must reach a fixed minimum, and any
            // other version is accepted. For example, a file of 3700000 bytes under the second
            // version is below 3774608 and counts as corrupt.
            if (file.length() >= 10 * 1024) {
                synchronized (Global.imeCore) {
                    gramver = Global.imeCore.PlGetGramVersion();
                    if (gramver == 20120820) {
                        corrupt = (file.length() < 3774888);
                    } else if (gramver == 20120816) {
                        corrupt = (file.length() < 3774608);
                    } else {
                        corrupt = false;
                    }
                }
            }
            // A missing file is left alone. A corrupt one is deleted, and the engine is closed and
            // reset under the lock only if the delete succeeds.
            if (corrupt && file.exists()) {
                if (file.delete()) {
                    synchronized (Global.imeCore) {
                        Global.closeImeCore();
                        Global.resetCangJie(context);
                    }
                }
            }
        }
    }

    /**
     * Gets the string, asking the engine for mode 4 when the dual case
     * preference is on and the current input type is 35.
     *
     * @param coreString
     * @return
     */

    public final int getStrWithMode(final CoreString coreString, final int defMode) {
        // The input type is checked here and again in getStr, so mode 4 is used only when dual
        // case is on and both checks see type 35.
        final boolean mode = (ImePref.dualCaseInput != false && Global.imeService
                .inputStat.inputType == 35);
        return getStr(coreString, defMode, mode);
    }

    /**
     * mode 4 will be passed into engine if the inputMode param is true and the
     * current input type is 35. Otherwise, the engine will behave the default mode.
     *
     * @param coreString
     * @param defMode
     * @param inputMode
     * @return
     */

    public final int getStr(final CoreString coreString, final int defMode, final boolean inputMode) {
        if (inputMode != false) {
            return (Global.imeService.inputStat.inputType == 35) ?
                    PlGetStr(coreString, defMode, 4) : PlGetStr(
                    coreString, defMode, 0);

        } else {
            return PlGetStr(coreString, defMode, 0);
        }
    }

    public int kpAppendPoint(int kpGuid, int dataID, short txtID, short imxID,
                             int movementPattern, byte dataType) {
        // Every appended point carries the current core environment and the find flag.
        return PlKpAppendPoint(kpGuid, dataID, txtID, imxID, movementPattern,
                dataType, Global.getCoreEnv(), getFindFlag());
    }

    /**
     * Types the character as a key at the index of the input.
     */
    public int commitChar(char ch, int index) {
        synchronized (this) {
            // Appends with guid 0, no text or image id (-1) and pattern 0. The char is cast to
            // byte, which keeps its low 8 bits: 'a' (0x61) stays 0x61.
            return kpAppendPoint(0, index, (short) -1, (short) -1, 0, (byte) ch);
        }
    }

    /**
     * The position of the cell installed from the file among the installed cells, or -1.
     */
    public int indexOfCell(String path) {
        // Only the file name is compared, so /x/a.bin and /y/a.bin both match a cell named a.bin.
        String name = new File(path).getName();
        synchronized (this) {
            // The array is sized by PlCellCount and filled by PlCellGetinfo; the count it returns
            // bounds the scan, and null slots are skipped.
            CellInfo[] cells = new CellInfo[PlCellCount()];
            int count = PlCellGetinfo(cells);
            for (int i = 0; i < count; i++) {
                if (cells[i] != null && name.equals(cells[i].name)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public int kpDeletePoint(int kpGuid, int gdDataID, int custExFlag) {
        return PlKpDeletePoint(kpGuid, gdDataID, custExFlag, Global.getCoreEnv(),
                getFindFlag());
    }

    public int findBytes(byte[] bytes, int offset, int length) {
        return PlFind(bytes, offset, length, Global.getCoreEnv(), getFindFlag());
    }

    public byte getAppType() {
        // Narrows the core environment value to a byte.
        return (byte) Global.getCoreEnv();
    }

    /**
     * Learns a committed word: an English one through the English list, any other through the
     * Chinese one.
     */
    public void learn(final String word) {
        if (word == null || word.isEmpty()) {
            return;
        }
        synchronized (this) {
            // Only the first char decides. "hello" goes to the English list and "你好" to the
            // Chinese one, while "a你" counts as English.
            if (word.charAt(0) < 0x80) {
                PlAdjustEnWord(word, 0);
            } else {
                PlAdjustCnWordbyUni(word, "", 0);
            }
        }
    }

    /**
     * Remembers the committed text, which the emoji and symbol relations are adjusted against.
     */
    public void onTextCommitted(final String text) {
        Global.lastCommitText = text;
    }

    public int getPhraseCount(final int groupid) {
        // Takes no lock itself; editPhraseGroupSync calls it while holding the engine lock.
        return PlPhraseGetCount(groupid, null);
    }

    public int getPhraseGpCount() {
        return PlPhraseGPGetCount(null, 0);
    }

    public void adjustEmojiRelation(final char emoji, final int frequency) {
        // Does nothing until some text has been committed; that text and its length are passed
        // along with the emoji and frequency.
        if (Global.lastCommitText != null && Global.lastCommitText.length() > 0
                && Global.imeCore != null) {
            synchronized (Global.imeCore) {
                Global.imeCore.PlEmojiAdjustEmojiRelation(
                        Global.lastCommitText, Global.lastCommitText.length(), emoji,
                        frequency);
            }
        }
    }

    /*
     * 仅当symbol为单个中英文标点时，调整其与已输入内容的关联
     */
    public void adjustSylianRelation(final String symbol) {
        if (Global.lastCommitText != null && Global.lastCommitText.length() > 0) {
            // matches() requires the whole symbol to be one char from the set. So "。" is adjusted,
            // but "。。" and "..." are not.
            final Matcher emojiMatcher = Pattern.compile("[，。？！.]")
                    .matcher(symbol);
            if (emojiMatcher.matches()) {
                if (Global.imeCore != null) {
                    synchronized (Global.imeCore) {
                        Global.imeCore.PlSymAdjustSylianRelation(
                                Global.lastCommitText, Global.lastCommitText.length(),
                                symbol, symbol.length());
                    }
                }
            }
        }
    }

    public char[] findKeywordEgg() {
        char[] eggString = null;
        synchronized (Global.imeCore) {
            eggString = Global.imeCore.PlKeywordFindEgg();
        }
        return eggString;
    }

    @Override
    public int PlCleanDynamicRects() {
        return super.PlCleanDynamicRects();
    }

    public byte getFindFlag() {
        // 2 when feature flag 21 is set, otherwise 1. The value is passed to the append, delete
        // and find calls.
        return Global.featureFlags[21] != false ? (byte) 2
                : (byte) 1;
    }

    @Override
    public int PlQueryCmd(int queryCmd, int buttonId) {
        // Queries for button 1 also hold the skin touch-area corrector's lock, so they never run
        // at the same time as code holding that lock; other buttons call straight through.
        if (buttonId == 1) {
            synchronized (SkinTouchAreaCorrector.getInstance().getLock()) {
                return super.PlQueryCmd(queryCmd, buttonId);
            }
        }
        return super.PlQueryCmd(queryCmd, buttonId);
    }
}
