/*
 * Keeps the list of voice effects for AR recording and applies a chosen effect to a recorded WAV
 * file. The list starts with two built-in entries, mute and original. A background task then
 * replaces it with the copy saved in the "soundtouch" file. Once the network is reachable it is
 * rebuilt from the defaults plus the server list, and each rebuild is saved back to that file.
 * Writers lock on the class object and swap in a whole new list, while readers iterate the
 * volatile field without a lock; process uses one effect's config to turn the input file into the
 * output file and reports through a SoundProcessListener.
 */
package com.baidu.input.emotion.type.ar.armake.manager;

import com.baidu.ServiceLocator2;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.reflect.TypeToken;
import com.baidu.input.cocomodule.aradapter.IARAdapter;
import com.baidu.input.cocomodule.aradapter.IARNetworkStateReceiver;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.data.network.retrofit.APIWrapper;
import com.baidu.input.emotion.type.ar.armake.data.ARSoundMagic;
import com.baidu.input.emotion.type.ar.armake.data.ISoundConfig;
import com.baidu.input.emotion.type.ar.armake.data.TimePitchSoundConfig;
import com.baidu.input.manager.FilesManager;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.surina.soundtouch.SoundTouch;

public class SoundMagicManager {

    /**
     * Volatile so lookups on the caller thread see lists swapped in by the restore and fetch
     * tasks; apart from the checked flags, the list is replaced, not edited.
     */
    private volatile List<ARSoundMagic> magics;
    private SoundTouch soundTouch;
    private String inputPath;
    private String outputPath;
    /**
     * -3 matches neither built-in id (-1 mute, -2 original), so getMagics marks no entry checked
     * until setCheckedId receives a listed id.
     */
    private int checkedId = -3;

    public SoundMagicManager() {
        // Both files sit in the "/arraw" directory; setInputPath can redirect the input later, but
        // the output path stays fixed.
        inputPath = new File(FilesManager.getInstance().getDirPath("/arraw"), "voice.wav").getAbsolutePath();
        outputPath = new File(FilesManager.getInstance().getDirPath("/arraw"), "magic_voice.wav").getAbsolutePath();
        loadMagics();
        soundTouch = new SoundTouch();
    }

    public void fetchMagics() {
        // The server request is sent only after the adapter reports a connection; on disconnect or
        // request failure the current list is kept.
        ServiceLocator2.getService(IARAdapter.class).requestNetworkState(new IARNetworkStateReceiver() {
            @Override
            public void onNetworkConnected() {
                APIWrapper.getSoundMagicList()
                        .subscribeOn(RxUtils.ioScheduler())
                        .subscribe(new Callback() {
                            @Override
                            public void onSuc(Object o) {
                                onMagicsLoaded((List<ARSoundMagic>) o);
                            }

                            @Override
                            public void onFail(int code, String msg) {

                            }

                            private void onMagicsLoaded(List<ARSoundMagic> list) {
                                synchronized (SoundMagicManager.class) {
                                    // Resetting to the two defaults before appending means a
                                    // refresh replaces anything restored from disk instead of
                                    // merging with it; an empty or null server list leaves just
                                    // the defaults, which are still saved.
                                    initDefaultMagics();
                                    if (!CollectionUtil.isEmpty(list)) {
                                        // A new list is built, not appended to magics, so a reader
                                        // already iterating the old list never sees it change
                                        // mid-loop.
                                        List<ARSoundMagic> merged = new ArrayList<>(magics);
                                        merged.addAll(list);
                                        magics = merged;
                                    }
                                    // The write runs as a separate IO task that takes the same
                                    // class lock, so it can only proceed after this block releases
                                    // it.
                                    saveMagics();
                                }
                            }

                        });
            }

            @Override
            public void onNetworkDisconnected() {

            }
        });
    }

    private void loadMagics() {
        // Called only from the constructor, where magics is still null, so all three steps run:
        // the defaults make the list usable at once, then the disk restore and the network fetch
        // run asynchronously, and whichever finishes last sets the list.
        if (CollectionUtil.isEmpty(magics)) {
            initDefaultMagics();
            restoreMagics();
            fetchMagics();

        }
    }

    /**
     * Mute gets id -1 and no sound config is set on it; original gets id -2 with tempo 1, speed 1
     * and pitch 0.
     */
    private void initDefaultMagics() {
        List<ARSoundMagic> defaults = new ArrayList<>();

        ARSoundMagic mute = new ARSoundMagic();
        mute.setName(Emotion.getContext().getString(R.string.ar_sound_mute));
        mute.setPlaceholderResId(R.drawable.ar_sound_mute);
        mute.setId(-1);
        defaults.add(mute);

        ARSoundMagic origin = new ARSoundMagic();
        origin.setName(Emotion.getContext().getString(R.string.ar_sound_origin));
        origin.setPlaceholderResId(R.drawable.ar_sound_origin);
        origin.setId(-2);
        TimePitchSoundConfig originConfig = new TimePitchSoundConfig();
        originConfig.setTempo(1);
        originConfig.setSpeed(1);
        originConfig.setPitch(0);
        origin.setSoundConfig(originConfig);
        defaults.add(origin);
        magics = defaults;

    }

    private void saveMagics() {
        RxUtils.getIoExecutor().execute(() -> {
            synchronized (SoundMagicManager.class) {
                // Serialises whichever list is current when the task runs, not the one current
                // when saveMagics was called.
                FileUtils.writeString(new Gson().toJson(magics),
                        new File(FilesManager.getInstance().getFilePath("soundtouch")));
            }
        });
    }

    private void restoreMagics() {
        File file = new File(FilesManager.getInstance().getFilePath("soundtouch"));
        // A missing or empty file leaves the defaults in place.
        if (!file.exists() || file.length() == 0) {
            return;
        }
        RxUtils.getIoExecutor().execute(() -> {

            synchronized (SoundMagicManager.class) {
                String json = FileUtils.readFileToString(file);

                Type type = new TypeToken<List<ARSoundMagic>>() {
                }.getType();
                // 声音配置统一按 TimePitchSoundConfig 解析
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(
                                ISoundConfig.class,
                                (JsonDeserializer<ISoundConfig>) (element, typeOfT, context) -> context.deserialize(element, TimePitchSoundConfig.class))
                        .create();
                try {

                    // On a parse error the exception is logged and magics keeps its previous list.
                    magics = gson.fromJson(json, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Linear search where the first matching id wins; an unknown id or an empty list gives null.
     */
    public ISoundConfig getConfigById(int id) {
        if (!CollectionUtil.isEmpty(magics)) {
            for (ARSoundMagic magic : magics) {
                if (magic.getId() == id) {
                    return magic.getSoundConfig();
                }
            }
        }

        return null;
    }

    /**
     * Same search as getConfigById, but an unknown id gives "" instead of null.
     */
    public String getMagicName(int id) {
        if (!CollectionUtil.isEmpty(magics)) {
            for (ARSoundMagic magic : magics) {
                if (magic.getId() == id) {
                    return magic.getName();
                }
            }
        }

        return "";
    }

    /**
     * The id is stored even when no entry matches, and then every flag ends up false; entries
     * sharing the id would all be checked.
     */
    public void setCheckedId(int id) {
        checkedId = id;
        if (!CollectionUtil.isEmpty(magics)) {
            for (ARSoundMagic magic : magics) {
                if (magic.getId() == id) {
                    magic.setChecked(true);
                } else {
                    magic.setChecked(false);
                }
            }
        }
    }

    public int getCheckedId() {
        return checkedId;
    }

    public List<ARSoundMagic> getMagics() {
        // Reapplying the stored id gives a list just swapped in from disk or network the right
        // checked flags before it is handed out.
        setCheckedId(checkedId);
        return magics;
    }

    public void setInputPath(String inputPath) {
        this.inputPath = inputPath;
    }

    public void deleteOutput() {
        FileUtils.delete(new File(getOutputPath()));
    }

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * Only a TimePitchSoundConfig is accepted. A null or other config, or a missing or empty input
     * file, fails before soundTouch is called. The listener may be null.
     */
    public void process(ISoundConfig soundConfig, SoundProcessListener listener) {
        if (soundConfig == null || !(soundConfig instanceof TimePitchSoundConfig)) {
            if (listener != null) {
                listener.onProcessFailed("config error");
            }
            return;
        }
        TimePitchSoundConfig config = (TimePitchSoundConfig) soundConfig;
        File file = new File(inputPath);
        if (!file.exists() || file.length() == 0) {
            if (listener != null) {
                listener.onProcessFailed("input file error");
            }
            return;
        }

        // The config's pitch goes to cc, its speed value to setSpeed and its tempo value to ar.
        float pitch = config.getPitch();
        float tempo = config.getSpeed();
        float rate = config.getTempo();

        soundTouch.cc(pitch);
        soundTouch.setSpeed(tempo);
        soundTouch.ar(rate);

        try {
            // Success is reported only after this call returns without throwing; any exception is
            // logged and its message is passed to the listener.
            soundTouch.bS(inputPath, outputPath);
            if (listener != null) {
                listener.onProcessSuccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onProcessFailed(e.getMessage());
            }
        }

    }
}
