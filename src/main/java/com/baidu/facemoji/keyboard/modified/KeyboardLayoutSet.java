package com.baidu.facemoji.keyboard.modified;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.SparseArray;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.Key2;
import com.baidu.facemoji.keyboard.Keyboard;
import com.baidu.facemoji.keyboard.KeyboardId;
import com.baidu.facemoji.keyboard.KeyboardParams;
import com.baidu.facemoji.keyboard.modified.delegate.KeyboardBuilderDelegate;
import com.baidu.facemoji.subtype.Subtype;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The keyboards of one subtype at one size. Each element (alphabet, its shifted forms, symbols,
 * phone, number) is read from its layout resource the first time it is asked for: rows of keys
 * with their keySpec, code and keyWidth ("10%p" of the width).
 */
public class KeyboardLayoutSet {
    public static final int ELEMENT_ALPHABET = 0;
    public static final int ELEMENT_ALPHABET_SHIFT_LOCK_SHIFTED = 4;
    public static final int ELEMENT_SYMBOLS = 5;
    public static final int ELEMENT_SYMBOLS_SHIFTED = 6;
    public static final int ELEMENT_PHONE = 7;
    public static final int ELEMENT_PHONE_SYMBOLS = 8;
    public static final int ELEMENT_NUMBER = 9;
    public static final int SCRIPT_LATIN = 11;
    private static final String NUMBER_ROW = "1234567890";
    private static final List<String> CYRILLIC = Arrays.asList("be", "bg", "kk", "ky", "mk", "mn", "ru", "sr", "uk");

    private final Builder mParams;
    private final SparseArray<Keyboard> mKeyboards = new SparseArray<>();

    private KeyboardLayoutSet(Builder params) {
        mParams = params;
    }

    public KeyboardConfig getKeyboardConfig() {
        return mParams.mKeyboardConfig;
    }

    /**
     * The script of the subtype's language, in the numbering of the dictionaries.
     */
    public int getLayoutSetScriptId() {
        String language = mParams.mSubtype.getLocale().getLanguage();
        if (CYRILLIC.contains(language)) {
            return 3;
        }
        switch (language) {
            case "ar": case "fa": case "ur": return 0;
            case "hy": return 1;
            case "bn": return 2;
            case "hi": case "mr": case "ne": return 4;
            case "ka": return 5;
            case "el": return 6;
            case "he": case "iw": return 7;
            case "th": return 17;
            default: return SCRIPT_LATIN;
        }
    }

    public synchronized Keyboard getKeyboard(int elementId) {
        Keyboard keyboard = mKeyboards.get(elementId);
        if (keyboard == null) {
            keyboard = buildKeyboard(elementId);
            mKeyboards.put(elementId, keyboard);
        }
        return keyboard;
    }

    private String layoutName(int elementId) {
        switch (elementId) {
            case ELEMENT_SYMBOLS: return "kbd_symbols";
            case ELEMENT_SYMBOLS_SHIFTED: return "kbd_symbols_shift";
            case ELEMENT_PHONE: return "kbd_phone";
            case ELEMENT_PHONE_SYMBOLS: return "kbd_phone_symbols";
            case ELEMENT_NUMBER: return "kbd_number";
            default: return "kbd_" + mParams.mSubtype.getExtraValueOf("KeyboardLayoutSet");
        }
    }

    private Keyboard buildKeyboard(int elementId) {
        Resources res = mParams.mContext.getResources();
        String name = layoutName(elementId);
        int resId = res.getIdentifier(name, "xml", mParams.mContext.getPackageName());
        if (resId == 0) {
            throw new Resources.NotFoundException("keyboard layout " + name);
        }
        boolean alphabet = elementId <= ELEMENT_ALPHABET_SHIFT_LOCK_SHIFTED;
        boolean shifted = alphabet && elementId != ELEMENT_ALPHABET;
        List<List<String[]>> rows = readRows(res, resId);
        if (alphabet && mParams.mNumberRowEnabled) {
            List<String[]> numberRow = new ArrayList<>();
            for (char digit : NUMBER_ROW.toCharArray()) {
                numberRow.add(new String[]{String.valueOf(digit), null, null});
            }
            rows.add(0, numberRow);
        }

        KeyboardParams params = new KeyboardParams();
        params.mId = new KeyboardId(elementId, mParams.mSubtype, mParams.mWidth, mParams.mHeight);
        params.mBaseWidth = params.mOccupiedWidth = mParams.mWidth;
        params.mBaseHeight = params.mOccupiedHeight = mParams.mHeight;
        params.mDefaultKeyWidth = mParams.mWidth / 10f;
        float totalWeight = rows.size();
        if (alphabet && mParams.mNumberRowEnabled && mParams.mRowsWeight > 0) {
            totalWeight += mParams.mRowsWeight - 1;
        }
        params.mDefaultRowHeight = Math.round(mParams.mHeight / totalWeight);
        KeyboardBuilderDelegate delegate = mParams.mKeyboardConfig.getKeyboardBuilderDelegate();
        int y = 0;
        for (int r = 0; r < rows.size(); r++) {
            boolean numberRow = r == 0 && alphabet && mParams.mNumberRowEnabled;
            int rowHeight = numberRow && mParams.mRowsWeight > 0
                    ? Math.round(params.mDefaultRowHeight * mParams.mRowsWeight) : params.mDefaultRowHeight;
            float x = 0;
            for (String[] spec : rows.get(r)) {
                float width = spec[2] == null ? params.mDefaultKeyWidth
                        : Float.parseFloat(spec[2].substring(0, spec[2].length() - 2)) * mParams.mWidth / 100f;
                if (spec[0] != null || spec[1] != null) {
                    String label = spec[0] == null ? null
                            : shifted ? spec[0].toUpperCase(mParams.mSubtype.getLocale()) : spec[0];
                    int code = spec[1] != null ? parseCode(spec[1])
                            : label.length() == 1 ? label.charAt(0) : Key2.CODE_OUTPUT_TEXT;
                    String outputText = code == Key2.CODE_OUTPUT_TEXT ? label : null;
                    Key2 key = delegate.createKey(label, code, 0, outputText, null, Math.round(width),
                            rowHeight, mParams.mHeight, 0, 0, Math.round(x), y, mParams.mWidth);
                    params.onAddKey(key);
                }
                x += width;
            }
            y += rowHeight;
        }
        return delegate.createKeyboard(params);
    }

    private static int parseCode(String code) {
        return code.startsWith("0x") ? (int) Long.parseLong(code.substring(2), 16) : Integer.parseInt(code);
    }

    /**
     * Each key as keySpec, code and keyWidth; a Spacer has only a width.
     */
    private static List<List<String[]>> readRows(Resources res, int resId) {
        List<List<String[]>> rows = new ArrayList<>();
        try (XmlResourceParser parser = res.getXml(resId)) {
            List<String[]> row = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                switch (parser.getName()) {
                    case "Row":
                        row = new ArrayList<>();
                        rows.add(row);
                        break;
                    case "Key":
                    case "Spacer":
                        if (row != null) {
                            row.add(new String[]{attribute(parser, "keySpec"), attribute(parser, "code"),
                                    attribute(parser, "keyWidth")});
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("keyboard layout " + res.getResourceEntryName(resId), e);
        }
        return rows;
    }

    private static String attribute(XmlPullParser parser, String name) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (name.equals(parser.getAttributeName(i))) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }

    public static class Builder {
        private final Context mContext;
        private final EditorInfo mEditorInfo;
        private int mWidth;
        private int mHeight;
        private KeyboardConfig mKeyboardConfig;
        private KeyboardBuilderDelegate mKeyboardBuilderDelegate;
        private boolean mNumberRowEnabled;
        private boolean mSymbolHintEnabled;
        private int mSupport;
        private Subtype mSubtype;
        private float mRowsWeight;

        public Builder(Context context, EditorInfo editorInfo) {
            mContext = context;
            mEditorInfo = editorInfo;
        }

        public Builder setKeyboardGeometry(int width, int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        public Builder setKeyboardConfig(KeyboardConfig config) {
            mKeyboardConfig = config;
            return this;
        }

        public Builder setNumberRowEnable(boolean enable) {
            mNumberRowEnabled = enable;
            return this;
        }

        public Builder setSymbolHintEnable(boolean enable) {
            mSymbolHintEnabled = enable;
            return this;
        }

        public Builder setKeyboardBuilderDelegate(KeyboardBuilderDelegate delegate) {
            mKeyboardBuilderDelegate = delegate;
            return this;
        }

        public Builder setSupport(int support) {
            mSupport = support;
            return this;
        }

        public Builder setSubtype(Subtype subtype) {
            mSubtype = subtype;
            return this;
        }

        public Builder setKeyboardRowsWeight(float weight) {
            mRowsWeight = weight;
            return this;
        }

        public KeyboardLayoutSet build() {
            if (mKeyboardConfig == null) {
                mKeyboardConfig = new KeyboardConfig();
            }
            if (mKeyboardBuilderDelegate != null) {
                mKeyboardConfig.setKeyboardBuilderDelegate(mKeyboardBuilderDelegate);
            }
            return new KeyboardLayoutSet(this);
        }
    }
}
