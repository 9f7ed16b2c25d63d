/*
 * Collects layout parameters from callers and builds a KeyboardLayoutSet from them lazily. Each
 * setter marks the parameters as changed, and getKeyboard rebuilds the set only after a change or
 * a reset, then wraps the requested keyboard and keeps it as the current one. Before any
 * getKeyboard call, a positive width and height and a subtype must be set, or a RuntimeException
 * is thrown. More-keys keyboards are cached per base key and dropped whenever a different keyboard
 * id is requested. The shift-mode, proximity, script and coordinate queries read the current
 * wrapper and return defaults until getKeyboard has run.
 */
package com.baidu.facemoji.keyboard.external;

import android.content.Context;
import android.graphics.Paint;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.Key2;
import com.android.inputmethod.keyboard.ProximityInfo2;
import com.baidu.facemoji.keyboard.Keyboard;
import com.baidu.facemoji.keyboard.MoreKeySpec;
import com.baidu.facemoji.keyboard.MoreKeysKeyboard;
import com.baidu.facemoji.keyboard.modified.KeyboardConfig;
import com.baidu.facemoji.keyboard.modified.KeyboardLayoutSet;
import com.baidu.facemoji.keyboard.modified.delegate.KeyboardBuilderDelegate;
import com.baidu.facemoji.subtype.Subtype;

import java.util.WeakHashMap;

public class KeyboardExtManager {
    private int mKeyboardWidth;
    private int mKeyboardHeight;

    private Context mContext;

    private KeyboardLayoutSet mKeyboardLayoutSet;
    private Subtype mSubtype;
    private EditorInfo mEditorInfo;
    private KeyboardConfig mKeyboardConfig;
    private KeyboardBuilderDelegate mKeyboardBuilderDelegate;
    private boolean mNumberRowEnabled;
    private boolean mSymbolHintEnabled;
    /**
     * Defaults to 1 and is passed to the builder's setSupport.
     */
    private int mKeyboardSupport = 1;
    private float mKeyboardRowWeight;

    /**
     * Set by every setter and cleared after a rebuild; a null layout set forces the first build
     * even while this is false.
     */
    private boolean mParamsChanged;

    /**
     * Starts at the int default 0 and is set to -1 by reset.
     */
    private int mKeyboardId;

    private KeyboardExt mKeyboardExt;

    /**
     * Keys are held weakly, so an entry can disappear once its Key2 is no longer reachable
     * elsewhere.
     */
    private final WeakHashMap<Key2, Keyboard> mMoreKeysKeyboardCache =
            new WeakHashMap<Key2, Keyboard>();

    public KeyboardExtManager(Context context) {
        mContext = context;
    }

    private void initKeyboardLayoutSet() {
        checkParams();

        if (mParamsChanged || mKeyboardLayoutSet == null) {
            KeyboardLayoutSet.Builder builder =
                    new KeyboardLayoutSet.Builder(mContext, mEditorInfo);
            builder.setKeyboardGeometry(mKeyboardWidth, mKeyboardHeight);
            builder.setKeyboardConfig(mKeyboardConfig);
            builder.setNumberRowEnable(mNumberRowEnabled);
            builder.setSymbolHintEnable(mSymbolHintEnabled);
            builder.setKeyboardBuilderDelegate(mKeyboardBuilderDelegate);
            builder.setSupport(mKeyboardSupport);
            builder.setSubtype(mSubtype);
            builder.setKeyboardRowsWeight(mKeyboardRowWeight);
            mKeyboardLayoutSet = builder.build();
            mParamsChanged = false;
        }
    }

    /**
     * Runs on every getKeyboard, even without changes. EditorInfo, config and delegate are not
     * checked and may be null here.
     */
    private void checkParams() {
        if(mContext ==null) {
            throw new RuntimeException("Context can not null when create KeyboardExtManager.");
        }

        if(mKeyboardWidth <= 0 || mKeyboardHeight <= 0) {
            throw new RuntimeException("Keyboard width and height has not been set.");
        }

        if(mSubtype ==null) {
            throw new RuntimeException("InputMethodSubtype has not been set.");
        }
    }

    private KeyboardExt exchange2KeyboardExt(Keyboard keyboard) {
        return new KeyboardExt(keyboard);
    }

    private MoreKeysKeyboardExt exchange2MoreKeysKeyboardExt(Keyboard keyboard) {
        return new MoreKeysKeyboardExt(keyboard);
    }

    // ***********************************module for outer*************************************
    public void setSubtype(Subtype sbt) {
        mSubtype = sbt;
        mParamsChanged = true;
    }

    public void setEditorInfo(EditorInfo editorInfo) {
        mEditorInfo = editorInfo;
        mParamsChanged = true;
    }

    public void setKeyboardGeometry(int width, int height) {
        mKeyboardWidth = width;
        mKeyboardHeight = height;
        mParamsChanged = true;
    }

    public void setKeyboardConfig(KeyboardConfig context) {
        mKeyboardConfig = context;
        mParamsChanged = true;
    }

    public void setKeyboardBuilderDelegate(KeyboardBuilderDelegate context) {
        mKeyboardBuilderDelegate = context;
        mParamsChanged = true;
    }

    public void enableNumberRow(boolean enable) {
        mNumberRowEnabled = enable;
        mParamsChanged = true;
    }

    public void enableSymbolHint(boolean enable) {
        mSymbolHintEnabled = enable;
        mParamsChanged = true;
    }

    public void setKeyboardSupport(int support) {
        mKeyboardSupport = support;
        mParamsChanged = true;
    }

    public void setKeyboardRowWeight(float weight) {
        mKeyboardRowWeight = weight;
        mParamsChanged = true;
    }

    public KeyboardExt getKeyboard(int id) {
        initKeyboardLayoutSet();

        if (mKeyboardId != id) {
            // 换keyboard了，mMoreKeysKeyboardCache全清
            mMoreKeysKeyboardCache.clear();
        }

        // Stored after the comparison, so asking again for the same id keeps the cached more-keys
        // keyboards.
        mKeyboardId = id;
        // A new wrapper is created on every call, even for an unchanged id.
        mKeyboardExt = exchange2KeyboardExt(mKeyboardLayoutSet.getKeyboard(id));

        return mKeyboardExt;
    }

    /**
     * Call getKeyboard first, because a cache miss reads the config from the layout set built
     * there. Returns null when the base key has no specs, which includes keys with code -1. An
     * empty array still builds.
     */
    public KeyboardExt getMoreKeyboard(KeyExt baseKey, KeyboardExt parentKeyboard,
                                       int width, int height, Paint paint) {
        final MoreKeySpec[] specs = baseKey.mMoreKeys;
        if (specs == null) {
            return null;
        }

        // A cache hit reuses the keyboard built earlier and ignores the width, height and paint
        // passed now.
        Keyboard moreKeysKeyboard = mMoreKeysKeyboardCache.get(baseKey.mKey);
        if (moreKeysKeyboard == null) {
            // True only for exactly one spec and a positive width; one spec with width 0 gives
            // false.
            boolean isSingleMoreKeyWithPreview = (specs.length == 1) && (width > 0);
            moreKeysKeyboard = new MoreKeysKeyboard.Builder(mContext, baseKey.mKey,
                    parentKeyboard.mKeyboard, isSingleMoreKeyWithPreview,
                    width, height, paint, mKeyboardLayoutSet.getKeyboardConfig()).build();
            mMoreKeysKeyboardCache.put(baseKey.mKey, moreKeysKeyboard);
        }
        return exchange2MoreKeysKeyboardExt(moreKeysKeyboard);
    }

    /**
     * Clears the layout set, subtype, editor info, current keyboard and size, so getKeyboard
     * throws until the geometry and subtype are set again. Config, delegate, toggles, support and
     * row weight keep their values. An id of -1 makes the next getKeyboard with any other id clear
     * the more-keys cache.
     */
    public void reset() {
        mKeyboardLayoutSet = null;
        mSubtype = null;
        mEditorInfo = null;
        mKeyboardExt = null;
        mKeyboardWidth = 0;
        mKeyboardHeight = 0;
        mKeyboardId = -1;
    }

    public int getKeyboardShiftMode() {
        // Maps the current element id: 1 gives 1, 2 gives 5, 3 or 4 give 3, and any other id or no
        // keyboard gives 0.
        int mode = 0;
        if (mKeyboardExt != null) {
            switch (mKeyboardExt.mId) {
                case 1:
                    mode = 1;
                    break;
                case 2:
                    mode = 5;
                    break;
                case 3:
                case 4:
                    mode = 3;
                    break;
            }
        }
        return mode;
    }

    public ProximityInfo2 getProximityInfo() {
        return mKeyboardExt != null ? mKeyboardExt.mKeyboard.getProximityInfo() : null;
    }

    public int getCurrentKeyboardScriptId() {
        if (mKeyboardExt != null && mKeyboardLayoutSet != null)
            return mKeyboardLayoutSet.getLayoutSetScriptId();
        else {
            // -1 before getKeyboard or after reset.
            return -1;
        }
    }

    public int[] getCoordinatesForCurrentKeyboard(final int[] codePoints) {
        // An empty array when there is no current keyboard.
        return mKeyboardExt != null ? mKeyboardExt.mKeyboard.getCoordinates(codePoints)
                : new int[0];
    }
}
