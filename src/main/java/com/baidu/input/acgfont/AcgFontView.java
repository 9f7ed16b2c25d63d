package com.baidu.input.acgfont;

import android.content.Context;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The font list: the system font, the built-in acg font and the downloaded fonts.
 */
public class AcgFontView extends ListView {
    private AcgFontAdapter adapter;

    public AcgFontView(Context context) {
        super(context);
        adapter = new AcgFontAdapter(context);
        adapter.refreshFontList(new ArrayList<AcgFontInfo>(), false);
        setAdapter(adapter);
    }

    public void release() {
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }
}
