// Stand-in for the native input core (the Java face of the input engine library): a small
// engine that offers the typed letters as the candidate, keeps a user word list for prefix
// completion, and keeps installed dictionary cells, keyword cells and phrases in memory.
package com.baidu.input;

import android.content.pm.PackageInfo;
import android.content.res.AssetManager;

import com.baidu.input.ime.cloudinput.CloudInfo;
import com.baidu.input.ime.cloudinput.CloudLog;
import com.baidu.input.ime.cloudinput.CloudOutputSearch;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.cloudinput.CloudSetting;
import com.baidu.input.ime.cloudinput.manage.CloudDataManager;
import com.baidu.input.ime.cloudinput.manage.CloudRequestData;
import com.baidu.input.pub.CellInfo;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.IdmapCellInfo;
import com.baidu.input.pub.KeywordInfo;
import com.baidu.input.pub.PhraseGPInfo;
import com.baidu.input.pub.PhraseInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class PlumCore {

    private static final int CMD_SELECT = 1;
    private static final int MODE_USER_WORDS = 100;
    private static final int CELL_ENABLED = 0x80000000;

    private final StringBuilder input = new StringBuilder();
    private final List<String> cands = new ArrayList<String>();
    private final Map<String, Integer> userWords = new LinkedHashMap<String, Integer>();
    private final List<String> foundWords = new ArrayList<String>();
    private final Map<Character, Character> keyMap = new LinkedHashMap<Character, Character>();
    private final List<CellInfo> cells = new ArrayList<CellInfo>();
    private final List<Integer> keywordCells = new ArrayList<Integer>();
    private final List<Integer> idmapCells = new ArrayList<Integer>();
    private final List<PhraseInfo> phrases = new ArrayList<PhraseInfo>();
    private final List<PhraseGPInfo> phraseGroups = new ArrayList<PhraseGPInfo>();
    private List<PhraseInfo> phraseQuery = new ArrayList<PhraseInfo>();
    private final Map<PhraseInfo, PhraseInfo> handedOut = new WeakHashMap<PhraseInfo, PhraseInfo>();
    private int nextGroupId = 1;
    private int nextCellId = 1;
    private String beforeCursor = "";

    public boolean PlInit(String[] paths, String[] installPaths, PackageInfo info, AssetManager assets) {
        clearInput();
        return paths != null;
    }

    public void PlClose() {
        clearInput();
    }

    public void PlFlush() {
    }

    public void PlClean() {
        clearInput();
    }

    public void PlConfig(byte[] config, int type) {
    }

    // The typed keys are the bytes up to the first 0.
    public int PlFind(byte[] keys, int cursor, int mode, int env, byte findFlag) {
        clearInput();
        for (int i = 0; keys != null && i < keys.length && keys[i] != 0; i++) {
            input.append(mapKey((char) (keys[i] & 0xFF)));
        }
        return refreshCands();
    }

    public int PlKpAppendPoint(int kpGuid, int index, short x, short y, int flags, byte code,
                               int env, byte findFlag) {
        final int at = Math.max(0, Math.min(index, input.length()));
        input.insert(at, mapKey((char) (code & 0xFF)));
        return refreshCands();
    }

    // With flag 1 the key at index is removed; otherwise the keys are queried again as they are.
    public int PlKpDeletePoint(int kpGuid, int index, int flag, int env, byte findFlag) {
        if (flag == 1 && index >= 0 && index < input.length()) {
            input.deleteCharAt(index);
        }
        return refreshCands();
    }

    public int PlCount(int type) {
        return type == 0 ? cands.size() : 0;
    }

    public int PlGetStr(CoreString cs, int index, int mode) {
        final List<String> list = mode == MODE_USER_WORDS ? foundWords : cands;
        cs.index = index;
        cs.value = index >= 0 && index < list.size() ? list.get(index) : null;
        return cs.value == null ? 0 : cs.value.length();
    }

    public String PlGetShow(int type, byte[] pieceLengths) {
        if (pieceLengths != null && pieceLengths.length > 0) {
            pieceLengths[0] = (byte) input.length();
        }
        return input.toString();
    }

    public int PlGetMatchLen() {
        return input.length();
    }

    public int[] PlMatchInfo(int index) {
        return new int[]{input.length(), input.length()};
    }

    // Selecting a candidate commits it: the word is learnt and the input is cleared.
    public int PlQueryCmd(int index, int cmd) {
        if (cmd == CMD_SELECT && index >= 0 && index < cands.size()) {
            final String word = cands.get(index);
            learn(word);
            beforeCursor = word;
            clearInput();
            return word.length();
        }
        return 0;
    }

    public int PlGetExFlag(int index) {
        return 0;
    }

    public String PlKpFindChCor(int index) {
        return index >= 0 && index < cands.size() ? cands.get(index) : "";
    }

    public void PlSetStrBeforeCursor(char[] text, int length) {
        beforeCursor = new String(text, 0, Math.min(length, text.length));
    }

    public void PlSetSP(String scheme) {
    }

    public void PlSetKeyMap(int key, char mapped) {
        keyMap.put((char) key, mapped);
    }

    public void PlSetKeyMapAutofix() {
    }

    public void PlCleanKeyMap() {
        keyMap.clear();
    }

    public void PlSetEncase(byte[] flags) {
    }

    public void PlGetHotLetter(byte[] hotLetters) {
    }

    public int PlGetSPMapSheng(byte key, byte[] out) {
        return 0;
    }

    public int PlGetSPMapYun(byte key, byte[] out) {
        return 0;
    }

    public void PlKpAddKey(byte key, int[] rect, int[] drawRect) {
    }

    public void PlKpSetRect(int[] rect) {
    }

    public int PlGetTouchedKey(int x, int y) {
        return 0;
    }

    public void PlKpQueryIecTip(int index, byte[] chars, byte[] types) {
    }

    public int PlCleanDynamicRects() {
        return 0;
    }

    public void PlSetSkinToken(char[] skin, int length, int focused) {
    }

    public String PlExportMisKeyForTrace() {
        return null;
    }

    public String PlUsrTouchExportFreshData() {
        return null;
    }

    public int PlIsLongJP() {
        return 0;
    }

    public String PlQueryGetEmailSuffix() {
        return null;
    }

    public byte[] PlGetHWPinyin(char c, int mode) {
        return null;
    }

    public String PlFindFT(String text) {
        return text;
    }

    // user words

    public void PlAdjustEnWord(String word, int action) {
        adjust(word, action);
    }

    public void PlAdjustCnWordbyUni(String word, String spell, int action) {
        adjust(word, action);
    }

    public int PlFindUsWord(String prefix, int mode) {
        foundWords.clear();
        for (String word : userWords.keySet()) {
            if (word.startsWith(prefix)) {
                foundWords.add(word);
            }
        }
        return foundWords.size();
    }

    public void PlDeleteUsWord(byte[] word, int index, boolean cn) {
        if (word != null) {
            userWords.remove(new String(word, StandardCharsets.UTF_8).trim());
        } else if (index >= 0 && index < foundWords.size()) {
            userWords.remove(foundWords.get(index));
        }
    }

    public boolean PlIsCNSysword(int index) {
        return false;
    }

    public boolean PlIsENSysword(byte[] word) {
        return false;
    }

    public int PlGetCnWordCount() {
        return userWords.size();
    }

    // Drops the least used words until at most target remain; answers how many were dropped.
    public int PlUsWordReduce(int target) {
        int removed = 0;
        while (userWords.size() > Math.max(target, 0)) {
            String least = null;
            for (Map.Entry<String, Integer> e : userWords.entrySet()) {
                if (least == null || e.getValue() < userWords.get(least)) {
                    least = e.getKey();
                }
            }
            userWords.remove(least);
            removed++;
        }
        return removed;
    }

    public int PlExportWords(String path, byte format) {
        return writeLines(path, userWords.keySet());
    }

    public int PlImportWords(String path, int format) {
        final List<String> lines = readLines(path);
        if (lines == null) {
            return -1;
        }
        for (String line : lines) {
            learn(line);
        }
        return lines.size();
    }

    public int PlOldUeExport(String from, String to) {
        return copy(from, to);
    }

    public int PlOldCpExport(String from, String to) {
        return copy(from, to);
    }

    public int PlImportOldUzFile(String target, String old) {
        return copy(old, target);
    }

    public int PlExportUsrinfo(String path) {
        return PlExportWords(path, (byte) 0);
    }

    public int PlImportUsrinfo(String path) {
        return PlImportWords(path, 0);
    }

    public int PlVkwordExport(String path) {
        return PlExportWords(path, (byte) 0);
    }

    public int PlVkwordImport(String path, boolean cloud) {
        return PlImportWords(path, 0);
    }

    public int PlCtGetCount(String word) {
        return word != null && userWords.containsKey(word) ? userWords.get(word) : -1;
    }

    public String[] PlCtGetContact(int id) {
        return null;
    }

    public String PlCtVoiceFindAddressbook(String name) {
        return null;
    }

    public void PlEmojiAdjustEmojiRelation(String text, int length, char emoji, int frequency) {
    }

    public void PlSymAdjustSylianRelation(String text, int length, String symbol, int symbolLength) {
    }

    public void PlSymImportReorder(int mode, int pos, char[][] symbols, int length) {
    }

    // dictionary cells

    public int PlCellInstall(String path) {
        if (path == null || !new File(path).isFile()) {
            return -1;
        }
        final CellInfo info = new CellInfo();
        info.client_guid = nextCellId++ | CELL_ENABLED;
        info.name = new File(path).getName();
        cells.add(info);
        return info.getID();
    }

    public int PlCellUninstall(int id) {
        return cells.remove(cellById(id)) ? 0 : -1;
    }

    public int PlCellEnable(int id, boolean enable) {
        final CellInfo info = cellById(id);
        if (info == null) {
            return -1;
        }
        info.client_guid = enable ? info.client_guid | CELL_ENABLED : info.client_guid & ~CELL_ENABLED;
        return 0;
    }

    public int PlCellCount() {
        return cells.size();
    }

    public int PlCellGetinfo(CellInfo[] out) {
        int n = 0;
        for (; out != null && n < out.length && n < cells.size(); n++) {
            out[n] = cells.get(n).copy();
        }
        return n;
    }

    public int PlCellGetinfoById(CellInfo out, int id) {
        final CellInfo info = cellById(id);
        if (info == null) {
            return -1;
        }
        out.client_guid = info.client_guid;
        out.server_guid = info.server_guid;
        out.name = info.name;
        return 0;
    }

    public void PlCellSetLocType(int id, int type) {
    }

    public void PlCellSetInstallTime(int id, int time) {
    }

    public int PlCellGetVer(int type) {
        return 0;
    }

    public int PlCellGetSysVER() {
        return 0;
    }

    public int PlCellGetCloudWhiteVer() {
        return 0;
    }

    public int[] PlGetAppLackCellId(String app, byte appType) {
        return null;
    }

    public int PlSearchInstall(String path) {
        return installed(path);
    }

    public int PlAppmapImport(String path) {
        return installed(path);
    }

    // keyword and idmap cells: from a file, or from data when the path is null

    public int PlKeywordCellInstall(String path, byte[] data, int length) {
        if (path == null ? data == null || length <= 0 : !new File(path).isFile()) {
            return -1;
        }
        keywordCells.add(nextCellId);
        return nextCellId++;
    }

    public int PlKeywordEmoticonCellInstall(String path, byte[] data, int length) {
        return PlKeywordCellInstall(path, data, length);
    }

    public int PlKeywordCellUninstall(int id) {
        return keywordCells.remove(Integer.valueOf(id)) ? 0 : -1;
    }

    public int PlKeywordCellCount() {
        return keywordCells.size();
    }

    public int PlKeywordCellInfoByIndex(KeywordInfo info, int index) {
        if (index < 0 || index >= keywordCells.size()) {
            return -1;
        }
        info.client_guid = keywordCells.get(index);
        return 0;
    }

    public int PlKeywordCellInfoByCellId(KeywordInfo info, int id) {
        return PlKeywordCellInfoByIndex(info, keywordCells.indexOf(id));
    }

    public int PlKeywordExport(String path) {
        return writeLines(path, new ArrayList<String>());
    }

    public char[] PlKeywordFindEgg() {
        return null;
    }

    public char[] PlKeywordFindNijigen() {
        return null;
    }

    public void PlKeywordFindVoiceLian(String keyword, int[] emoji, int[] yanLx) {
    }

    public int PlIdmapCellInstall(String path) {
        if (path == null || !new File(path).isFile()) {
            return -1;
        }
        idmapCells.add(nextCellId);
        return nextCellId++;
    }

    public int PlIdmapCellUninstall(int id) {
        return idmapCells.remove(Integer.valueOf(id)) ? 0 : -1;
    }

    public int PlIdmapCellGetinfoById(IdmapCellInfo info, int id) {
        return idmapCells.contains(id) ? 0 : -1;
    }

    // phrases: operation 3 adds, 1 edits, 2 removes (as MyPhraseEditView, MyPhraseGroupView and
    // ImeCore send them). The phrase file holds a "[group name]" line before each group's phrases,
    // then one "code,pos=word" line per phrase.

    // With overwrite, a group named in the file loses its phrases before the file's are added.
    public int PlPhraseImport(String path, boolean overwrite) {
        final List<String> lines = readLines(path);
        if (lines == null) {
            return -1;
        }
        int n = 0;
        PhraseGPInfo group = null;
        for (String line : lines) {
            final int comma = line.indexOf(',');
            final int eq = line.indexOf('=');
            if (line.startsWith("[") && line.endsWith("]")) {
                group = phraseGroupNamed(line.substring(1, line.length() - 1));
                if (overwrite) {
                    removePhrases(group.group_id);
                }
            } else if (group != null && comma > 0 && eq > comma) {
                final PhraseInfo p = new PhraseInfo();
                p.group_id = group.group_id;
                p.code = line.substring(0, comma);
                p.pos = Integer.parseInt(line.substring(comma + 1, eq).trim());
                p.word = line.substring(eq + 1);
                phrases.add(p);
                n++;
            }
        }
        return n;
    }

    // Group 0 exports every group.
    public int PlPhraseExport(String path, int groupId) {
        final List<String> lines = new ArrayList<String>();
        for (PhraseGPInfo g : phraseGroups) {
            if (groupId == 0 || g.group_id == groupId) {
                lines.add("[" + g.word + "]");
                for (PhraseInfo p : phrasesOf(g.group_id)) {
                    lines.add(p.code + "," + p.pos + "=" + p.word);
                }
            }
        }
        return writeLines(path, lines);
    }

    // Selects the group's phrases, which PlPhraseGetInfo then reads by index.
    public int PlPhraseGetCount(int groupId, String code) {
        phraseQuery = phrasesOf(groupId);
        return phraseQuery.size();
    }

    public int PlPhraseGetInfo(PhraseInfo out, int index) {
        if (index < 0 || index >= phraseQuery.size()) {
            return -1;
        }
        final PhraseInfo p = phraseQuery.get(index);
        out.group_id = p.group_id;
        out.code = p.code;
        out.word = p.word;
        out.pos = p.pos;
        handedOut.put(out, p);
        return 0;
    }

    // An edit changes the phrase that PlPhraseGetInfo filled info from; a removal takes the phrase
    // of the same group, code and word.
    public int PlPhraseEdit(PhraseInfo info, byte op) {
        if (op == 3) {
            final PhraseInfo p = new PhraseInfo();
            p.group_id = info.group_id;
            phrases.add(p);
            handedOut.put(info, p);
            op = 1;
        }
        if (op == 1) {
            final PhraseInfo p = handedOut.get(info);
            if (p == null || !phrases.contains(p)) {
                return -1;
            }
            p.code = info.code;
            p.word = info.word;
            p.pos = info.pos;
            return 0;
        }
        for (Iterator<PhraseInfo> it = phrases.iterator(); op == 2 && it.hasNext(); ) {
            final PhraseInfo p = it.next();
            if (p.group_id == info.group_id && p.code.equals(info.code) && p.word.equals(info.word)) {
                it.remove();
                return 0;
            }
        }
        return -1;
    }

    public int PlPhraseGPGetCount(String name, int length) {
        return phraseGroups.size();
    }

    public int PlPhraseGPGetInfo(PhraseGPInfo out, int index) {
        if (index < 0 || index >= phraseGroups.size()) {
            return -1;
        }
        final PhraseGPInfo g = phraseGroups.get(index);
        out.group_id = g.group_id;
        out.word = g.word;
        out.is_open = g.is_open;
        out.phrase_cnt = phrasesOf(g.group_id).size();
        return 0;
    }

    // A new group gets the next id, which info then carries; removing a group removes its phrases.
    public int PlPhraseGPEdit(PhraseGPInfo info, byte op) {
        if (op == 3) {
            final PhraseGPInfo g = new PhraseGPInfo();
            g.group_id = info.group_id = nextGroupId++;
            phraseGroups.add(g);
            op = 1;
        }
        for (Iterator<PhraseGPInfo> it = phraseGroups.iterator(); it.hasNext(); ) {
            final PhraseGPInfo g = it.next();
            if (g.group_id == info.group_id && op == 1) {
                g.word = info.word;
                g.is_open = info.is_open;
                return 0;
            } else if (g.group_id == info.group_id && op == 2) {
                it.remove();
                removePhrases(g.group_id);
                return 0;
            }
        }
        return -1;
    }

    // symbols and other data files

    public int PlSymExport(String path) {
        return writeLines(path, new ArrayList<String>());
    }

    public int PlSymImport(String path, boolean overwrite) {
        return installed(path);
    }

    public int PlSylianImport(String path, boolean overwrite) {
        return installed(path);
    }

    public int PlCandContextExport(String path) {
        return writeLines(path, new ArrayList<String>());
    }

    public int PlAutoReplyInstall(String path) {
        return installed(path);
    }

    public void PlAutoReplyUninstall() {
    }

    public char[] PlAutoreplyInfExtract(String text, int length, int kernelId) {
        return null;
    }

    // Writes the file's MD5 into out as 32 values from 0 to 15, one per hex digit, high first.
    public int PlCheckFileMD5(String path, byte[] out) {
        try (InputStream in = new FileInputStream(path)) {
            final MessageDigest md = MessageDigest.getInstance("MD5");
            final byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                md.update(buf, 0, n);
            }
            final byte[] digest = md.digest();
            for (int i = 0; i < out.length && i < 2 * digest.length; i++) {
                out[i] = (byte) ((i % 2 == 0 ? digest[i / 2] >> 4 : digest[i / 2]) & 0xf);
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public int PlGetGramVersion() {
        return 0;
    }

    public int PlGetGramCateVersion() {
        return 0;
    }

    public int PlGetCangjieVer() {
        return 0;
    }

    public int PlGetZhuyinCzVer() {
        return 0;
    }

    public int PlGetZhuyinHzVer() {
        return 0;
    }

    public int PlGetSearchVersion() {
        return 0;
    }

    public int PlGetAutoReplyVersion() {
        return 0;
    }

    // handwriting: no recognizer, so strokes give no candidates

    public int PlHandWritingRefresh(String path) {
        return 0;
    }

    public void PlHandWritingSetConfig(int[] config) {
    }

    public int PlHandWritingVersion() {
        return 0;
    }

    public int PlHandWritingRecognizeAppand(short[] points, int mode) {
        return 0;
    }

    public byte[] PlHandWritingEncodePoints(int index) {
        return null;
    }

    // cloud input: nothing is requested, so nothing comes back

    public int PlCloudGetReqData(CloudRequestData data, CloudSetting setting, CloudInfo info, CloudLog[] logs) {
        return 0;
    }

    public int PlCloudInputBuf(byte[] data, int length, int type, CloudDataManager manager) {
        return 0;
    }

    public CloudOutputService[] PlCloudOutput() {
        return null;
    }

    public CloudOutputSearch[] PlCloudSearch() {
        return null;
    }

    public Object PlSugOutput(int type) {
        return null;
    }

    private char mapKey(char c) {
        final Character mapped = keyMap.get(c);
        return mapped != null && mapped > ' ' ? mapped : c;
    }

    private void clearInput() {
        input.setLength(0);
        cands.clear();
    }

    // The typed text comes first, then the user words it begins, most used first.
    private int refreshCands() {
        cands.clear();
        if (input.length() == 0) {
            return 0;
        }
        final String typed = input.toString();
        cands.add(typed);
        final List<String> more = new ArrayList<String>();
        for (String word : userWords.keySet()) {
            if (word.length() > typed.length() && word.startsWith(typed)) {
                more.add(word);
            }
        }
        more.sort((a, b) -> userWords.get(b) - userWords.get(a));
        cands.addAll(more);
        return cands.size();
    }

    private void learn(String word) {
        word = word.trim();
        if (!word.isEmpty()) {
            final Integer n = userWords.get(word);
            userWords.put(word, n == null ? 1 : n + 1);
        }
    }

    // Action 1 removes the word; any other use counts as one more use.
    private void adjust(String word, int action) {
        if (word == null) {
            return;
        }
        if (action == 1) {
            userWords.remove(word);
        } else {
            learn(word);
        }
    }

    private PhraseGPInfo phraseGroupNamed(String name) {
        for (PhraseGPInfo g : phraseGroups) {
            if (g.word.equals(name)) {
                return g;
            }
        }
        final PhraseGPInfo g = new PhraseGPInfo();
        g.word = name;
        g.is_open = true;
        PlPhraseGPEdit(g, (byte) 3);
        return g;
    }

    private List<PhraseInfo> phrasesOf(int groupId) {
        final List<PhraseInfo> list = new ArrayList<PhraseInfo>();
        for (PhraseInfo p : phrases) {
            if (p.group_id == groupId) {
                list.add(p);
            }
        }
        return list;
    }

    private void removePhrases(int groupId) {
        phrases.removeAll(phrasesOf(groupId));
    }

    private CellInfo cellById(int id) {
        for (CellInfo info : cells) {
            if (info.getID() == id) {
                return info;
            }
        }
        return null;
    }

    private static int installed(String path) {
        return path != null && new File(path).isFile() ? 0 : -1;
    }

    private static List<String> readLines(String path) {
        if (path == null) {
            return null;
        }
        try (BufferedReader r = new BufferedReader(new FileReader(path, StandardCharsets.UTF_8))) {
            final List<String> lines = new ArrayList<String>();
            for (String line; (line = r.readLine()) != null; ) {
                lines.add(line);
            }
            return lines;
        } catch (IOException e) {
            return null;
        }
    }

    private static int writeLines(String path, Iterable<String> lines) {
        if (path == null) {
            return -1;
        }
        int n = 0;
        try (Writer w = new FileWriter(path, StandardCharsets.UTF_8)) {
            for (String line : lines) {
                w.write(line);
                w.write('\n');
                n++;
            }
            return n;
        } catch (IOException e) {
            return -1;
        }
    }

    private static int copy(String from, String to) {
        final List<String> lines = readLines(from);
        return lines == null ? -1 : writeLines(to, lines);
    }
}
