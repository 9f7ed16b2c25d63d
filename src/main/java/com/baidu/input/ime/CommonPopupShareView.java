package com.baidu.input.ime;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.input.R;
import com.baidu.input.common.share.ShareParam;
import com.baidu.input.emojis.view.CommonShareView;

/**
 * The share panel shown in a popup over the keyboard. The options are those of CommonShareView,
 * but a click only reports the share type with the param to the listener, which does the sharing
 * itself; a click on the panel outside the options cancels.
 */
public class CommonPopupShareView extends CommonShareView {

    public CommonPopupShareView(View anchor, int[] shareTypes, final ShareParam param,
                                final ClickShareViewListener listener) {
        super(anchor.getContext(), shareTypes, param, null, null);
        ViewGroup shareList = (ViewGroup) findViewById(R.id.share_list);
        if (shareList != null) {
            for (int i = 0; i < shareList.getChildCount(); i++) {
                // The option's id is its share type.
                shareList.getChildAt(i).setOnClickListener(v -> listener.onShareClick(v.getId(), param));
            }
        }
        setOnClickListener(v -> listener.onCancel());
    }

    public interface ClickShareViewListener {
        void onShareClick(int type, ShareParam param);

        void onCancel();
    }
}
