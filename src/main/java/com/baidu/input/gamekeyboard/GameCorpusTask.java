/*
 * Seeds the game keyboard data folder from bundled assets. start checks two files under the
 * "game/" folder and, when needed, copies each asset in on the Rx executor. The harmony corpus is
 * stored Base64-encoded and is written only when absent. The whitelist is also rewritten when
 * GameCorpusFileManager reports no corpus files, and its parsed list is then pushed into that
 * manager. Folders are created on the calling thread before the executor tasks start.
 */
package com.baidu.input.gamekeyboard;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.gamekeyboard.beans.GameCorpusBean;
import com.baidu.input.manager.AssetsManager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;
import com.baidu.util.Base64Encoder;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

/**
 * The type Game corpus task.
 */
public class GameCorpusTask {

    private String whitelistPath;
    private String harmonyCorpusPath;

    /**
     * Instantiates a new Game corpus task.
     */
    public GameCorpusTask() {
        // Both files live in the same "game/" folder.
        String gameDir = FilesManager.getInstance().getFilePath("game/");
        whitelistPath = gameDir + "game_keyboard_whitelist";
        harmonyCorpusPath = gameDir + "harmony_corpus";
    }

    /**
     * Start.
     */
    public void start() {
        ensureWhitelist();
        ensureHarmonyCorpus();
    }

    private void ensureHarmonyCorpus() {
        File corpusFile = new File(harmonyCorpusPath);
        // The parent folder is created before any background write is queued.
        if (!corpusFile.getParentFile().exists()) {
            FileUtils.forceMkdir(corpusFile.getParentFile());
        }
        if (!corpusFile.exists()) {
            RxUtils.getExecutor().execute(() -> {
                byte[] buff = AssetsManager.readBytes(Global.getAppContext(), "game_harmony_whitelist");
                if (buff != null) {
                    // The asset bytes are Base64-encoded before writing; a missing asset (null)
                    // writes nothing, so the file stays absent for the next start.
                    byte[] base64Buff = Base64Encoder.B64Encode(buff);
                    FileSys.writeFile(harmonyCorpusPath, base64Buff);
                }
            });
        }
    }

    private void ensureWhitelist() {
        File corpusFile = new File(whitelistPath);
        if (!corpusFile.getParentFile().exists()) {
            FileUtils.forceMkdir(corpusFile.getParentFile());
        }
        // Rewrites even an existing file when the manager has no corpus files, so the per-game
        // data can be rebuilt from the list.
        if (!corpusFile.exists() || !GameCorpusFileManager.getInstance().hasCorpusFiles()) {
            RxUtils.getExecutor().execute(() -> {
                byte[] buff = AssetsManager.readBytes(Global.getAppContext(), "game_keyboard_whitelist");
                if (buff != null) {
                    FileSys.writeFile(whitelistPath, buff);
                    // The raw asset is saved first and then parsed; a parse failure leaves the
                    // file written but the manager unchanged.
                    List<GameCorpusBean> beanList = parseWhitelist(buff);
                    if (beanList != null) {
                        GameCorpusFileManager.getInstance().setGameCorpusList(beanList);
                        GameCorpusFileManager.getInstance().refreshAllBeans(beanList);
                    }
                }
            });
        }
    }

    /**
     * Any parse error is swallowed and yields null; the bytes are decoded with the platform
     * default charset.
     */
    private List<GameCorpusBean> parseWhitelist(byte[] buff) {
        List<GameCorpusBean> beanList = null;
        try {
            Gson gson = new Gson();
            Type gType = new TypeToken<List<GameCorpusBean>>() {
            }.getType();
            beanList = (List<GameCorpusBean>) gson.fromJson(new String(buff), gType);
        } catch (Exception ignore) {
        }
        return beanList;
    }
}
