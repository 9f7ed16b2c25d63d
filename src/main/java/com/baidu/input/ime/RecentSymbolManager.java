/*
 * Keeps a most-recently-used list of up to 32 symbols, newest first, loaded from a file and saved
 * back to it. recordSymbol moves an existing symbol to the front or inserts a new one there, trims
 * the tail and counts the change. save writes the list only when forced or after 32 changes, and
 * never when there are none. fillStrings copies a window of the list into candidate slots, marking
 * symbols backed by emoji pictures and those made only of ASCII. The file holds an int count
 * followed by, for each symbol, a modified-UTF string and two shorts.
 */
package com.baidu.input.ime;

import android.content.Context;

import com.baidu.input.emotion.data.manager.emoji.AbsEmojiPicsManager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.StrGroup;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class RecentSymbolManager {
    /**
     * Also caps how many entries init reads when the file claims more.
     */
    final static int MAX_SIZE = 32; //最多记录的符号数
    final static int MAX_SAVE_COUNT = 32; //变动达到此数时保存
    /**
     * useCount and rank are set to 1 for new symbols and round-trip through the file, but
     * recordSymbol leaves them unchanged for existing entries.
     */
    static final class SymbolInfo {
        String symbol;
        short useCount;
        short rank;

        private SymbolInfo() {
        }
    }
    //最近使用的符号
    private ArrayList<SymbolInfo> symbols = new ArrayList<SymbolInfo>();
    /**
     * Counts recordSymbol calls since the last save. save compares it with MAX_SAVE_COUNT.
     */
    private int dirtyCount; //有变动的数据个数
    /**
     * 初始化
     * @param context
     */
    public final void init(Context context) {
        FilesManager manager = FilesManager.getInstance();
        File file = new File(manager.getFilePath(StrGroup.sysFiles[4]));
        FileInputStream fis = null;
        try {
            // If the file cannot be opened, fis stays null, the first readInt then fails, and the
            // catch leaves the list empty.
            fis = new FileInputStream(file);
        } catch (Exception e) {
        }
        DataInputStream dis = new DataInputStream(new BufferedInputStream(fis));
        //加载最近使用的
        try {
            // The list is cleared before reading, so a read that fails midway keeps only the
            // entries read so far.
            symbols.clear();
            final int len = dis.readInt(); //元素个数
            for (int i = 0; i < len && i < MAX_SIZE; ++i) {
                final SymbolInfo info = new SymbolInfo();
                info.symbol = dis.readUTF();
                info.useCount = dis.readShort();
                info.rank = dis.readShort();

                symbols.add(info);
            }
        } catch (Exception e) {
        } finally {
            try {
                dis.close();
            } catch (Exception ee) {
            }
        }
    }
    /**
     *
     * @param symbol
     * @return 已存在的记录，不存在时为null
     */
    private SymbolInfo findSymbol(String symbol) {
        final Iterator<SymbolInfo> iter = symbols.iterator();
        while (iter.hasNext()) {
            final SymbolInfo info = iter.next();
            if (info.symbol.equals(symbol)) {
                return info;
            }
        }
        return null;
    }

    public void recordSymbol(String symbol) {
        // Every call counts as a change, including re-recording the symbol already at the front.
        ++dirtyCount;
        // 是否记录过此符号
        SymbolInfo info = findSymbol(symbol);
        final int size = symbols.size();
        // An existing entry moves to index 0 and keeps its useCount and rank.
        if (null != info) {
            if (null != info) {
                //存在时直接移动此项到队列头部
                symbols.remove(info);
                symbols.add(0, info);
            }
        } else {
            //新的符号
            info = new SymbolInfo();
            info.symbol = symbol;
            info.useCount = 1;
            info.rank = 1;

            symbols.add(0, info);
        }
        //最多只记录32个符号
        while (symbols.size() > MAX_SIZE) {
            symbols.remove(symbols.size() - 1);
        }
    }

    /**
     * 向候选项填充数据
     * @param cands
     * @param offset 偏移个数
     */
    public final void fillStrings(CoreString[] cands, int offset) {

        // Does nothing when offset is at or past the end of the list, so cands keeps its earlier
        // contents. Example: with 10 symbols, offset 4 and 8 slots, slots 0–5 get symbols 4–9 and
        // slots 6–7 become null.
        if (offset < symbols.size()) {
            final int len = cands.length;
            final int count = symbols.size() - offset;
            for (int i = 0; i < len; ++i) {
                if (i < count) {
                    cands[i] = new CoreString();

                    final String symbol = symbols.get(offset + i).symbol;
                    int picsIndex = -1;
                    if (AbsEmojiPicsManager.getInstance() != null) {
                        picsIndex = AbsEmojiPicsManager.getInstance().getPathIndex(symbol);
                    }
                    // A picture index from the emoji picture manager takes priority: the candidate
                    // gets that index and flag 4 instead of the ASCII check.
                    if (picsIndex > -1) {
                        cands[i].index  = picsIndex;
                        cands[i].setFlag((short) 4);
                    } else {
                        final int symbolLen = symbol.length();
                        int j = 0;
                        for (; j < symbolLen; ++j) {
                            //检查是否全部为ASCII字符
                            if (symbol.charAt(j) > 127) {
                                break;
                            }
                        }
                        // Only non-empty symbols made entirely of chars up to 127 get index -16.
                        // Other symbols keep whatever index a new CoreString has.
                        if (j == symbolLen && symbolLen > 0)
                            cands[i].index = -16;

                    }
                    cands[i].value = symbol;
                } else {
                    cands[i] = null;
                }
            }
        }
    }

    /**
     * @return 记录的元素个数
     */
    public final int getCount() {
        final int len = symbols.size();
        return len <= MAX_SIZE ? len : MAX_SIZE;
    }
    /**
     * 保存到文件
     * @param bForce
     */
    public final void save(boolean bForce) {
        // Requires at least one change in every case, and otherwise either bForce or 32 pending
        // changes.
        if ((bForce || dirtyCount >= MAX_SAVE_COUNT) && dirtyCount != 0) {
            dirtyCount = 0;
            FilesManager manager = FilesManager.getInstance();
            File file = new File(manager.getFilePath(StrGroup.sysFiles[4]));
            try {
                // A failure here is ignored, because FileOutputStream creates or truncates the
                // file anyway.
                file.createNewFile();
            } catch (Exception e) {
            }

            DataOutputStream dos = null;
            try {
                dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file), 4096));
                // Writes the count first and then entries in list order, so the file stays
                // newest-first, matching what init reads back.
                dos.writeInt(symbols.size());
                final Iterator<SymbolInfo> iter = symbols.iterator();
                while (iter.hasNext()) {
                    final SymbolInfo info = iter.next();
                    dos.writeUTF(info.symbol);
                    dos.writeShort(info.useCount);
                    dos.writeShort(info.rank);
                }
            } catch (Exception e) {
            } finally {
                if (null != dos) {
                    try {
                        dos.close();
                    } catch (Exception ee) {
                    }
                }
            }
        }
    }
}
