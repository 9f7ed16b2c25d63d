package com.baidu.input.ime.voicerecognize;

import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.baidu.input.common.function.Function;
import com.baidu.input.common.network.BaseBean;
import com.baidu.input.common.network.NetworkUtil;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.whitelist.update.IDataUpdater;
import com.baidu.input.common.whitelist.validator.IValidator;
import com.baidu.input.ime.cloudinput.whitelist.AbsWhiteList;
import com.baidu.input.ime.voicerecognize.voicecand.VoiceAddressWhiteListBean;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.pub.Global;
import com.baidu.util.Base64Encoder;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 通讯录语音白名单：包名到输入框条目的列表，版本号存于偏好261
 */
public class VoiceAddressWhiteList extends AbsWhiteList implements Function, IDataUpdater {

    private final String localPath;
    private volatile long localVersion;
    private volatile long latestVersion;
    private volatile boolean loaded;
    private volatile Map<String, List<VoiceAddressWhiteListBean>> addressMap;

    public VoiceAddressWhiteList() {
        localPath = FilesManager.getInstance().getFilePath("voice_address_whitelist");
        localVersion = PreferenceManager.defaultPreference.getLong(261, 0L);
    }

    @Override
    public void load(boolean async) {
        if (async) {
            RxUtils.backgroundScheduler().execute(this::reload);
        } else {
            reload();
        }
    }

    private synchronized void reload() {
        addressMap = null;
        try {
            byte[] content = FileUtils.readFileToBytes(localPath);
            if (content != null) {
                String json = Base64Encoder.B64Decode(new String(content).trim(), "UTF-8");
                if (json != null) {
                    addressMap = new Gson().fromJson(json,
                            new TypeToken<Map<String, List<VoiceAddressWhiteListBean>>>() {
                            }.getType());
                }
            }
        } catch (Exception ignored) {
        }
        if (addressMap == null) {
            resetLocalVersion();
        }
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean hasData() {
        return !CollectionUtil.isMapEmpty(addressMap);
    }

    @Override
    public void updateData(Map data) {
        long version = data == null || data.get("wl_param_version") == null
                ? 0L : (Long) data.get("wl_param_version");
        latestVersion = version;
        if (localVersion >= latestVersion) {
            return;
        }
        NetworkUtil.wrap(APIWrapper.getService().fetchAddressBookVoice())
                .subscribeOn(RxUtils.backgroundScheduler())
                .subscribe(new Callback<BaseBean<String>>() {
                    @Override
                    public void onSuc(BaseBean<String> result) {
                        if (result == null || result.data == null) {
                            return;
                        }
                        if (!FileUtils.forceCreateFile(localPath)
                                || !FileUtils.writeString(result.data, localPath)) {
                            return;
                        }
                        localVersion = latestVersion;
                        PreferenceManager.defaultPreference.putLong(261, localVersion).apply();
                        reload();
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                    }
                });
    }

    @Override
    public Object getData() {
        return addressMap;
    }

    /**
     * 清除版本号、本地文件及内存中的白名单
     */
    public synchronized void clearCache() {
        resetLocalVersion();
        FileUtils.delete(new File(localPath));
        addressMap = null;
    }

    private void resetLocalVersion() {
        localVersion = 0L;
        PreferenceManager.defaultPreference.putLong(261, 0L).apply();
    }

    @Override
    public Object apply(Object o) throws Exception {
        final Map<String, List<VoiceAddressWhiteListBean>> map = (Map<String, List<VoiceAddressWhiteListBean>>) o;
        return new IValidator() {
            @Override
            public boolean validate(Object params) {
                return getResult(params) != null;
            }

            @Override
            public Object getResult(Object params) {
                Map<String, Object> input = (Map<String, Object>) params;
                String pkg = (String) input.get("package");
                if (TextUtils.isEmpty(pkg) || !map.containsKey(pkg)) {
                    return null;
                }
                return match(map.get(pkg), (Integer) input.get("ime_options"),
                        (Integer) input.get("input_type"), (CharSequence) input.get("hint_text"));
            }
        };
    }

    private VoiceAddressWhiteListBean match(List<VoiceAddressWhiteListBean> beans, int imeOptions,
            int inputType, CharSequence hintText) {
        if (CollectionUtil.isEmpty(beans)) {
            return null;
        }
        int inputState = inputType & EditorInfo.TYPE_MASK_VARIATION;
        int action = imeOptions & EditorInfo.IME_MASK_ACTION;
        if (isExcludedType(inputState, inputType & EditorInfo.TYPE_MASK_CLASS)) {
            return null;
        }
        for (VoiceAddressWhiteListBean bean : beans) {
            int screen = bean.getScreen();
            boolean screenMatch = screen == 3 || (Global.isLandscape && screen == 2)
                    || (!Global.isLandscape && screen == 1);
            if (!screenMatch || bean.getCtrid() == null) {
                continue;
            }
            String[] words = TextUtils.isEmpty(bean.getRText()) ? null : new String[]{bean.getRText()};
            if (matchType(bean.getCtrid(), action, inputState, hintText, words) == bean.getCtrid()) {
                return bean;
            }
        }
        return null;
    }
}
