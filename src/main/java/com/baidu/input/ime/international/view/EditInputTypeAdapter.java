package com.baidu.input.ime.international.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.ime.international.bean.InputType;
import com.baidu.input.ime.international.bean.LanguageFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the input type edit list: a delete button, the type name and the drag handle. Chinese
 * types are sorted among themselves and so are the other languages.
 */
public class EditInputTypeAdapter extends BaseAdapter {

    public interface ItemClickListener {
        void onItemClick(InputType inputType);
    }

    /**
     * Told while a delete button is held, so the layout can block other touches meanwhile.
     */
    public interface OnInterceptTouchEvent {
        void onInterceptStart();

        void onInterceptStop();
    }

    private ArrayList<InputType> inputTypes;
    private final List<InputType> deletedInputTypes = new ArrayList<>();
    private ItemClickListener itemClickListener;
    private OnInterceptTouchEvent interceptTouchEvent;

    public EditInputTypeAdapter(ArrayList<InputType> inputTypes) {
        this.inputTypes = inputTypes;
    }

    public void setData(ArrayList<InputType> inputTypes) {
        this.inputTypes = inputTypes;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnInterceptTouchEvent(OnInterceptTouchEvent interceptTouchEvent) {
        this.interceptTouchEvent = interceptTouchEvent;
    }

    public ArrayList<InputType> getEditedInputTypeList() {
        return inputTypes;
    }

    public void removeInputType(InputType inputType) {
        if (inputTypes.remove(inputType)) {
            deletedInputTypes.add(inputType);
        }
    }

    /**
     * Puts a deleted type back at the end of the list.
     */
    public void restoreInputType(InputType inputType) {
        if (deletedInputTypes.remove(inputType)) {
            inputTypes.add(inputType);
        }
    }

    public List<InputType> getDeletedInputTypes() {
        return deletedInputTypes;
    }

    public boolean canMove(int fromPosition, int toPosition) {
        return LanguageFactory.isChinese(getItem(fromPosition).getLanguage())
                == LanguageFactory.isChinese(getItem(toPosition).getLanguage());
    }

    public void moveItem(int fromPosition, int toPosition) {
        inputTypes.add(toPosition, inputTypes.remove(fromPosition));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return inputTypes == null ? 0 : inputTypes.size();
    }

    @Override
    public InputType getItem(int position) {
        return inputTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            TextView deleteButton = new TextView(parent.getContext());
            deleteButton.setText("\u2212");
            // a finger's room around the sign
            int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
            deleteButton.setPadding(pad, pad, pad, pad);
            row.addView(deleteButton);
            TextView name = new TextView(parent.getContext());
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            ImageView handle = new ImageView(parent.getContext());
            handle.setId(R.id.sort_button);
            handle.setImageResource(R.drawable.input_type_sort);
            row.addView(handle);
        }
        final InputType inputType = getItem(position);
        ((TextView) row.getChildAt(1)).setText(inputType.getName());
        View deleteButton = row.getChildAt(0);
        deleteButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (interceptTouchEvent != null) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        interceptTouchEvent.onInterceptStart();
                    } else if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        interceptTouchEvent.onInterceptStop();
                    }
                }
                return false;
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(inputType);
                }
            }
        });
        return row;
    }
}
