/*
 * EditText that keeps a caret but suppresses selection: long-click, selectable text and the
 * selection action mode are disabled, any selected range collapses to a caret at its end, and
 * after each touch ends the selection and insertion handles are hidden. The offset under the last
 * touch-down is kept for getSentencePos, and an optional listener hears each collapsed caret
 * position.
 */
package com.baidu.input.meeting.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NoteEditText extends EditText {
    private int sentencePos;
    private MySelectionChangedListener selectionChangedListener;


    public NoteEditText(Context context) {
        this(context, null);
    }

    public NoteEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoteEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLongClickable(false);
        setTextIsSelectable(false);
        // Returning false from onCreateActionMode aborts the text selection action mode, so no
        // selection toolbar opens.
        setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                sentencePos = getOffsetForPosition(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Posted with a 50 ms delay, the hiding runs after super.onTouchEvent below has
                // processed this up or cancel event.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideSelectionControllers();
                    }
                }, 50);
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public int getSentencePos() {
        return sentencePos;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // -1 means there is no selection, so there is nothing to collapse or report.
        if (selStart == -1 || selEnd == -1) {
            return;
        }
        // Collapses a range to a caret at its end, so 3..7 becomes 7..7, and the listener receives
        // that caret position as both ends.
        setSelection(selEnd, selEnd);
        if (selectionChangedListener != null) {
            selectionChangedListener.onSelectionChanged(selEnd, selEnd);
        }
    }

    public void setOnSelectionChangedListener(MySelectionChangedListener selectionChangedListener) {
        this.selectionChangedListener = selectionChangedListener;
    }

    public abstract static class MySelectionChangedListener {
        public boolean enabled = false;

        public abstract void onSelectionChanged(int selStart, int selEnd);
    }

    // 通过反射隐藏选择与插入光标的控制柄
    private void hideSelectionControllers() {
        // Reaches TextView's private mEditor field, calls the Editor's getSelectionController and
        // getInsertionController, then hide() on each. Any exception, such as a missing member or
        // a null controller, is caught and leaves the handles as they are.
        try {
            Field field = TextView.class.getDeclaredField("mEditor");
            field.setAccessible(true);
            Object editor = field.get(this);
            Class<?> editorClass = Class.forName("android.widget.Editor");
            Method method1 = editorClass.getDeclaredMethod("getSelectionController");
            method1.setAccessible(true);
            Object selectionController = method1.invoke(editor);
            selectionController.getClass().getDeclaredMethod("hide").invoke(selectionController);

            Method method2 = editorClass.getDeclaredMethod("getInsertionController");
            method2.setAccessible(true);
            Object insertionController = method2.invoke(editor);
            insertionController.getClass().getDeclaredMethod("hide").invoke(insertionController);
        } catch (Exception e) {
        }
    }
}
