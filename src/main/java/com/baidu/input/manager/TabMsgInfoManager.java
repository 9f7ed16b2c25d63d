/*
 * Keeps four lists in memory: pending tab messages (MsgInfo), pending global entries (RecInfo or
 * BannerInfo), and the shown history of each. Each list is stored in its own text file of
 * "key,value" lines, at a path from FilesManager. New entries come in through addMsgInfo and
 * addGlobalInfo, which keep each pending list sorted by index and drop ids already in the shown
 * history. getNextMsgInfo and getNextGlobalInfo read a list from its file only when that list is
 * null or empty, then return the pending entry that follows the last shown one. The notify methods
 * run those look-ups on a new thread and pass any result to the registered observers. Apart from a
 * failed write in saveMsgInfos, each save method clears its list and sets it to null after
 * writing, so the next look-up reads it from the file again.
 */
package com.baidu.input.manager;

import com.baidu.input.tab.BannerInfo;
import com.baidu.input.tab.BaseInfo;
import com.baidu.input.tab.MsgInfo;
import com.baidu.input.tab.MsgObserver;
import com.baidu.input.tab.MsgSubject;
import com.baidu.input.tab.RecInfo;
import com.baidu.StatisticsManager2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A single shared instance, handed out by getInstance, acts as the MsgSubject that observers
 * register with. Only some of its methods are synchronized on the instance: the message methods
 * and saveShownMsgInfos are, while the global-entry methods are not.
 */
public class TabMsgInfoManager implements MsgSubject {

    /**
     * Pending messages in ascending index order. The list becomes null after saveMsgInfos and is
     * rebuilt by loadMsgInfos or addMsgInfo.
     */
    private ArrayList<MsgInfo> msgInfos = new ArrayList<>();
    /**
     * Messages already shown, oldest first, capped at 50 by addShownMsgInfo. Its last element is
     * the anchor that getNextMsgInfo uses to find the next pending message.
     */
    private ArrayList<MsgInfo> shownMsgInfos = new ArrayList<>();
    /**
     * Pending global entries, each a RecInfo or a BannerInfo, kept in ascending index order by
     * addGlobalInfo. The save and load methods depend on that two-type split.
     */
    private ArrayList<BaseInfo> globalInfos = new ArrayList<>();
    /**
     * Global entries already shown, oldest first, capped at 50. Its last element is the anchor for
     * getNextGlobalInfo.
     */
    private ArrayList<BaseInfo> shownGlobalInfos = new ArrayList<>();
    /**
     * A copy-on-write list, so the notify threads can iterate while other threads add or remove
     * observers. Each iteration sees the list as it stood when the loop began.
     */
    private CopyOnWriteArrayList<MsgObserver> observers = new CopyOnWriteArrayList<>();

    /**
     * Created on first use by getInstance and never replaced after that.
     */
    private static TabMsgInfoManager instance = null;

    /**
     * The static synchronized modifier locks on the class object, so two threads calling this at
     * once still get one shared instance.
     */
    public synchronized static TabMsgInfoManager getInstance() {
        if (instance == null) {
            instance = new TabMsgInfoManager();
        }

        return instance;
    }

    /**
     * Writes each non-null message as a block of lines in a fixed key order, replacing whatever
     * the file held. An empty or null list deletes the file instead. Values are written as they
     * are, so a value must not contain a line break: the reader takes every line as one pair. A
     * comma inside a value is kept, because the reader splits each line at its first comma only.
     */
    public synchronized void saveMsgInfos() {
        String filePath = FilesManager.getInstance().getFilePath("msg_info.txt");
        File file = new File(filePath);
        if (msgInfos != null && msgInfos.size() > 0) {
            BufferedWriter writer = null;
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                // Append is false, so the file is truncated and then holds only the current list.
                writer = new BufferedWriter(new FileWriter(file, false));
                for (int i = 0; i < msgInfos.size(); i++) {
                    MsgInfo msgInfo = msgInfos.get(i);
                    if (msgInfo != null) {
                        // The id line must come first in each block, because loadMsgInfos starts a
                        // new record when it reads an id key.
                        writer.write("id");
                        writer.write(",");
                        writer.write(msgInfo.getId());
                        writer.newLine();

                        writer.write("title");
                        writer.write(",");
                        writer.write(msgInfo.getTitle());
                        writer.newLine();

                        writer.write("type");
                        writer.write(",");
                        String type = msgInfo.getType();
                        writer.write(msgInfo.getType());
                        writer.newLine();

                        // Only one of tab_name and path is stored, depending on type. After a
                        // reload, the other field keeps whatever default MsgInfo gives it.
                        if ("tab".equals(type)) {
                            writer.write("tab_name");
                            writer.write(",");
                            writer.write(msgInfo.getTabName());
                        } else {
                            writer.write("path");
                            writer.write(",");
                            writer.write(msgInfo.getPath());
                        }
                        writer.newLine();

                        writer.write("index");
                        writer.write(",");
                        // An int passed straight to Writer.write(int) would be written as a single
                        // character. Prefixing "" turns it into its decimal text, which
                        // Integer.parseInt reads back.
                        writer.write("" + msgInfo.getIndex());
                        writer.newLine();

                        writer.write("tab_source");
                        writer.write(",");
                        writer.write(msgInfo.getTabSource());
                        writer.newLine();

                        writer.write("is_clicked");
                        writer.write(",");
                        writer.write("" + msgInfo.isClicked());
                        writer.newLine();

                        writer.write("is_cancel");
                        writer.write(",");
                        writer.write("" + msgInfo.isCancel());
                        writer.newLine();

                        writer.write("expired_time");
                        writer.write(",");
                        writer.write("" + msgInfo.getExpiredTime());
                        writer.newLine();

                        writer.write("delay");
                        writer.write(",");
                        writer.write("" + msgInfo.getDelay());
                        writer.newLine();
                    }
                }
                // Closing here flushes the buffer before the finally block. A second close on an
                // already closed BufferedWriter has no effect.
                writer.close();
            } catch (IOException e) {
                // The list is kept when the write fails, so its entries are not lost.
                return;
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {

                    }
                }
            }
        } else {
            // Deleting the file when there is nothing to save means a later load finds no file and
            // brings back no stale entries.
            if (file.exists()) {
                file.delete();
            }
        }

        // After this the list is null. The next getNextMsgInfo call reads it back from the file,
        // and addMsgInfo starts a new empty list.
        if (msgInfos != null) {
            msgInfos.clear();
            msgInfos = null;
        }
    }

    /**
     * Same layout as saveMsgInfos, written to its own file, except that each block opens with a
     * msg_type line. That line is pic_art for a RecInfo and pic for anything else. This method is
     * not synchronized. Here an IOException is swallowed, and the list is still cleared and set to
     * null afterwards.
     */
    public void saveGlobalInfos() {
        String filePath = FilesManager.getInstance().getFilePath("globel_info.txt");
        File file = new File(filePath);
        if (globalInfos != null && globalInfos.size() > 0) {
            BufferedWriter writer = null;
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                writer = new BufferedWriter(new FileWriter(file, false));
                for (int i = 0; i < globalInfos.size(); i++) {
                    BaseInfo baseInfo = globalInfos.get(i);
                    if (baseInfo != null) {
                        String msgType;
                        // Any entry that is not a RecInfo is labelled pic and later cast to
                        // BannerInfo. The list must therefore hold only those two types, or the
                        // cast throws ClassCastException.
                        if (baseInfo instanceof RecInfo) {
                            msgType = new String("pic_art");
                        } else {
                            msgType = new String("pic");
                        }
                        // msg_type leads each block because loadGlobalInfos creates the record
                        // object when it reads that key. Every later key in the block is set on
                        // that object.
                        writer.write("msg_type");
                        writer.write(",");
                        writer.write(msgType);
                        writer.newLine();

                        writer.write("id");
                        writer.write(",");
                        writer.write(baseInfo.getId());
                        writer.newLine();

                        writer.write("type");
                        writer.write(",");
                        String type = baseInfo.getType();
                        writer.write(baseInfo.getType());
                        writer.newLine();

                        if ("tab".equals(type)) {
                            writer.write("tab_name");
                            writer.write(",");
                            writer.write(baseInfo.getTabName());
                        } else {
                            writer.write("path");
                            writer.write(",");
                            writer.write(baseInfo.getPath());
                        }
                        writer.newLine();

                        writer.write("index");
                        writer.write(",");
                        writer.write("" + baseInfo.getIndex());
                        writer.newLine();

						// A pic_art block carries title, desc and img. A pic block carries only
						// img.
						if ("pic_art".equals(msgType)) {
							RecInfo recInfo = (RecInfo) baseInfo;
							writer.write("title");
							writer.write(",");
							writer.write(recInfo.getTitle());
							writer.newLine();

							writer.write("desc");
							writer.write(",");
							writer.write(recInfo.getDesc());
							writer.newLine();

							writer.write("img");
							writer.write(",");
							writer.write(recInfo.getImg());
						} else {
							BannerInfo banInfo = (BannerInfo) baseInfo;
							writer.write("img");
							writer.write(",");
							writer.write(banInfo.getImg());
						}
                        // This newline ends the img line in both branches above.
                        writer.newLine();

                        writer.write("is_clicked");
                        writer.write(",");
                        writer.write("" + baseInfo.isClicked());
                        writer.newLine();

                        writer.write("is_cancel");
                        writer.write(",");
                        writer.write("" + baseInfo.isCancel());
                        writer.newLine();

                        writer.write("expired_time");
                        writer.write(",");
                        writer.write("" + baseInfo.getExpiredTime());
                        writer.newLine();

                        writer.write("delay");
                        writer.write(",");
                        writer.write("" + baseInfo.getDelay());
                        writer.newLine();
                    }
                }
                // The writer is closed here to flush it. The finally block then closes it again,
                // which does nothing.
                writer.close();
            } catch (IOException e) {

            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {

                    }
                }
            }
        } else {
            // An empty or null list removes the stored file, so old entries do not come back on
            // the next load.
            if (file.exists()) {
                file.delete();
            }
        }

        // After this the list is null. getNextGlobalInfo reloads it, or addGlobalInfo starts a new
        // one.
        if (globalInfos != null) {
            globalInfos.clear();
            globalInfos = null;
        }
    }

    /**
     * Uses the same line layout as saveMsgInfos, for the shown history. addShownMsgInfo calls it
     * straight after each append. Afterwards the list is null in memory until loadShownMsgInfos
     * reads it again.
     */
    public synchronized void saveShownMsgInfos() {
        String filePath = FilesManager.getInstance().getFilePath("shown_msg_info.txt");
        File file = new File(filePath);
        if (shownMsgInfos != null && shownMsgInfos.size() > 0) {
            BufferedWriter writer = null;
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                writer = new BufferedWriter(new FileWriter(file, false));
                for (int i = 0; i < shownMsgInfos.size(); i++) {
                    MsgInfo msgInfo = shownMsgInfos.get(i);
                    if (msgInfo != null) {
                        writer.write("id");
                        writer.write(",");
                        writer.write(msgInfo.getId());
                        writer.newLine();

                        writer.write("title");
                        writer.write(",");
                        writer.write(msgInfo.getTitle());
                        writer.newLine();

                        writer.write("type");
                        writer.write(",");
                        String type = msgInfo.getType();
                        writer.write(msgInfo.getType());
                        writer.newLine();

                        if ("tab".equals(type)) {
                            writer.write("tab_name");
                            writer.write(",");
                            writer.write(msgInfo.getTabName());
                        } else {
                            writer.write("path");
                            writer.write(",");
                            writer.write(msgInfo.getPath());
                        }
                        writer.newLine();

                        writer.write("index");
                        writer.write(",");
                        writer.write("" + msgInfo.getIndex());
                        writer.newLine();

                        writer.write("tab_source");
                        writer.write(",");
                        writer.write(msgInfo.getTabSource());
                        writer.newLine();

                        writer.write("is_clicked");
                        writer.write(",");
                        writer.write("" + msgInfo.isClicked());
                        writer.newLine();

                        writer.write("is_cancel");
                        writer.write(",");
                        writer.write("" + msgInfo.isCancel());
                        writer.newLine();

                        writer.write("expired_time");
                        writer.write(",");
                        writer.write("" + msgInfo.getExpiredTime());
                        writer.newLine();

                        writer.write("delay");
                        writer.write(",");
                        writer.write("" + msgInfo.getDelay());
                        writer.newLine();
                    }
                }
                writer.close();
            } catch (IOException e) {

            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {

                    }
                }
            }
        } else {
            if (file.exists()) {
                file.delete();
            }
        }

        // Leaves the shown history null. The next addShownMsgInfo or getNextMsgInfo call rebuilds
        // it from the file just written.
        if (shownMsgInfos != null) {
            shownMsgInfos.clear();
            shownMsgInfos = null;
        }
    }

    /**
     * Uses the same layout as saveGlobalInfos, including the leading msg_type line, for the shown
     * global history. addShownGlobalInfo calls it after every append. Like the other save methods,
     * it leaves the list null when it is done.
     */
    public void saveShownGlobalInfos() {
        String filePath = FilesManager.getInstance().getFilePath("shown_global_info.txt");
        File file = new File(filePath);
        if (shownGlobalInfos != null && shownGlobalInfos.size() > 0) {
            BufferedWriter writer = null;
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                writer = new BufferedWriter(new FileWriter(file, false));
                for (int i = 0; i < shownGlobalInfos.size(); i++) {
                    BaseInfo baseInfo = shownGlobalInfos.get(i);
                    if (baseInfo != null) {
                        String msgType;
                        if (baseInfo instanceof RecInfo) {
                            msgType = new String("pic_art");
                        } else {
                            msgType = new String("pic");
                        }
                        writer.write("msg_type");
                        writer.write(",");
                        writer.write(msgType);
                        writer.newLine();

                        writer.write("id");
                        writer.write(",");
                        writer.write(baseInfo.getId());
                        writer.newLine();

                        writer.write("type");
                        writer.write(",");
                        String type = baseInfo.getType();
                        writer.write(baseInfo.getType());
                        writer.newLine();

                        if ("tab".equals(type)) {
                            writer.write("tab_name");
                            writer.write(",");
                            writer.write(baseInfo.getTabName());
                        } else {
                            writer.write("path");
                            writer.write(",");
                            writer.write(baseInfo.getPath());
                        }
                        writer.newLine();

                        writer.write("index");
                        writer.write(",");
                        writer.write("" + baseInfo.getIndex());
                        writer.newLine();

						if ("pic_art".equals(msgType)) {
							RecInfo recInfo = (RecInfo) baseInfo;
							writer.write("title");
							writer.write(",");
							writer.write(recInfo.getTitle());
							writer.newLine();

							writer.write("desc");
							writer.write(",");
							writer.write(recInfo.getDesc());
							writer.newLine();

							writer.write("img");
							writer.write(",");
							writer.write(recInfo.getImg());
						} else {
							BannerInfo banInfo = (BannerInfo) baseInfo;
							writer.write("img");
							writer.write(",");
							writer.write(banInfo.getImg());
						}
                        writer.newLine();

                        writer.write("is_clicked");
                        writer.write(",");
                        writer.write("" + baseInfo.isClicked());
                        writer.newLine();

                        writer.write("is_cancel");
                        writer.write(",");
                        writer.write("" + baseInfo.isCancel());
                        writer.newLine();

                        writer.write("expired_time");
                        writer.write(",");
                        writer.write("" + baseInfo.getExpiredTime());
                        writer.newLine();

                        writer.write("delay");
                        writer.write(",");
                        writer.write("" + baseInfo.getDelay());
                        writer.newLine();
                    }
                }
                writer.close();
            } catch (IOException e) {

            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {

                    }
                }
            }
        } else {
            if (file.exists()) {
                file.delete();
            }
        }

        if (shownGlobalInfos != null) {
            shownGlobalInfos.clear();
            shownGlobalInfos = null;
        }
    }

    // Records are stored as "key,value" lines; an "id" line starts a new record.
    private void loadMsgInfos() {
        // Reads only when nothing is held in memory. A list that already has entries is left
        // alone, and the file is not read.
        if (msgInfos == null || msgInfos.size() <= 0) {
            String filePath = FilesManager.getInstance().getFilePath("msg_info.txt");
            File file = new File(filePath);
            // A missing or unreadable file leaves the list as it was, so a null list stays null.
            if (file.exists() && file.canRead()) {
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(file));
                    // The list is created only after the reader has opened. A file that fails to
                    // open therefore leaves a null list null.
                    if (msgInfos == null) {
                        msgInfos = new ArrayList<MsgInfo>();
                    }

                    String line = null;
                    MsgInfo msgInfo = null;
                    while ((line = reader.readLine()) != null) {
                        // Each line must contain a comma. For example, "title,a,b" gives key
                        // "title" and value "a,b". A line with no comma makes indexOf return -1,
                        // and substring then throws StringIndexOutOfBoundsException, which the
                        // IOException handler does not catch.
                        String k = line.substring(0, line.indexOf(","));
                        String v = line.substring(line.indexOf(",") + 1);

                        // A record is added only when the next id line arrives. The record still
                        // open at end of file is added after the loop.
                        if ("id".equals(k)) {
                            if (msgInfo != null) {
                                msgInfos.add(msgInfo);
                            }
                            msgInfo = new MsgInfo();
                            msgInfo.setId(v);
                        } else if ("title".equals(k)) {
                            msgInfo.setTitle(v);
                        } else if ("type".equals(k)) {
                            msgInfo.setType(v);
                        } else if ("tab_name".equals(k)) {
                            msgInfo.setTabName(v);
                        } else if ("path".equals(k)) {
                            msgInfo.setPath(v);
                        } else if ("index".equals(k)) {
                            // A value that is not a valid number throws NumberFormatException. The
                            // IOException handler does not catch it.
                            msgInfo.setIndex(Integer.parseInt(v));
                        } else if ("tab_source".equals(k)) {
                            msgInfo.setTabSource(v);
                        } else if ("is_clicked".equals(k)) {
                            msgInfo.setClicked(Boolean.parseBoolean(v));
                        } else if ("is_cancel".equals(k)) {
                            msgInfo.setCancel(Boolean.parseBoolean(v));
                        } else if ("expired_time".equals(k)) {
                            msgInfo.setExpiredTime(Long.parseLong(v));
                        } else if ("delay".equals(k)) {
                            // Keys not named in this chain are skipped, so extra lines in the file
                            // do no harm.
                            msgInfo.setDelay(Long.parseLong(v));
                        }
                    }

                    // Adds the final record, which no later id line closed.
                    if (msgInfo != null) {
                        msgInfos.add(msgInfo);
                    }
                } catch (IOException e) {
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors loadMsgInfos for the shown-message file. It reads only while shownMsgInfos is null
     * or empty, and every line must again hold a comma. An IOException part way through keeps the
     * records already added and drops the one still being read.
     */
    private void loadShownMsgInfos() {
        if (shownMsgInfos == null || shownMsgInfos.size() <= 0) {
            String filePath = FilesManager.getInstance().getFilePath("shown_msg_info.txt");
            File file = new File(filePath);
            if (file.exists() && file.canRead()) {
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(file));
                    if (shownMsgInfos == null) {
                        shownMsgInfos = new ArrayList<MsgInfo>();
                    }

                    String line = null;
                    MsgInfo msgInfo = null;
                    while ((line = reader.readLine()) != null) {
                        String k = line.substring(0, line.indexOf(","));
                        String v = line.substring(line.indexOf(",") + 1);

                        if ("id".equals(k)) {
                            if (msgInfo != null) {
                                shownMsgInfos.add(msgInfo);
                            }
                            msgInfo = new MsgInfo();
                            msgInfo.setId(v);
                        } else if ("title".equals(k)) {
                            msgInfo.setTitle(v);
                        } else if ("type".equals(k)) {
                            msgInfo.setType(v);
                        } else if ("tab_name".equals(k)) {
                            msgInfo.setTabName(v);
                        } else if ("path".equals(k)) {
                            msgInfo.setPath(v);
                        } else if ("index".equals(k)) {
                            msgInfo.setIndex(Integer.parseInt(v));
                        } else if ("tab_source".equals(k)) {
                            msgInfo.setTabSource(v);
                        } else if ("is_clicked".equals(k)) {
                            msgInfo.setClicked(Boolean.parseBoolean(v));
                        } else if ("is_cancel".equals(k)) {
                            msgInfo.setCancel(Boolean.parseBoolean(v));
                        } else if ("expired_time".equals(k)) {
                            msgInfo.setExpiredTime(Long.parseLong(v));
                        } else if ("delay".equals(k)) {
                            msgInfo.setDelay(Long.parseLong(v));
                        }
                    }

                    if (msgInfo != null) {
                        shownMsgInfos.add(msgInfo);
                    }
                } catch (IOException e) {
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
    }

    // A "msg_type" line starts a new record and decides whether it is a RecInfo or a BannerInfo.
    private void loadGlobalInfos() {
        // Reads the file only while the list is null or empty, so entries already in memory are
        // not replaced.
        if (globalInfos == null || globalInfos.size() <= 0) {
            String filePath = FilesManager.getInstance().getFilePath("globel_info.txt");
            File file = new File(filePath);
            if (file.exists() && file.canRead()) {
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(file));
                    if (globalInfos == null) {
                        globalInfos = new ArrayList<BaseInfo>();
                    }

                    String line = null;
                    BaseInfo baseInfo = null;
					// Holds the msg_type value of the record now being filled.
					String msgType = "";
                    while ((line = reader.readLine()) != null) {
                        String k = line.substring(0, line.indexOf(","));
                        String v = line.substring(line.indexOf(",") + 1);

                        // Before the new record replaces the old one, the finished record is added
                        // to the list.
                        if ("msg_type".equals(k)) {
                            if (baseInfo != null) {
                                globalInfos.add(baseInfo);
                            }

							msgType = v;
                            // Only the value pic_art gives a RecInfo. Any other msg_type value,
                            // including pic, gives a BannerInfo.
                            if ("pic_art".equals(msgType)) {
                                baseInfo = new RecInfo();
                            } else {
                                baseInfo = new BannerInfo();
                            }
                        } else if ("id".equals(k)) {
                            // Keys before the first msg_type line have no record yet, so such a
                            // file fails here with a NullPointerException.
                            baseInfo.setId(v);
                        } else if ("type".equals(k)) {
                            baseInfo.setType(v);
                        } else if ("tab_name".equals(k)) {
                            baseInfo.setTabName(v);
                        } else if ("path".equals(k)) {
                            baseInfo.setPath(v);
                        } else if ("index".equals(k)) {
                            baseInfo.setIndex(Integer.parseInt(v));
                        } else if ("is_clicked".equals(k)) {
                            baseInfo.setClicked(Boolean.parseBoolean(v));
                        } else if ("is_cancel".equals(k)) {
                            baseInfo.setCancel(Boolean.parseBoolean(v));
                        } else if ("expired_time".equals(k)) {
                            baseInfo.setExpiredTime(Long.parseLong(v));
                        } else if ("delay".equals(k)) {
                            baseInfo.setDelay(Long.parseLong(v));
                        } else if (baseInfo instanceof RecInfo) {
                            if ("title".equals(k)) {
                                ((RecInfo) baseInfo).setTitle(v);
                            } else if ("desc".equals(k)) {
                                ((RecInfo) baseInfo).setDesc(v);
                            } else if ("img".equals(k)) {
                                ((RecInfo) baseInfo).setImg(v);
                            }
                        } else if (baseInfo instanceof BannerInfo) {
                            if ("img".equals(k)) {
                                ((BannerInfo) baseInfo).setImg(v);
                            }
                        }
                    }

                    // Adds the last record, which no following msg_type line closed.
                    if (baseInfo != null) {
                        globalInfos.add(baseInfo);
                    }
                } catch (IOException e) {
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors loadGlobalInfos for the shown global history. msg_type starts each record and
     * chooses RecInfo or BannerInfo, and the common keys are set before the type-specific ones.
     */
    private void loadShownGlobalInfos() {
        if (shownGlobalInfos == null || shownGlobalInfos.size() <= 0) {
            String filePath = FilesManager.getInstance().getFilePath("shown_global_info.txt");
            File file = new File(filePath);
            if (file.exists() && file.canRead()) {
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(file));
                    if (shownGlobalInfos == null) {
                        shownGlobalInfos = new ArrayList<BaseInfo>();
                    }

                    String line = null;
                    BaseInfo baseInfo = null;
					String msgType = "";
                    while ((line = reader.readLine()) != null) {
                        String k = line.substring(0, line.indexOf(","));
                        String v = line.substring(line.indexOf(",") + 1);

                        if ("msg_type".equals(k)) {
                            if (baseInfo != null) {
                                shownGlobalInfos.add(baseInfo);
                            }

							msgType = v;
                            if ("pic_art".equals(msgType)) {
                                baseInfo = new RecInfo();
                            } else {
                                baseInfo = new BannerInfo();
                            }
                        } else if ("id".equals(k)) {
                            baseInfo.setId(v);
                        } else if ("type".equals(k)) {
                            baseInfo.setType(v);
                        } else if ("tab_name".equals(k)) {
                            baseInfo.setTabName(v);
                        } else if ("path".equals(k)) {
                            baseInfo.setPath(v);
                        } else if ("index".equals(k)) {
                            baseInfo.setIndex(Integer.parseInt(v));
                        } else if ("is_clicked".equals(k)) {
                            baseInfo.setClicked(Boolean.parseBoolean(v));
                        } else if ("is_cancel".equals(k)) {
                            baseInfo.setCancel(Boolean.parseBoolean(v));
                        } else if ("expired_time".equals(k)) {
                            baseInfo.setExpiredTime(Long.parseLong(v));
                        } else if ("delay".equals(k)) {
                            baseInfo.setDelay(Long.parseLong(v));
                        } else if (baseInfo instanceof RecInfo) {
                            if ("title".equals(k)) {
                                ((RecInfo) baseInfo).setTitle(v);
                            } else if ("desc".equals(k)) {
                                ((RecInfo) baseInfo).setDesc(v);
                            } else if ("img".equals(k)) {
                                ((RecInfo) baseInfo).setImg(v);
                            }
                        } else if (baseInfo instanceof BannerInfo) {
                            if ("img".equals(k)) {
                                ((BannerInfo) baseInfo).setImg(v);
                            }
                        }
                    }

                    if (baseInfo != null) {
                        shownGlobalInfos.add(baseInfo);
                    }
                } catch (IOException e) {
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Empties the list but keeps it non-null. loadMsgInfos then sees size zero and reads the file
     * again. Nothing is written to the file.
     */
    public synchronized void clearMsgInfos() {
        if (msgInfos != null) {
            msgInfos.clear();
        }
    }

    /**
     * Like clearMsgInfos but for global entries. It is not synchronized.
     */
    public void clearGlobalInfos() {
        if (globalInfos != null) {
            globalInfos.clear();
        }
    }

    /**
     * Drops the messages held in memory, so that the next look-up reads them from their files.
     */
    public void reload() {
        // The shown histories are not touched, so getNext still picks up after the last entry
        // shown.
        clearMsgInfos();
        clearGlobalInfos();
    }

    /**
     * Hands the next pending message and global entry to the observers, so that the tab bar
     * shows them.
     */
    public void refreshRedPoints() {
        // Each call starts its own thread, so the message and the global entry may reach observers
        // in either order.
        notifyMsgObservers();
        notifyGlobalObservers();
    }

    /**
     * Records a statistic with the message id before any other check, so a message that is later
     * dropped as already shown is still counted. The message is then inserted by index unless its
     * id is already in the shown history.
     */
    public synchronized void addMsgInfo(MsgInfo msgInfo) {
        if (msgInfo != null) {
            StatisticsManager2.getInstance().addStatistic(50066, msgInfo.getId());
            if (msgInfos == null) {
                msgInfos = new ArrayList<MsgInfo>();
            }

            // Checks only the shown entries held in memory. The shown file is not read here, and a
            // null history means no check is made.
            if (shownMsgInfos != null) {
                for (int i = 0; i < shownMsgInfos.size(); i++) {
                    // Matches on id alone. A message whose id has already been shown is dropped,
                    // whatever its tab source.
                    if (msgInfo.getId().equals(shownMsgInfos.get(i).getId())) {
                        return;
                    }
                }
            }

            // keep the list ordered by index
            int index = 0;
            if (msgInfos != null) {
                // The new message goes before the first entry with a strictly greater index, so
                // ties keep arrival order. For example, indices [1,3,3,5] plus a new 3 inserts at
                // position 3, giving [1,3,3,3,5].
                while (index < msgInfos.size()) {
                    if (msgInfos.get(index).getIndex() > msgInfo.getIndex()) {
                        msgInfos.add(index, msgInfo);
                        break;
                    }
                    index++;
                }
            }

            // After an insertion the size has grown past index, so nothing more is added. With no
            // insertion, index equals the size and the message is appended. An empty list also
            // ends here: 0 >= 0, so the message is appended.
            if (index >= msgInfos.size()) {
                msgInfos.add(msgInfo);
            }
        }
    }

	/**
	 * Follows the same steps as addMsgInfo for global entries: it logs a statistic, drops ids
	 * found in the shown global list in memory, and inserts in ascending index with ties kept in
	 * arrival order. It is not synchronized.
	 */
	public void addGlobalInfo(BaseInfo baseInfo) {
		if (baseInfo != null) {
			StatisticsManager2.getInstance().addStatistic(50069, baseInfo.getId());
			if (globalInfos == null) {
				globalInfos = new ArrayList<BaseInfo>();
			}

			if (shownGlobalInfos != null) {
				for (int i = 0; i < shownGlobalInfos.size(); i++) {
					if (baseInfo.getId().equals(shownGlobalInfos.get(i).getId())) {
						return;
					}
				}
			}

			// keep the list ordered by index
			int index = 0;
			if (globalInfos != null) {
				while (index < globalInfos.size()) {
					// Example: indices [2,4] with a new entry of index 3 inserts at position 1,
					// giving [2,3,4].
					if (globalInfos.get(index).getIndex() > baseInfo.getIndex()) {
						globalInfos.add(index, baseInfo);
						break;
					}
					index++;
				}
			}

			if (index >= globalInfos.size()) {
				globalInfos.add(baseInfo);
			}
		}
	}

    /**
     * Loads the stored history first, so appending does not drop entries held only in the file. It
     * then appends and writes the list back. When it returns, the in-memory list is null again.
     */
    public synchronized void addShownMsgInfo(MsgInfo msgInfo) {
        loadShownMsgInfos();
        if (shownMsgInfos == null) {
            shownMsgInfos = new ArrayList<MsgInfo>();
        }

        if (shownMsgInfos != null) {
            // With 50 entries already held, the oldest, at position 0, is removed before the
            // append. A list that holds 50 before the call still holds 50 after it.
            if (shownMsgInfos.size() >= 50) {
                shownMsgInfos.remove(0);
            }
            shownMsgInfos.add(msgInfo);
        }

        // The file then holds the updated history. The next getNextMsgInfo call reads it back, and
        // its last entry becomes the new anchor.
        saveShownMsgInfos();
    }

	/**
	 * Does the same for global entries: it loads the stored history, trims it to at most 50 by
	 * dropping the oldest, appends, and saves. It is not synchronized.
	 */
	public void addShownGlobalInfo(BaseInfo baseInfo) {
		loadShownGlobalInfos();
		if (shownGlobalInfos == null) {
			shownGlobalInfos = new ArrayList<BaseInfo>();
		}

		if (shownGlobalInfos != null) {
			if (shownGlobalInfos.size() >= 50) {
				shownGlobalInfos.remove(0);
			}
			shownGlobalInfos.add(baseInfo);
		}

		saveShownGlobalInfos();
	}

    @Override
    public void addObserver(MsgObserver observer) {
        // A copy-on-write list accepts duplicates, so an observer registered twice is called twice
        // for each result.
        observers.add(observer);
    }

    @Override
    public void removeObserver(MsgObserver observer) {
        // Removes one occurrence. An observer registered twice stays registered once.
        observers.remove(observer);
    }

    /**
     * The look-up runs on a new thread, so the caller does not wait for file reads. Because
     * getNextMsgInfo is synchronized, this thread waits while another message method holds the
     * lock. Observers are called on that background thread, and only when a message was found.
     */
    @Override
    public void notifyMsgObservers() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MsgInfo msgInfo = getNextMsgInfo();

                if (msgInfo != null) {
                    // Loops over a snapshot, so observers added during the loop are not called
                    // this time.
                    for (MsgObserver observer : observers) {
                        observer.receiveMsgInfo(msgInfo);
                    }
                }
            }
        }).start();
    }

	/**
	 * Like notifyMsgObservers, but uses getNextGlobalInfo, which is not synchronized, and calls
	 * receiveGlobalInfo on that background thread.
	 */
	@Override
	public void notifyGlobalObservers() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				BaseInfo baseInfo = getNextGlobalInfo();

				if (baseInfo != null) {
					for (MsgObserver observer : observers) {
						observer.receiveGlobalInfo(baseInfo);
					}
				}
			}
		}).start();
	}

    @Override
    public synchronized MsgInfo getNextMsgInfo() {
        // Both lists are loaded first, because a save method may have left either one null.
        loadMsgInfos();
        loadShownMsgInfos();
        MsgInfo msgInfo = null;
        if (msgInfos != null && msgInfos.size() > 0) {
            // With no history yet, the message with the lowest index comes first.
            if (shownMsgInfos == null || shownMsgInfos.size() <= 0) {
                msgInfo = msgInfos.get(0);
            } else {
                // the next message is the one following the last shown one
                msgInfo = shownMsgInfos.get(shownMsgInfos.size() - 1);
                // The last shown message is found by matching both id and tab source, so both must
                // be non-null. The message after it is returned. For example, with pending [a,b,c]
                // and b last shown, the match is at 1, ++ makes 2, and c is returned. With c last
                // shown, or an id not found, the result is null.
                int index = 0;
                while (msgInfo != null && index < msgInfos.size()) {
                    if (msgInfo.getId().equals(msgInfos.get(index).getId()) && msgInfo.getTabSource().equals(msgInfos.get(index).getTabSource())) {
                        break;
                    }
                    index++;
                }
                if (++index < msgInfos.size()) {
                    msgInfo = msgInfos.get(index);
                } else {
                    msgInfo = null;
                }
            }
        }

        // This method does not add the returned message to the history. Until addShownMsgInfo
        // records it, later calls keep returning the same message.
        return msgInfo;
    }

	/**
	 * Works like getNextMsgInfo for global entries, but matches the last shown entry by id alone.
	 * It is not synchronized. If the history is empty, it returns the first entry. If the anchor
	 * is last in the list or not found, it returns null.
	 */
	public BaseInfo getNextGlobalInfo() {
		loadGlobalInfos();
		loadShownGlobalInfos();
		BaseInfo baseInfo = null;
		if (globalInfos != null && globalInfos.size() > 0) {
			if (shownGlobalInfos == null || shownGlobalInfos.size() <= 0) {
				baseInfo = globalInfos.get(0);
			} else {
				baseInfo = shownGlobalInfos.get(shownGlobalInfos.size() - 1);
				int index = 0;
				while (baseInfo != null && index < globalInfos.size()) {
					if (baseInfo.getId().equals(globalInfos.get(index).getId())) {
						break;
					}
					index++;
				}
				// For example, with entries [p,q] and p last shown, the match is at 0, ++ makes 1,
				// and q is returned. With q last shown, the index goes to 2, which is not below
				// the size, so the result is null.
				if (++index < globalInfos.size()) {
					baseInfo = globalInfos.get(index);
				} else {
					baseInfo = null;
				}
			}
		}

		return baseInfo;
	}
}
