/*
 * Editor view whose hint text follows the active search type, taken from the search_type_hints
 * string array, which is loaded once into a static field through the app context.
 */
package com.baidu.input.ime.searchservice.editor;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.input.R;
import com.baidu.input.fakeview.FakeEditorView;
import com.baidu.input.inputconnection.IInputOption;
import com.baidu.input.pub.Global;

public class SearchEditor extends FakeEditorView implements IInputOption {

    protected static CharSequence[] hints = Global.getAppContext().getResources().getStringArray(R.array.search_type_hints);

    public SearchEditor(Context context, AttributeSet attrs) {
        super(context,attrs);
        initHint();
    }

    public SearchEditor(Context context) {
        super(context);
        initHint();
    }

    private void initHint(){
        setHint(hints[0]);
    }

    /**
     * Types are 1-based: type 3 shows hints[2]; a type below 1 or beyond the array's length falls
     * back to hints[0].
     */
    public void setHintByType(int type){
        int index = type-1;
        if (index < 0 || index > hints.length -1){
            index = 0;
        }
        setHint(hints[index]);
    }

}
