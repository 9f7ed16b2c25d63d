/*
 * Keeps the game keyboard corpus whitelist, a JSON array of GameCorpusBean cached in a file under
 * the game directory, with its version stamp persisted under preference key 308. updateData starts
 * checkGameUpdate, which asks the server for its current stamp. Only when that stamp is newer than
 * the stored one does it remember the stamp and download the corpus. A parsed download replaces
 * list, writes the raw bytes to cachePath asynchronously and pushes the list to
 * GameCorpusFileManager. Only after all that is the pending stamp stored. createValidator builds a
 * one-rule validator that matches names starting with a corpus word.
 */
package com.baidu.input.gamekeyboard.whitelist;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import okhttp3.ResponseBody;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.whitelist.expression.ILogicExpression;
import com.baidu.input.common.whitelist.rule.RLValidator;
import com.baidu.input.common.whitelist.rule.WLRule;
import com.baidu.input.common.whitelist.validator.IValidator;
import com.baidu.input.gamekeyboard.GameCorpusFileManager;
import com.baidu.input.gamekeyboard.GameCorpusManager;
import com.baidu.input.gamekeyboard.beans.GameCorpusBean;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.pub.Global;
import com.baidu.input.whitelist.WLManager;
import com.baidu.ThemeStatLogger;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * @desc: 游戏词库白名单，服务端时间戳更新时重新下载
 */
public class GameCorpusList extends AbsWhiteList<GameCorpusBean> {
    /**
     * Holds the server stamp from checkGameUpdate until a download succeeds. It is written from a
     * callback, so a later check that finishes before the download replaces it.
     */
    private long pendingTimeStamp;

    @Override
    public void initConfig() {
        cachePath = FilesManager.getInstance().getFilePath("game/") + "game_keyboard_whitelist";
        // With the default of 0, any positive server stamp triggers a download on first use.
        timeStamp = PreferenceManager.defaultPreference.getLong(308, 0L);
    }

    @Override
    public void loadBundledList() {
        super.loadBundledList();
        // The base loadBundledList does nothing, so list is still null here unless load or a
        // download filled it earlier. In that case WLManager is asked to update the game keyboard
        // whitelist.
        if (list == null) {
            WLManager.update("wl_game_keyboard", true, null);
        }
    }

    /**
     * 这里只判断时间戳，如果本地包中已经有大于当前请求的时间戳，则不用请求联网
     */
    public void checkGameUpdate() {
        APIWrapper.getGameCorpusTimestamp().subscribe(new Callback<ResponseBody>() {
            @Override
            public void onSuc(ResponseBody responseBody) {
                try {
                    String responseString = responseBody.string();
                    // A body that is not a plain decimal number throws here and is swallowed, so
                    // no download starts.
                    long responseTimeStamp = Long.parseLong(responseString);
                    // The new stamp is stored only after the download parses; until then later
                    // checks with the same server value request the download again.
                    if (responseTimeStamp > timeStamp) {    // 先判断时间戳是否更新，更新才请求下一步
                        pendingTimeStamp = responseTimeStamp;
                        downloadGameCorpus();
                    }
                } catch (Exception ignore) {
                }
            }

            @Override
            public void onFail(int errorCode, String e) {
            }
        });
    }

    private void downloadGameCorpus() {
        APIWrapper.getGameCorpusData().subscribe(new Callback<ResponseBody>() {
            @Override
            public void onSuc(ResponseBody responseBody) {
                try {
                    byte[] bytes = responseBody.bytes();
                    // A body that does not parse leaves list and the cached file untouched.
                    List<GameCorpusBean> parsed = parseList(bytes);
                    if (parsed == null) {
                        return;
                    }
                    list = parsed;
                    File corpusFile = new File(cachePath);
                    if (!corpusFile.getParentFile().exists()) {
                        corpusFile.getParentFile().mkdirs();
                    }

                    // 最新的数据写到本地中
                    GameCorpusFileManager.getInstance().writeFileAsync(cachePath, bytes);
                    if (list != null) {
                        GameCorpusFileManager.getInstance().setGameCorpusList(list);
                        GameCorpusFileManager.getInstance().refreshAllBeans(list);
                    }

                    // Set only when the body was read and parsed.
                    PreferenceManager.mmkvPreference.putBoolean("game_corpuslist_has_request_success", true);
                    // The stamp is stored last. An exception in any earlier step keeps the old
                    // stamp, so the next check downloads again.
                    setTimeStamp(pendingTimeStamp);

                } catch (Exception e) {
                }
            }

            @Override
            public void onFail(int errorCode, String e) {
            }
        });
    }

    @Override
    public List<GameCorpusBean> parseList(byte[] gameCorpusBytes) {
        // Gson failures are logged with the game corpus error code and yield null. The bytes are
        // decoded with the platform default charset.
        if (gameCorpusBytes == null) {
            return null;
        }
        List<GameCorpusBean> resultBeans;
        try {
            Gson gson = new Gson();
            Type gameCorpusType = new TypeToken<List<GameCorpusBean>>() {
            }.getType();
            resultBeans = gson.fromJson(new String(gameCorpusBytes), gameCorpusType);
        } catch (Exception e) {
            ThemeStatLogger.logIfAbove3072(3073, Global.ERROR_CODE_GAME_CORPUS + "|" + e.getMessage());
            resultBeans = null;
        }
        return resultBeans;
    }

    @Override
    public void setTimeStamp(long t) {
        this.timeStamp = t;
        // Persisted with apply, so initConfig reads the same stamp back the next time the list is
        // constructed.
        PreferenceManager.defaultPreference.putLong(308, t).apply();
    }

    @Override
    public IValidator createValidator(List<GameCorpusBean> list) {
        // The rule reads "wl_name" from the map as a String. It passes only when GameCorpusManager
        // reports that the name starts with a corpus word.
        WLRule gameWithBlackSymbolRule = new WLRule(new ILogicExpression() {
            @Override
            public boolean evaluate(Map<String, ?> map) {
                String name = (String) map.get("wl_name");
                return GameCorpusManager.getInstance().startsWithCorpusWord(name);
            }
        });
        List<WLRule> rules = Arrays.asList(gameWithBlackSymbolRule);
        return new RLValidator(rules);
    }

    @Override
    public void updateData(Map map) {
        super.updateData(map);
        // The base updateData does nothing, so every update request ends in a server stamp check
        // whatever the map holds.
        checkGameUpdate();
    }

}
