/*
 * Touch effect whose sounds come from the current skin's sound loader, loaded from assets for
 * asset skins and from file paths otherwise. It reserves one slot more than the loader has, left
 * at -1, and treats slot 0 as the default sound. getCurrentStyleIndex maps the effect type to a
 * style index from the pressed key, the candidate bar or the panel background, falling back to the
 * background's modeA. The sound level comes from a skin-specific preference that defaults to 5.
 */
package com.baidu.input.ime.toucheffect;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import com.baidu.ServiceLocator3;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.cand.CandHandler;
import com.baidu.input.ime.keymap.KeyMap;
import com.baidu.input.ime.params.CandStyleParam;
import com.baidu.input.ime.params.IconParam;
import com.baidu.input.ime.params.KeyParam;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.PanelParam;
import com.baidu.input.ime.params.SoundLoader;
import com.baidu.input.ime.params.StyleParam;
import com.baidu.input.ime.params.patch.StyleIndex;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;

import java.io.IOException;

public class SkinDefineTouchEffect extends AbsTouchEffect implements ITouchEffect {
    @Override
    public void loadSounds(Context context) {

        SoundLoader loader = KeymapLoader.rootCss.soundLoader;
        if (loader != null) {
            final String[] originSoundIds = loader.getNames();
            if (originSoundIds != null) {
                final byte length = loader.getCount();
                // Requires getNames to have at least getCount entries; a null name skips loading
                // and leaves that slot as it was.
                for (byte i = 0; i < length; i++) {
                    if (originSoundIds[i] != null) {
                        loadSoundFile(context, originSoundIds[i], i);
                    }
                }
            }
        }
        // The extra last slot stays empty: with three loader sounds, soundIds has four entries and
        // index 3 is -1.
        soundIds[getSoundCount() - 1] = -1;
    }

    @Override
    public byte getSoundCount() {
        SoundLoader loader = KeymapLoader.rootCss.soundLoader;
        // One more than the loader count, so 3 names give 4 slots; with no loader there is a
        // single empty slot.
        return loader == null ? 1 : (byte) (loader.getCount() + 1);
    }

    @Override
    public void reloadSound(Context context, int soundIndex, int position) {
        SoundLoader loader = KeymapLoader.rootCss.soundLoader;
        // Positions past the loader's names, including the extra last slot, are marked empty
        // instead of being retried.
        if (loader == null || position >= loader.getCount()) {
            soundIds[position] = -1;
        } else {
            String[] loaderAssets = loader.getNames();
            loadSoundFile(context, loaderAssets[position], position);
        }
    }

    @Override
    public int getDefaultSoundId() {
        return (soundIds != null) ? soundIds[0] : -1;
    }

    private void loadSoundFile(Context context, String id, int position) {
        if (ServiceLocator3.getState().isAssetSkin()) {
            loadSoundFromAssets(context, id, position);
        } else {
            loadSoundFromPath(id, position);
        }
    }

    private void loadSoundFromPath(String filePath, int position) {
        // The returned sample id becomes the slot's id, which the load listener matches against.
        soundIds[position] = soundPool.load(filePath, 0);
    }

    private void loadSoundFromAssets(Context context, String assetsName, int position) {
        try {
            // An asset that fails to open leaves the slot unchanged.
            AssetFileDescriptor afd = context.getAssets().openFd(assetsName);
            soundIds[position] = soundPool.load(afd, 0);
            afd.close();
        } catch (IOException e) {
        }
    }

    @Override
    public int isSpecialKey(int key) {

        // Returns the key itself, so any nonzero key counts as special, unlike the bit test in
        // AbsTouchEffect.
        return key;
    }

    @Override
    public int getCurrentStyleIndex() {
        // -1 means no style; effect type 0 returns it at once.
        int styleIndex = -1;
        boolean handled = false;
        StyleParam style = null;
        StyleIndex styleRef = null;
        PanelParam panel = null;
        if (Global.imeService != null
                && Global.imeService.softKeyboardView.keymap != null) {
            switch (effectType) {
                case 0:
                    return styleIndex;
                // Key press: takes the selected style of the pressed key from the normal keymap
                // or, when input is expanded, from the more-candidates keymap. An out-of-range
                // index gives no style.
                case 1:
                    SoundUtils.refreshKeySound();
                    final short kc = KeyMap.currentAction.keyIndex;
                    KeyParam key = null;
                    if (!Global.imeService.inputStat.isExpanded()) {
                        if (Global.imeService.softKeyboardView.keymap.keys != null
                                && kc < Global.imeService.softKeyboardView.keymap.keys.length) {
                            key = Global.imeService.softKeyboardView.keymap.keys[kc];
                        }
                    } else {
                        if (Global.imeService.moreCandidateView.currentKeyMap != null &&
                                Global.imeService.moreCandidateView.currentKeyMap.keys != null
                                && kc < Global.imeService.moreCandidateView.currentKeyMap.keys.length) {
                            key = Global.imeService.moreCandidateView.currentKeyMap.keys[kc];
                        }
                    }
                    if (key != null) {
                        styleRef = key.selectedStyle;
                    }
                    break;
                // Candidate bar: for type 3, a pressed icon with a text style supplies its modeA
                // directly, and icon 0 yields -1 with no fallback. Otherwise the candidate style
                // is used, and a missing handler falls through to the panel background.
                case 2:
                case 3:
                    CandHandler candHandler = Global.imeService.candidateView.candHandler;
                    if (candHandler == null || candHandler.candParam == null
                            || candHandler.candParam.loader == null)
                        break;
                    if (effectType == 3) {
                        final short pressedIcon = candHandler.pressedIconIndex;
                        if (pressedIcon == 0) {
                            handled = true;
                            break;
                        }
                        IconParam iconParam = candHandler.candParam.loader.getIcon(pressedIcon);
                        if (iconParam != null) {
                            StyleParam iconStyle = iconParam.textStyle == null ? null : iconParam.textStyle.getStyleParam();
                            if (iconStyle != null) {
                                styleIndex = iconStyle.modeA;
                                handled = true;
                                break;
                            }
                        }
                    }
                    CandStyleParam candStyle = candHandler.candParam.loader.getStyleParam();
                    if (candStyle != null) {
                        styleRef = candStyle.style;
                    }
                    break;
                // Returns the skin sound index and keeps it in lastSoundId; with skin sound off,
                // it resets the skin sound and returns -1.
                case 4:
                    if (!SoundUtils.isSkinSoundEnabled()) {
                        SoundUtils.resetSkinSound();
                        return styleIndex;
                    }
                    lastSoundId = getStyleSoundIndex();
                    return lastSoundId;
                // Uses the panel background's modeC and marks the result handled, so a missing
                // background still returns -1 with no fallback.
                case 5:
                    if (!SoundUtils.isSkinSoundEnabled()) {
                        return styleIndex;
                    }
                    panel = Global.imeService.softKeyboardView.keymap.panel;
                    if (panel != null) {
                        StyleParam background = null;
                        if (panel.backgroundStyle != null) {
                            background = panel.backgroundStyle.getStyleParam();
                        }
                        if (background != null) {
                            styleIndex = background.modeC;
                        }
                    }
                    handled = true;
            }

            // standard procedure for resolving style index, if not present or
            // do not known how to resolve style index
            if (styleRef != null) {
                style = styleRef.getStyleParam();
            }
            if (style != null) {
                styleIndex = style.modeA;
                handled = true;
            }

            // fall back to the panel background style
            if (!handled) {
                if (panel == null) {
                    panel = Global.imeService.softKeyboardView.keymap.panel;
                }
                if (panel != null) {
                    styleIndex = resolveStyleIndex(panel.backgroundStyle);
                }
            }
        }

        return styleIndex;
    }

    private int resolveStyleIndex(StyleIndex styleIndex) {
        int ret = -1;
        if (styleIndex != null) {
            StyleParam styleParam = styleIndex.getStyleParam();
            if (styleParam != null) {
                ret = styleParam.modeA;
            }
        }
        return ret;
    }

    @Override
    public int getSoundMode() {
        return 3;
    }

    @Override
    public void refreshSoundLevel() {
        IPreference preference = PreferenceManager.defaultPreference;
        if (preference != null) {
            // Reads an int preference and narrows it to byte; a missing value gives level 5, which
            // updateDevice turns into volume 0.5.
            ImePref.soundLevel = (byte) preference.getInt(PreferenceKeys.getInstance()
                    .getValue(PreferenceKeys.PREF_KEY_KEYWAV_SKIN), 5);
        }
    }

    @Override
    public int getStyle(int type) {
        // Ignores the requested type and always uses the panel background's modeA; keymap must be
        // non-null here.
        PanelParam panel = Global.imeService.softKeyboardView.keymap.panel;
        return panel != null
                ? resolveStyleIndex(panel.backgroundStyle)
                : -1;
    }

    @Override
    protected int getStyleSoundIndex() {
        if (Global.imeService.softKeyboardView.keymap != null
                && Global.imeService.softKeyboardView.keymap.panel != null) {
            StyleParam background = null;
            if (Global.imeService.softKeyboardView.keymap.panel.backgroundStyle != null) {
                background = Global.imeService.softKeyboardView.keymap.panel.backgroundStyle.getStyleParam();
            }
            // Compact layouts try modeD, then modeB, then the empty last slot, getSoundCount() - 1
            // (3 with three loader sounds). Other layouts use modeB, or -1 without a background.
            if (Global.isCompactLayout()) {
                int ret = -1;
                if (background != null) {
                    ret = background.modeD;
                    if (ret == -1) {
                        ret = background.modeB;
                    }
                }
                if (ret == -1) {
                    ret = getSoundCount() - 1;
                }
                return ret;
            } else {
                return background != null ? background.modeB : -1;
            }
        }
        return -1;
    }
}
