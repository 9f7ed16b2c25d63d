/*
 * Reads, parses and writes the game keyboard's JSON text files with Gson. Each public read method
 * loads a whole file as text through readFileText and passes it to a matching private parser. The
 * save methods serialise to JSON and write through writeTextFile. A JsonSyntaxException in a
 * parser is logged with a stat code and the result becomes null, as it does for an empty path or a
 * missing file, so callers must check for null. Only the harmony corpus text is Base64-decoded
 * before parsing. The path helpers build per-package file paths under the corpus, history and
 * added-games folders given by FilesManager.
 */
package com.baidu.input.gamekeyboard;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.baidu.ThemeStatLogger;
import com.baidu.input.gamekeyboard.beans.GameCorpusBean;
import com.baidu.input.gamekeyboard.beans.HarmonyCorpusBean;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.Global;
import com.baidu.util.Base64Encoder;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.List;

/**
 * The type Game corpus parse.
 */
public class GameCorpusParse {

    /**
     * Prefix used in every log message this class writes.
     */
    private static final String TAG = "gameKeyboard";

    /**
     * 读取指定文件的内容。返回相应的Bean.
     *
     * @param jsonPkgName 文件路径
     * @return GameCorpusBean
     */
    public static GameCorpusBean readCorpusInfo(String jsonPkgName) {
        // A null text (empty path, missing file or failed read) reaches Gson, which returns null
        // for a null string, so the caller gets null in that case.
        String jsonString = readFileText(jsonPkgName);
        return parseCorpusBean(jsonString);
    }

    /**
     * 读取指定文件的内容。返回相应的Bean列表.
     *
     * @param jsonPkgName 文件路径
     * @return HarmonyCorpusBean
     */
    public static List<HarmonyCorpusBean> readHarmonyCorpus(String jsonPkgName) {
        // The text is still Base64 at this point; parseHarmonyCorpus decodes it before handing it
        // to Gson.
        String jsonString = readFileText(jsonPkgName);
        return parseHarmonyCorpus(jsonString);
    }

    /**
     * Read added game list.
     *
     * @param jsonPkgName 文件路径
     * @return the list
     */
    public static List<String> readAddedGameList(String jsonPkgName) {
        // The file is expected to hold a JSON array of strings, such as ["a","b"].
        String jsonString = readFileText(jsonPkgName);
        return parseAddedGameList(jsonString);
    }

    /**
     * 解析词条json字符串。
     *
     * @param jsonString json字符串
     * @return the game corpus bean
     */
    private static GameCorpusBean parseCorpusBean(String jsonString) {
        // Stays null if parsing throws, so a malformed file gives the caller null rather than an
        // exception.
        GameCorpusBean gameCorpusBean = null;
        try {
            Gson gson = new Gson();
            gameCorpusBean = gson.fromJson(jsonString, GameCorpusBean.class);
        } catch (JsonSyntaxException e) {
            // Only JsonSyntaxException is caught; the log line carries the parser message and
            // Global.debugInfo under stat code 3073.
            ThemeStatLogger.logIfAbove3072(3073,
                    TAG + ": parserCorpusInfo " + e.getMessage() + " | " + Global.debugInfo);
        }
        return gameCorpusBean;
    }

    /**
     * Parse added game list list.
     *
     * @param jsonString json字符串
     * @return the list
     */
    private static List<String> parseAddedGameList(String jsonString) {
        List<String> addedList = null;
        try {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic type List<String>, which Gson
            // needs to build typed elements; List.class alone would not carry the element type.
            Type gType = new TypeToken<List<String>>() {
            }.getType();
            addedList = (List<String>) gson.fromJson(jsonString, gType);
        } catch (JsonSyntaxException e) {
            ThemeStatLogger.logIfAbove3072(3073,
                    TAG + ": parserAddedGameList " + e.getMessage() + " | " + Global.debugInfo);
        }
        return addedList;
    }

    /**
     * 敏感词.
     *
     * @param fileText Base64编码的文件内容
     */
    private static List<HarmonyCorpusBean> parseHarmonyCorpus(String fileText) {
        List<HarmonyCorpusBean> corpusList = null;
        try {
            // The stored content is Base64 of the JSON, so it is decoded as UTF-8 text before Gson
            // parses it as a list of beans.
            String jsonText = Base64Encoder.B64Decode(fileText, "UTF-8");
            Gson gson = new Gson();
            Type gType = new TypeToken<List<HarmonyCorpusBean>>() {
            }.getType();
            corpusList = (List<HarmonyCorpusBean>) gson.fromJson(jsonText, gType);
        } catch (JsonSyntaxException e) {
            ThemeStatLogger.logIfAbove3072(3073,
                    TAG + ": parserSensitiveInfo " + e.getMessage() + " | " + Global.debugInfo);
        }
        return corpusList;
    }

    /**
     * Convert list to json string.
     *
     * @param dataList the data list
     * @return the string
     */
    public static String toJson(List<String> dataList) {
        // Unlike the file parsers, any exception here is swallowed and null is returned without
        // logging.
        String jsonString = null;
        try {
            Gson gson = new Gson();
            Type gType = new TypeToken<List<String>>() {
            }.getType();
            jsonString = gson.toJson(dataList, gType);
        } catch (Exception ignore) {
        }
        return jsonString;
    }

    /**
     * Parse json string to list.
     *
     * @param jsonString the json string
     * @return the list
     */
    public static List<String> parseStringList(String jsonString) {
        List<String> strList = null;
        // A null input returns null at once, before any Gson work.
        if (jsonString == null) {
            return null;
        }
        try {
            Gson gson = new Gson();
            Type gType = new TypeToken<List<String>>() {
            }.getType();
            strList = (List<String>) gson.fromJson(new String(jsonString), gType);
        } catch (Exception ignore) {
        }
        return strList;
    }

    /**
     * Parse json string to list.
     *
     * @param jsonBuff json内容
     * @return the list
     */
    public static List<GameCorpusBean> parseCorpusList(byte[] jsonBuff) {
        List<GameCorpusBean> beanList = null;
        try {
            Gson gson = new Gson();
            Type gType = new TypeToken<List<GameCorpusBean>>() {
            }.getType();
            // The bytes are turned into text with the platform default charset, which on Android
            // is UTF-8; any parse error yields null.
            beanList = (List<GameCorpusBean>) gson.fromJson(new String(jsonBuff), gType);
        } catch (Exception ignore) {
        }
        return beanList;
    }

    /**
     * 保存词条到指定文件中
     *
     * @param gameCorpusBean 词条
     * @param jsonPkgName 文件路径
     * @return 是否写入成功
     */
    public static boolean saveCorpusBean(GameCorpusBean gameCorpusBean, String jsonPkgName) {
        // Gson turns a null bean into the text "null", which is not empty, so it is still written
        // to the file.
        String jsonString = new Gson().toJson(gameCorpusBean);
        return writeTextFile(jsonPkgName, jsonString);
    }

    /**
     * 保存String list
     *
     * @param strList 字符串列表
     * @param jsonPkgName 文件路径
     * @return 是否写入成功
     */
    public static boolean saveStringList(List<String> strList, String jsonPkgName) {
        String jsonString = new Gson().toJson(strList);
        return writeTextFile(jsonPkgName, jsonString);
    }

    /**
     * Picks the corpus or the history folder and appends the package name as the file name; an
     * empty or null pkgName falls back to the current package. Example: ("abc", false) gives the
     * history folder path followed by "abc".
     */
    public static String getCorpusPath(String pkgName, boolean isCorpus) {
        String corpusPkgName = TextUtils.isEmpty(pkgName) ? Global.getCurrentPackageName(): pkgName;
        return (isCorpus ? getCorpusDir(): getHistoryDir()) + corpusPkgName;
    }

    public static String getCorpusDir() {
        // FilesManager resolves the relative "gamecorpus/" folder; the trailing slash lets callers
        // append a file name directly.
        return FilesManager.getInstance().getFilePath("gamecorpus/");
    }

    public static String getHistoryDir() {
        return FilesManager.getInstance().getFilePath("gamehistory/");
    }

    public static String getAddedGamesDir() {
        return FilesManager.getInstance().getFilePath("addedgames/");
    }

    /**
     * Read file text.
     *
     * @param jsonPkgName the file path
     * @return the string
     */
    private static String readFileText(String jsonPkgName) {
        // Stays null unless the file exists and its bytes are read; an empty path skips both the
        // existence check and the logging.
        String corpusText = null;
        if (!TextUtils.isEmpty(jsonPkgName)) {
            if (!new File(jsonPkgName).exists()) {
                // A missing file is not treated as an error: it may be logged, and null is
                // returned.
                logMissingFile(jsonPkgName);
            } else {
                InputStream fin = null;
                byte[] buff = null;
                try {
                    fin = new FileInputStream(jsonPkgName);
                    // The buffer is sized from available() and filled by a single read call.
                    buff = new byte[fin.available()];
                    fin.read(buff);
                } catch (Exception ex) {
                    // Any read failure drops the buffer, so the method returns null instead of
                    // partial text.
                    buff = null;
                } finally {
                    // The stream is closed on every path; a failure while closing is ignored and
                    // does not change the result.
                    try {
                        if (fin != null) {
                            fin.close();
                        }
                    } catch (Exception ignore) {
                    }
                }
                if (buff != null) {
                    // Bytes become text with the platform default charset, the same charset
                    // writeTextFile encodes with.
                    corpusText = new String(buff);
                }
            }
        }
        return corpusText;
    }

    /**
     * Log missing file.
     *
     * @param jsonPkgName the file path
     */
    private static void logMissingFile(String jsonPkgName) {
        if (!TextUtils.isEmpty(jsonPkgName)) {
            // The last path segment is taken as the package name, e.g. ".../gamecorpus/abc" gives
            // "abc"; with no slash, lastIndexOf returns -1 and the whole string is kept.
            String currentPkgName = jsonPkgName.substring(jsonPkgName.lastIndexOf("/") + 1);
            // Logs under stat code 3074 only when the missing file belongs to a game in the known
            // corpus list, and at most once because of the break.
            if (!GameCorpusFileManager.getInstance().getGameCorpusList().isEmpty()) {
                for (GameCorpusBean corpus: GameCorpusFileManager.getInstance().getGameCorpusList()) {
                    if (corpus != null && TextUtils.equals(corpus.getPkgName(), currentPkgName)) {
                        ThemeStatLogger.logIfAbove3072(3074,
                                TAG + ": " + jsonPkgName + " is not exists ");
                        break;
                    }
                }
            }
        }
    }

    /**
     * 写文本文件
     *
     * @param jsonPkgName 文件路径
     * @param jsonString 文本内容
     * @return 是否写入成功
     */
    public static boolean writeTextFile(String jsonPkgName, String jsonString) {
        // Stays false for an empty or null text, so nothing is written and no file is created in
        // that case.
        boolean isWriteSuccess = false;
        if (!TextUtils.isEmpty(jsonString)) {
            OutputStream fout = null;
            try {
                // FileOutputStream truncates an existing file, so each save replaces the whole
                // content.
                fout = new FileOutputStream(new File(jsonPkgName));
                fout.write(jsonString.getBytes());
                fout.flush();
            } catch (Exception ex) {
                // A failed open or write returns false; the finally block still closes the stream
                // first.
                return isWriteSuccess;
            } finally {
                try {
                    if (fout != null) {
                        fout.close();
                    }
                } catch (Exception ex) {
                    // A failure on close also reports false, even though the bytes may already
                    // have been written.
                    return isWriteSuccess;
                }
            }
            // Reached only when open, write, flush and close all succeeded.
            isWriteSuccess = true;
        }
        return isWriteSuccess;
    }

}
