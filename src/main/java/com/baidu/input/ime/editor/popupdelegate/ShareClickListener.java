/*
 * Handles share-view clicks. Type 7 saves images through the delegate's saveShareImages and shows
 * a success or failure toast. Any other type is passed to Sharer with that type set, and type 6
 * also hides the keyboard while it is shown. Cancel dismisses the delegate's popup. Both
 * keymapView and delegate must be set before any callback arrives.
 */
package com.baidu.input.ime.editor.popupdelegate;

import com.baidu.input.R;
import com.baidu.input.common.share.ShareParam;
import com.baidu.input.common.share.Sharer;
import com.baidu.input.ime.CommonPopupShareView;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.KeyboardToastCompat;

class ShareClickListener implements CommonPopupShareView.ClickShareViewListener {
    KeymapPopupView keymapView;
    CommonShareDelegate delegate;

    @Override
    public void onShareClick(int shareType, ShareParam sp) {
        // 7: 保存到本地
        if (shareType == 7) {
            String toast;
            if (delegate.saveShareImages(sp)) {
                toast = Global.imeService.getResources().getString(R.string.search_image_save_ok);
            } else {
                toast = Global.imeService.getResources().getString(R.string.search_image_save_fail);
            }
            KeyboardToastCompat.show(toast, false);
        } else {
            sp.setShareType(shareType);
            Sharer.getInstance(keymapView.getContext()).share(sp);
            // Only type 6 hides the keyboard after sharing.
            if (shareType == 6) {
                if (Global.imeService != null && Global.imeService.isInputViewShown()) {
                    Global.imeService.hideSoft(true);
                }
            }
        }
    }

    @Override
    public void onCancel() {
        delegate.popupView.dismiss();
    }
}
