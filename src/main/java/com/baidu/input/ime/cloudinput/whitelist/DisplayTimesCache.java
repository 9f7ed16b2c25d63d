/*
 * Limits how many times each numbered resource may be shown and persists those counts. The
 * constructor loads the cache file on the IO scheduler, so until load finishes displayInfos is
 * null. During that time checkDisplay allows everything and addDisplayCount does nothing.
 * checkDisplay registers an id with its limit and answers whether the id is still below it, and
 * addDisplayCount then increments registered entries at most once per minute. save writes each
 * entry as an "id-max-shown-time" line, Base64-encodes the text and overwrites the file, and load
 * reverses that.
 */
package com.baidu.input.ime.cloudinput.whitelist;

import android.util.SparseArray;

import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.FileSys;
import com.baidu.util.Base64Encoder;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DisplayTimesCache {
    /**
     * Keyed by resource id. checkDisplay trims it toward 30 entries, but load itself puts no limit
     * on its size.
     */
    private SparseArray<DisplayInfo> displayInfos;
    private static final int DISPLAY_INFO_MAX_SIZE =  30;
    private static final long ONE_MINITE = 60 * 1000;
    /**
     * 30 days. The long cast matters because the product, 2,592,000,000, is larger than the
     * largest int and would overflow in int arithmetic.
     */
    private static final long ONE_MONTH_MILLISECOND = (long) 30 * 24 * 60 * 60 * 1000;

    private String cachePath;
    
    public DisplayTimesCache() {
        // cachePath is assigned inside the task, just before load. displayInfos stays null until
        // load runs, which makes save return early until then.
        RxUtils.ioScheduler().execute(() -> {
            //读取缓存文件，缓存每个批量资源的展示次数
            cachePath = FilesManager.getInstance().getFilePath("cdmt");
            load();
        });
    }

    /**
     * 检查资源是否可以展示
     * @param id 资源ID
     * @param maxTimes 最大可展示次数
     * @return 检查结果
     */
    public synchronized boolean checkDisplay(int id, int maxTimes) {
        // A non-positive limit, a cache that is not yet loaded, or a non-positive id all allow
        // display without recording anything.
        if (maxTimes <= 0) {
            return true;
        }
        
        if (displayInfos == null) {
            return true;
        }
        
        if (id <= 0) {
            return true;
        }
        
        DisplayInfo info = displayInfos.get(id);
       
        if (info == null) {
            info = new DisplayInfo();
        }
        
        // The stored limit is replaced by the latest caller value, so raising maxTimes from 2 to 5
        // lets an entry already shown 2 times appear again.
        info.id = id;
        info.maxTimes = maxTimes;
        displayInfos.put(id, info);
        
        // Adding a new id as the 31st entry triggers one eviction. That eviction may remove a
        // different entry, but never one that has not been shown yet.
        if (displayInfos.size() > DISPLAY_INFO_MAX_SIZE) {
            this.evictOldest();
        }
        
        //如果当前可展示次数大于已展示次数，可以展示
        if (maxTimes > info.displayTimes) {
            return true;
        }
        
        // Example: maxTimes 3 with displayTimes 2 returns true; after one more counted display,
        // displayTimes is 3 and this returns false.
        return false;
    }

    /**
     * Picks the entry with the smallest positive lastDisplayTime. Entries never shown keep 0 and
     * are skipped, so if none has been shown nothing is removed and the size stays above 30.
     */
    private void evictOldest() {
        long minValue = System.currentTimeMillis();
        int evictPosition = -1;
        for (int i = 0; i < displayInfos.size(); i++) {
            DisplayInfo temp = displayInfos.valueAt(i);
            if ((temp != null) && (temp.lastDisplayTime > 0)) {
                if (temp.lastDisplayTime < minValue) {
                    minValue = temp.lastDisplayTime;
                    evictPosition = i;
                }
            }
        }
        
        if (evictPosition >= 0) {
            displayInfos.removeAt(evictPosition);
        }
    }
    
    /**
     * 添加资源展示次数
     * @param id 资源ID
     */
    public synchronized void addDisplayCount(int id) {
        if (displayInfos == null) {
            return;
        }

        if (id <= 0) {
            return;
        }

        DisplayInfo info = displayInfos.get(id);

        if (info == null) {
            return;
        }

        // 两次操作至少间隔1分钟以上才能统计1次
        long now = System.currentTimeMillis();
        // With lastDisplayTime t, a call at t+30 s is not counted and a call at t+61 s is; a fresh
        // entry with time 0 counts on its first call.
        if (now - info.lastDisplayTime > ONE_MINITE) {
            info.displayTimes += 1;
            info.lastDisplayTime = System.currentTimeMillis();
            displayInfos.put(id, info);
        }
    }

    /**
     * 从缓存读取到内存
     */
    private synchronized void load() {
        displayInfos = new SparseArray<>();
        FileInputStream fis = FileUtils.openInputStream(cachePath);
        if (fis == null) {
            return;
        }

        try {
            // The whole file is read into one buffer sized by available(). An exception during
            // decoding or parsing deletes the file and leaves the map with whatever rows were
            // added before it.
            byte[] buffer = IOUtils.readBytes(fis,0,fis.available(),1024);
            String temp = new String(buffer);
            String bufferString = Base64Encoder.B64Decode(temp, "UTF-8");
            // Rows that fail DisplayInfo.parse are skipped, and a duplicate id keeps the later
            // row.
            String[] rows = bufferString.split("\n");
            for (String row : rows) {
                DisplayInfo info = new DisplayInfo();
                if (info.parse(row)) {
                    displayInfos.put(info.id, info);
                }
            }
        } catch (Exception ex) {
            FileSys.delete(cachePath);
        }
    }

    /**
     * 把内存中的数据写入缓存
     */
    public synchronized void save() {
        if (displayInfos == null) {
            return;
        }

        // The file is opened without append, so each save replaces the whole previous content.
        FileOutputStream fos   = FileUtils.openOutputStream(cachePath, false);
        StringBuilder sb = new StringBuilder();
        long now = System.currentTimeMillis();
        for (int i = 0; i < displayInfos.size(); i++) {
            DisplayInfo item = displayInfos.valueAt(i);
            if (item == null) {
                continue;
            }
            
            // Entries whose last display is more than 30 days old are dropped. So are entries
            // never shown, since now minus 0 is far larger than a month.
            if (now - item.lastDisplayTime > ONE_MONTH_MILLISECOND) {
                continue;
            }
            sb.append(item.toString());
            sb.append('\n');
        }

        String finalbuffer = Base64Encoder.B64Encode(sb.toString() , "UTF-8");
        try {
            fos.write(finalbuffer.getBytes());
        } catch (Exception ex) {
            //ignore
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ex) {
                    //ignore
                }
            }
        }
    }
    
    /**
     * 用于开发调试的方法
     * @return 当前资源展示次数
     */
    public String getDebugInfo() {
        StringBuilder sb = new StringBuilder("资源展示次数\nid-最大次数-已展示次数-时间值-上次展示时间");
        sb.append('\n');
        
        if (displayInfos == null) {
            return sb.toString();
        }
        
        for (int i = 0; i < displayInfos.size(); i++) {
            int id = displayInfos.keyAt(i);
            DisplayInfo info = displayInfos.get(id);
            if (info == null) {
                continue;
            }
            sb.append(info.formatInfo());
            sb.append('\n');
        }
        
        sb.append("count=" + displayInfos.size());
        sb.append('\n');
        
        return sb.toString();
    }
    
    /**
     * One resource's counters. toString and parse use the same dash-separated field order, so a
     * row such as "12-3-1-60000" round-trips.
     */
    class DisplayInfo {
        int id;
        int maxTimes;
        int displayTimes;
        long lastDisplayTime;
        
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(id);
            sb.append('-');
            sb.append(maxTimes);
            sb.append('-');
            sb.append(displayTimes);
            sb.append('-');
            sb.append(lastDisplayTime);
            
            return sb.toString();
        }
        
        public String formatInfo() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd,HH:mm", Locale.CHINA);
            String dateStr = sdf.format(new Date(lastDisplayTime));
            return toString() + "-" + dateStr;
        }
        
        public boolean parse(String info) {
            // Fewer than four parts, or a non-numeric field, throws inside the try and returns
            // false; parts past the fourth are ignored.
            String[] parts = info.split(String.valueOf('-'));
            try {
                id = Integer.parseInt(parts[0]);
                maxTimes = Integer.parseInt(parts[1]);
                displayTimes = Integer.parseInt(parts[2]);
                lastDisplayTime = Long.parseLong(parts[3]);
                // Non-positive ids are rejected, the same range that checkDisplay and
                // addDisplayCount ignore.
                if (id <= 0) {
                    return false;
                }
            } catch (Exception ex) {
                return false;
            }
            
            return true;
        }
    }
}
