package com.baidu.input.ime.front.clipboard;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.input.ime.front.utils.ClipManager;

/**
 * The base of the record actions: acting on the latest clip takes away its new-clip flag, so it is
 * no longer offered as fresh.
 */
public class DeleteFlagRecordMoreOpt implements IRecordMoreOpt, IDataMoreOpt<Record> {

    @Override
    public void performOptObject(Context context, Object object) {
        performOpt(context, (Record) object);
    }

    @Override
    public void performOpt(Context context, Record item) {
        if (item != null && TextUtils.equals(item.getSource(), ClipManager.getSmartClipContent())) {
            ClipManager.clearSmartClipTime();
        }
    }
}
