/*
 * Keeps a short list of trimmed words, at most ten, in memory and mirrored to a file one word per
 * line. The singleton loads the file once on the first getInstance. addWord appends a word and
 * rewrites the whole file, and contains looks up the trimmed argument. Both methods take the same
 * lock, so additions and lookups do not interleave.
 */
package com.baidu.input.ime.searchservice.acs;

import android.text.TextUtils;

import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.manager.FilesManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AcsHitHotWordsManager {

    private static volatile AcsHitHotWordsManager instance;

    /**
     * Index 0 is the oldest entry and is the one dropped when the list is full. Duplicates are
     * kept, because addWord does not check contains first.
     */
    private List<String> words;
    private String filePath;
    private final Object lock = new Object();

    private AcsHitHotWordsManager() {
        init();
    }

    private void init() {
        // The list starts empty when the file does not exist; otherwise loadWords supplies it.
        filePath = FilesManager.getInstance().getFilePath("hit_acs_hotwords");
        if (new File(filePath).exists()) {
            words = loadWords();
        } else {
            words = new ArrayList<>();
        }
    }

    public static AcsHitHotWordsManager getInstance() {
        if (instance == null) {
            synchronized (AcsHitHotWordsManager.class) {
                if (instance == null) {
                    instance = new AcsHitHotWordsManager();
                }
            }
        }
        return instance;
    }

    /**
     * The argument is trimmed before it is stored. Once 10 words are held, the oldest is removed
     * before appending, so adding x to w0..w9 gives w1..w9,x. The file is rewritten while the lock
     * is held, so a second addWord waits for the first write.
     */
    public void addWord(String word) {
        word = word.trim();
        synchronized (lock) {
            if (words.size() < 10) {
                words.add(word);
            } else {
                words.remove(0);
                words.add(word);
            }

            saveWords(words);
        }
    }

    public boolean contains(String word) {
        synchronized (lock) {
            return words.contains(word.trim());
        }
    }

    /**
     * Overwrites the file with every entry, each followed by a line separator. Write errors are
     * ignored, so the in-memory list can differ from the file until the next successful save.
     * Closing the BufferedWriter also closes the FileWriter it wraps.
     */
    private void saveWords(List<String> data) {
        File file = new File(filePath);
        if (!file.exists()) {
            FileUtils.delete(file);
        }
        FileWriter fr = null;
        BufferedWriter bw = null;
        try {
            fr = new FileWriter(file);
            bw = new BufferedWriter(fr);
            for (String entry : data) {
                bw.write(entry);
                bw.newLine();
            }
        } catch (IOException ignored) {
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Reads the file as UTF-8, skipping empty lines and trimming the rest. Any error ends reading
     * silently and returns the lines read so far.
     */
    private List<String> loadWords() {
        List<String> data = new ArrayList<>();
        FileInputStream in = null;
        InputStreamReader inReader = null;
        BufferedReader reader = null;
        try {
            in = new FileInputStream(filePath);
            inReader = new InputStreamReader(in, "UTF-8");
            reader = new BufferedReader(inReader);
            String line = reader.readLine();
            while (line != null) {
                if (!TextUtils.isEmpty(line)) {
                    data.add(line.trim());
                }
                line = reader.readLine();
            }
        } catch (Exception ignored) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ignored) {
            }
        }
        return data;
    }

}
