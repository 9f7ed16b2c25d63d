/*
 * Toolbar row inflated from meeting_note_edit_control, holding a select-all check box and a delete
 * label that also shows the selected count. Clicks on either are routed through onClick to the
 * listeners the owner sets; setBtnChecked changes the box without notifying, while setAllSelected
 * checks it and notifies.
 */
package com.baidu.input.meeting.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.R;

public class NoteEditView extends RelativeLayout implements View.OnClickListener {

    private OnDelClickListener delClickListener;
    private OnAllSelectedListener allSelectedListener;

    private TextView deleteButton;
    private CheckBox allSelectedCheckBox;

    public NoteEditView(Context context) {
        this(context, null);
    }

    public NoteEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.meeting_note_edit_control, this, true);
        allSelectedCheckBox = (CheckBox) findViewById(R.id.meeting_note_list_allselected);
        deleteButton = (TextView) findViewById(R.id.meeting_toolbar_delete);

        this.allSelectedCheckBox.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
    }

    public void setOnDelClickListener(OnDelClickListener delClickListener) {
        this.delClickListener = delClickListener;
    }

    public void setOnAllSelectedListener(OnAllSelectedListener allSelectedListener) {
        this.allSelectedListener = allSelectedListener;
    }

    @Override
    public void onClick(View v) {
        // The all-selected listener is called without a null check, so it has to be set before the
        // box can be clicked; the delete listener is optional.
        if (v.getId() == R.id.meeting_note_list_allselected) {
            //全选,,选中多个删除
            allSelectedCheckBox.setChecked(allSelectedCheckBox.isChecked());
            allSelectedListener.onAllSelected(allSelectedCheckBox.isChecked(), true);
        } else if (v.getId() == R.id.meeting_toolbar_delete) {
            if (delClickListener != null) {
                delClickListener.onDelClick();
            }
        }
    }

    /**
     * Checks the box and notifies with isFromClickEvent true, the same arguments a click on a
     * checked box sends.
     */
    public void setAllSelected() {
        allSelectedCheckBox.setChecked(true);
        allSelectedListener.onAllSelected(true, true);
    }

    public void setBtnChecked(boolean checked) {
        allSelectedCheckBox.setChecked(checked);
    }

    public boolean isBtnChecked() {
        return allSelectedCheckBox.isChecked();
    }

    //刷新title
    public void updateTitle(int selectCount) {
        // Every $ in the string resource is replaced by the count, so 3 puts 3 where $ stood; a
        // count of 0 greys the label, and any other count uses the resource color.
        deleteButton
                .setText(getContext().getString(R.string.meeting_toobar_hasselected)
                        .replace("$", String.valueOf(selectCount)));
        if (selectCount == 0) {
            deleteButton.setTextColor(Color.GRAY);
        } else {
            deleteButton.setTextColor(getResources().getColor(R.color.meeting_edit_del_textcolor));
        }
    }

    public interface OnDelClickListener {
        void onDelClick();
    }

    public interface OnAllSelectedListener {
        void onAllSelected(boolean isAllSelected, boolean isFromClickEvent);
    }
}
