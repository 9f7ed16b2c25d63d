package com.baidu.input.ime.voicerecognize;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.baidu.input.ime.voicerecognize.translate.TranslateManager;
import com.baidu.input.ime.voicerecognize.translate.VoiceModeParam;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音识别语言选择列表；列表外的点击交给自身的点击监听
 */
public class LanguageChangedView extends FrameLayout {

    public interface OnLanguageItemClick {
        /**
         * @param needSave the chosen language differs from the current one
         */
        void onLanguageItemClick(int position, String language, boolean needSave);
    }

    private final ListView listView;
    private OnLanguageItemClick onItemClick;

    public LanguageChangedView(Context context) {
        super(context);
        final List<String> names = new ArrayList<>();
        for (VoiceModeParam param : TranslateManager.getInstance().getVoiceModeParams()) {
            names.add(param.getFullName());
        }
        listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, names));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setItemChecked(TranslateManager.getInstance().getLanguageIndex(), true);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (onItemClick != null) {
                onItemClick.onLanguageItemClick(position, names.get(position),
                        position != TranslateManager.getInstance().getLanguageIndex());
            }
        });
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
    }

    public void setOnItemClick(OnLanguageItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public void smoothScrollToPosition(int position) {
        listView.smoothScrollToPosition(position);
    }
}
