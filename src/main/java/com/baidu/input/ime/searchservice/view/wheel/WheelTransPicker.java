package com.baidu.input.ime.searchservice.view.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.baidu.input.R;
import com.baidu.input.ime.searchservice.bean.WheelLangSelectedBean;
import com.baidu.input.ime.searchservice.bean.WheelTransBean;
import com.baidu.input.ime.searchservice.model.TransCardManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Two wheels side by side: the language to translate from (with "auto" at position 3) and the one
 * to translate into.
 */
public class WheelTransPicker extends LinearLayout {
    private final NumberPicker fromWheel;
    private final NumberPicker toWheel;
    private TransCardManager manager;
    private List<WheelTransBean> fromLanguages;
    private List<WheelTransBean> toLanguages;

    public WheelTransPicker(Context context) {
        this(context, null);
    }

    public WheelTransPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        fromWheel = new NumberPicker(context);
        toWheel = new NumberPicker(context);
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        addView(fromWheel, params);
        addView(toWheel, new LayoutParams(params));
    }

    public void setPickerManager(TransCardManager manager) {
        this.manager = manager;
    }

    /**
     * Fills the wheels and turns them to the stored selection, auto to Chinese where none is stored.
     */
    public void setInitData() {
        List<String> codes = Arrays.asList(getResources().getStringArray(R.array.WheelLngShorthand));
        List<String> fromCodes = new ArrayList<>(codes);
        fromCodes.add(Math.min(3, fromCodes.size()), "auto");
        toLanguages = toBeans(codes);
        fromLanguages = toBeans(fromCodes);
        fill(fromWheel, fromLanguages);
        fill(toWheel, toLanguages);

        WheelLangSelectedBean selected = manager.loadLangSelection();
        if (selected == null) {
            selected = manager.createLangSelection("auto", "zh");
        }
        fromWheel.setValue(Math.min(manager.getFromPos(selected.getFrom()), fromLanguages.size() - 1));
        toWheel.setValue(Math.min(manager.getToPos(selected.getTo()), toLanguages.size() - 1));
    }

    public WheelLangSelectedBean getCurrentSelected() {
        int fromPos = fromWheel.getValue();
        int toPos = toWheel.getValue();
        return manager.buildLangSelection(fromLanguages.get(fromPos), toLanguages.get(toPos), fromPos, toPos);
    }

    private List<WheelTransBean> toBeans(List<String> codes) {
        List<WheelTransBean> beans = new ArrayList<>(codes.size());
        for (String code : codes) {
            String name = manager.getZhLangName(code);
            beans.add(new WheelTransBean(code, name != null ? name : code));
        }
        return beans;
    }

    private static void fill(NumberPicker wheel, List<WheelTransBean> languages) {
        String[] names = new String[languages.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = languages.get(i).getLngName();
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, names.length - 1));
        wheel.setDisplayedValues(names.length > 0 ? names : null);
        wheel.setWrapSelectorWheel(false);
    }
}
