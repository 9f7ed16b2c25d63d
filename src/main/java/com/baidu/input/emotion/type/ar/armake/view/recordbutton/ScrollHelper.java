package com.baidu.input.emotion.type.ar.armake.view.recordbutton;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Brings a tapped item of the record button carousel to its middle.
 */
final class ScrollHelper {

    private ScrollHelper() {
    }

    static void scrollToView(RecyclerView recyclerView, View itemView) {
        int position = recyclerView.getChildAdapterPosition(itemView);
        if (position != RecyclerView.NO_POSITION) {
            recyclerView.smoothScrollToPosition(position);
        }
    }
}
