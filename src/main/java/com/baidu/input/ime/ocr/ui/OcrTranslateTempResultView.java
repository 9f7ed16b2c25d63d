/*
 * Shows a translated text result in an editable field and lets the user pick a language from a
 * full-screen dialog. The language names come from one string-array resource, which backs both the
 * header label and a RecyclerView adapter. That adapter is built once and reused by every dialog
 * instance. A row tap goes from the adapter's own listener to the outer listener set through
 * setOnLanguageItemClick, and then the dialog closes. setlangIndex keeps the label text and the
 * adapter's checked row in step, while reset hides the view and setResult shows it again.
 */
package com.baidu.input.ime.ocr.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.ActionLogger;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;

public class OcrTranslateTempResultView extends LinearLayout implements View.OnClickListener {

    private EditText resultEditText;
    private TextView languageTextView;
    /**
     * Index into languages of the current choice; it stays 0 until setlangIndex accepts an
     * in-range value.
     */
    private int langIndex;
    /**
     * Replaced on each showLanguageDialog call and null until the first one.
     */
    private Dialog languageDialog;
    /**
     * Built once in init and attached to each new dialog's list, so the checked row survives from
     * one dialog to the next.
     */
    private LangageListAdapter languageAdapter;
    /**
     * Outer listener, which may be null; in that case a row tap only closes the dialog.
     */
    private OnLanguageItemClick onLanguageItemClickListener;
    private String[] languages;

    public OcrTranslateTempResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.ocr_translate_temp_result_bg));

        // Inflating with this view as root attaches the layout's children directly, so the
        // findViewById calls below must come after it.
        LayoutInflater.from(getContext()).inflate(R.layout.view_ocr_translate_temp_result, this);
        resultEditText = (EditText) findViewById(R.id.ocr_disable_translate_temp_result);
        // Loaded before the adapter is built, because the adapter keeps this array reference and
        // reads it for row counts and labels.
        languages = getResources().getStringArray(R.array.ocr_support_lang);
        languageTextView = (TextView) findViewById(R.id.language_list);
        languageTextView.setOnClickListener(this);
        languageAdapter = new LangageListAdapter(languages);
        // The outer listener field is read at tap time rather than captured here, so
        // setOnLanguageItemClick works whether it is called before or after init. The dialog
        // closes even when canSelect is false or no outer listener is set.
        languageAdapter.setOnLanguageItemClick2(new OnLanguageItemClick() {
            @Override
            public void onLanguageItemSelected(int index, String langStr, boolean canSelect) {
                if (onLanguageItemClickListener != null) {
                    onLanguageItemClickListener.onLanguageItemSelected(index, langStr, canSelect);
                }
                dismissLanguageDialog();
            }
        });
    }

    public void setlangIndex(int index) {
        // Indices out of range are ignored and leave the label and checked row unchanged; for
        // example, with 5 languages, index 5 or -1 does nothing.
        if (index >= 0 && index < languages.length) {
            langIndex = index;
            languageTextView.setText(languages[langIndex]);
            // The adapter calls notifyDataSetChanged, so a list that is already showing moves its
            // checked radio to the new row.
            languageAdapter.setSelectedIndex(langIndex);
        }
    }

    public void reset() {
        resultEditText.setText("");
        // Visibility is changed only when the view is not already GONE.
        if (getVisibility() != GONE) {
            setVisibility(GONE);
        }
    }

    /**
     * 显示笔译翻译后的结果
     */
    public void setResult(String temp) {
        resultEditText.setText(temp);
        setVisibility(VISIBLE);
    }

    /**
     * Returns the field's current text, including any edits the user made after setResult.
     */
    public String getResult() {
        return resultEditText.getText().toString();
    }

    @Override
    public void onClick(View view) {
        // Both the header label and the dialog's shadow area route here; the shadow view gets this
        // listener only inside showLanguageDialog.
        switch (view.getId()) {
            case R.id.language_list:
                showLanguageDialog();
                // The open action is logged after the dialog is shown.
                ActionLogger.getInstance().logAction(694);
                break;
            case R.id.shadow_view:
                dismissLanguageDialog();
                break;
        }
    }

    private void showLanguageDialog() {
        // Any previous dialog is closed first, because the field is overwritten below and the old
        // instance would otherwise stay open with no reference to it.
        dismissLanguageDialog();

        // The full-screen translucent theme lets the shadow view cover the screen, so a tap
        // outside the list closes the dialog.
        languageDialog = new Dialog(getContext(), android.R.style
                .Theme_Translucent_NoTitleBar_Fullscreen);
        languageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        languageDialog.setContentView(R.layout.dialog_ocr_support_lang);
        languageDialog.findViewById(R.id.shadow_view).setOnClickListener(this);
        languageDialog.show();

        final RecyclerView langListView = (RecyclerView) languageDialog.findViewById(R.id.language_list);
        // Each dialog inflates a new RecyclerView, so the divider decoration is added fresh every
        // time.
        langListView.addItemDecoration(new LanguageListItemDivider(getContext(),
                new ColorDrawable(getResources().getColor(R.color.language_list_divider))));
        langListView.setAdapter(languageAdapter);
        languageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Detaching the shared adapter on dismiss unregisters the discarded RecyclerView
                // from it, so later notifyDataSetChanged calls reach only the list currently
                // shown.
                langListView.setAdapter(null);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // An open dialog is closed when this view leaves the window, so the dialog does not
        // outlive it.
        dismissLanguageDialog();
        super.onDetachedFromWindow();
    }

    /**
     * Does nothing when no dialog exists yet or when it is already closed.
     */
    private void dismissLanguageDialog() {
        if (languageDialog != null && languageDialog.isShowing()) {
            languageDialog.dismiss();
        }
    }

    public void setOnLanguageItemClick(OnLanguageItemClick onLanguageItemClickListener) {
        this.onLanguageItemClickListener = onLanguageItemClickListener;
    }

    public interface OnLanguageItemClick {
        /**
         * canSelect carries the adapter's enable flag as it was at tap time.
         */
        void onLanguageItemSelected(int index, String langStr, boolean canSelect);
    }

    /**
     * Draws a 1-pixel line under each visible row, inset by sideMargin from the list's padding on
     * both sides.
     */
    static class LanguageListItemDivider extends RecyclerView.ItemDecoration {

        private Drawable divider;
        private int sideMargin;

        public LanguageListItemDivider(Context context, Drawable divider) {
            this.divider = divider;
            this.sideMargin = context.getResources().getDimensionPixelSize(R.dimen
                    .language_list_divider_side_margin);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            final int left = parent.getPaddingLeft() + sideMargin;
            final int right = parent.getWidth() - parent.getPaddingRight() - sideMargin;
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView
                        .LayoutParams) child.getLayoutParams();
                // The divider sits just below the child's bottom margin; for example, a child with
                // bottom 120 and bottomMargin 0 gets a line from y 120 to 121.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + 1;
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    static class LangageListItem extends RecyclerView.ViewHolder {

        public ImeTextView languageName;
        public RadioButton languageRadio;

        public LangageListItem(View itemView) {
            super(itemView);
            languageName = (ImeTextView) itemView.findViewById(R.id.language_name);
            languageRadio = (RadioButton) itemView.findViewById(R.id.language_radio);
        }

        /**
         * The name's selected state mirrors the radio button, so its styling can follow the check.
         */
        public void setItemChecked(boolean checked) {
            languageRadio.setChecked(checked);
            languageName.setSelected(checked);
        }

        public void setEnable(boolean canSelect) {
            languageRadio.setEnabled(canSelect);
            languageName.setEnabled(canSelect);
        }
    }

    static class LangageListAdapter extends RecyclerView.Adapter<LangageListItem> {

        private String[] languages;
        /**
         * Applied to every row on bind and passed to the listener with each tap.
         */
        private boolean canSelect = true;
        private OnLanguageItemClick onItemClickListener;
        /**
         * Starts at 0, so the first language is checked until setSelectedIndex is called.
         */
        private int selectedIndex;

        public LangageListAdapter(String[] languages) {
            this.languages = languages;
        }

        @Override
        public LangageListItem onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LangageListItem(LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .langage_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(LangageListItem holder, final int position) {
            holder.languageName.setText(languages[position]);
            if (position == selectedIndex) {
                holder.setItemChecked(true);
            } else {
                holder.setItemChecked(false);
            }
            holder.setEnable(canSelect);
            // position is captured at bind time; notifyDataSetChanged rebinds every row, so the
            // captured value is refreshed after each change.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onLanguageItemSelected(position, languages[position],
                                canSelect);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null array yields an empty list instead of an exception.
            return languages == null ? 0 : languages.length;
        }

        public void setOnLanguageItemClick2(OnLanguageItemClick itemClick) {
            this.onItemClickListener = itemClick;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            // All rows are rebound, since both the old checked row and the new one must change.
            notifyDataSetChanged();
        }
    }
}
