/*
 * Adapts a list of VoicePrintBean entries to a RecyclerView with one row per entry; each row shows
 * an optional speaker label with a colored icon and the entry text in an editable field. Rows ask
 * the owning ResultView for its state. While recording, touches on the text are blocked with a
 * tip. Otherwise a touch reports its screen point, and a release opens the play controls. When a
 * row attaches to the window, highlight spans from ResultView's highlight map are applied to it
 * again. addItem and removeItem notify the adapter, but clear and addAll do not, so a refresh must
 * follow them.
 */
package com.baidu.input.meeting.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.meeting.bean.Sentence;
import com.baidu.input.meeting.bean.VoicePrintBean;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ResultViewAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list, indexed by adapter position. getVoicePrints returns this same list, so changes
     * made through it appear only after a notify.
     */
    private final ArrayList<VoicePrintBean> voicePrints = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    private ResultView resultView;
    /**
     * Holder bound most recently; it is overwritten on every bind.
     */
    private NormalViewHolder currentHolder;

    private OnContentPointListener contentPointListener;

    public ResultViewAdapter(Context context, ResultView resultView) {
        this.resultView = resultView;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setOnContentPointListener(OnContentPointListener listener) {
        this.contentPointListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the item root's layout params are not resolved against the
        // RecyclerView.
        return new NormalViewHolder(mLayoutInflater.inflate(R.layout.meeting_result_item_view, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        currentHolder = (NormalViewHolder) holder;
        bindItem((NormalViewHolder) holder, position);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // Outside the recording state, this re-applies the row's highlight from the highlight map,
        // or strips its highlight spans when the map is empty.
        if ((holder instanceof NormalViewHolder) &&
                resultView.getCurrentState() != resultView.getRecordState()) {

            NormalViewHolder vh = (NormalViewHolder) holder;
            // The cast assumes the field's editable is a SpannableStringBuilder, which EditText's
            // default Editable.Factory creates.
            SpannableStringBuilder builder = (SpannableStringBuilder) vh.contentView.getText();

            if (!resultView.getHlSentenceMap().isEmpty()) {
                int position = holder.getAdapterPosition();
                applyHighlight(position, voicePrints.get(position), builder);
            } else {
                removeHighlight(builder);
            }
        }
    }

    /**
     * Positions at or past the end return null instead of throwing.
     */
    public VoicePrintBean getVoicePrint(int position) {
        if (position >= voicePrints.size()) {
            return null;
        }

        return voicePrints.get(position);
    }

    public ArrayList<VoicePrintBean> getVoicePrints() {
        return voicePrints;
    }

    public class NormalViewHolder extends RecyclerView.ViewHolder {
        public View progressLayout;
        public NodeProgressBar nodeProgressBar;

        public ImeTextView categoryView;
        public EditText contentView;
        View splitLine;
        View iconView;

        public NormalViewHolder(View view) {
            super(view);

            progressLayout = itemView.findViewById(R.id.progress_layout);
            nodeProgressBar = (NodeProgressBar) progressLayout.findViewById(R.id.node_progress);
            categoryView = (ImeTextView) itemView.findViewById(R.id.meeting_submit_category);
            contentView = (EditText) itemView.findViewById(R.id.meeting_submit_content);
            splitLine = itemView.findViewById(R.id.meeting_split_line);
            iconView = itemView.findViewById(R.id.v_icon);

            contentView.setFocusable(true);
            contentView.setFocusableInTouchMode(true);
            // Returning true consumes the touch, so the EditText gets no focus and no cursor
            // change; returning false lets it handle the touch as usual.
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    //录音中
                    if (resultView.getCurrentState() == resultView.getRecordState()) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            ToastUtil.showTextRes(Global.getAppContext(),
                                    R.string.record_no_click_tip, Toast.LENGTH_SHORT);
                        }
                        // While recording, every touch is swallowed, and the tip shows once per
                        // gesture, on ACTION_UP.
                        return true;
                    }
                    if (resultView.isEmptyAdapterData()
                            || TextUtils.isEmpty(contentView.getText().toString())) {
                        // Touches are also swallowed when the adapter data or this row's text is
                        // empty.
                        return true;
                    }

                    if (contentPointListener != null) {
                        // Raw screen coordinates are reported on every event of the gesture, not
                        // only on release.
                        contentPointListener.onTouchPoint((int) event.getRawX(), (int) event.getRawY());
                    }

                    // On release this posts event 3 to the ResultView, lets the current state
                    // handle the row click and shows the play controls.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        resultView.postEvent(3);
                        resultView.getCurrentState().onItemClick(itemView);
                        resultView.showPlayControl();
                    }
                    return false;
                }
            });

            // A label tap opens the rename dialog for this row's entry only outside the recording
            // state, with data present and in voice-print mode. The position check skips holders
            // that report -1.
            categoryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (resultView.getCurrentState() != resultView.getRecordState()) {
                        if (!resultView.isEmptyAdapterData() && resultView.isVoicePrintMode()) {
                            final int position = getAdapterPosition();
                            if (position >= 0) {
                                resultView.showEditNameDialog(voicePrints.get(position));
                            }
                        }
                    }
                }
            });

            NoteEditText contentEt = (NoteEditText) contentView;
            // Confines the cursor to the focused sentence. start is that sentence's offset in the
            // text, end adds its length, and end never drops below start; a missing or empty
            // sentence gives end 0, which is then raised to start.
            contentEt.setOnSelectionChangedListener(new NoteEditText.MySelectionChangedListener() {
                @Override
                public void onSelectionChanged(int selStart, int selEnd) {
                    // keep the selection within the focused sentence
                    int start = resultView.getEditPresenter().getSentenceIndex();

                    int end = 0;
                    if (resultView.getEditPresenter().getFocusSentence() == null
                            || TextUtils.isEmpty(
                            resultView.getEditPresenter().getFocusSentence().getContent())) {
                        end = 0;
                    } else {
                        end = start + resultView.getEditPresenter().getFocusSentence().getContent().length();
                    }

                    if (end < start) {
                        end = start;
                    }

                    int length = contentView.getText().length();

                    // With start 10 and a 5-character sentence (end 15), a selection 11–13
                    // collapses to a caret at 13. A selection starting at 3 moves to 10, and 12–20
                    // moves to 15.
                    if (selStart >= start && selEnd <= end) {
                        contentView.setSelection(selEnd, selEnd);
                    } else if (selStart < start) {
                        // Clamped to the text length so setSelection never gets an index past the
                        // end.
                        if (start > length) {
                            start = length;
                        }
                        contentView.setSelection(start, start);
                    } else if (selEnd > end) {
                        if (end > length) {
                            end = length;
                        }
                        contentView.setSelection(end, end);
                    }
                }
            });
        }

        public void showProgress() {
            progressLayout.setVisibility(View.VISIBLE);
        }

        public void dismissProgress() {
            progressLayout.setVisibility(View.GONE);
        }

        public void setProgress(int progress) {
            nodeProgressBar.setProgressByNode(progress);
        }
    }


    /**
     * Fills a row from the entry at position. A null entry returns early and leaves the recycled
     * row's old content in place.
     */
    private void bindItem(final NormalViewHolder holder, int position) {
        VoicePrintBean voicePrint = voicePrints.get(position);
        if (voicePrint == null) {
            return;
        }

        holder.itemView.setTag(Integer.valueOf(position));
        String name = voicePrint.getName();

        // The label and icon show only for a named entry, and only in voice-print mode or when
        // there is more than one entry; otherwise the row shows bare text.
        if (!TextUtils.isEmpty(name) && (resultView.isVoicePrintMode() || voicePrints.size() > 1)) {
            holder.categoryView.setVisibility(View.VISIBLE);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.categoryView.setText(name + ":");
            holder.iconView.setBackgroundColor(voicePrint.getColor());
        } else {
            holder.categoryView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.GONE);
        }

        EditText contentEt = holder.contentView;
        // Empties the field's own editable, refills it, then sets it back as the text.
        SpannableStringBuilder builder = resetEditText(contentEt);
        if (voicePrint.getContent() != null) {
            builder.append(voicePrint.getContent());
        }

        contentEt.setText(builder);

        // The last row hides its divider and shows the progress bar only while recording in
        // voice-print mode. Every other row hides progress, which also resets recycled holders.
        if (position == voicePrints.size() - 1) {
            holder.splitLine.setVisibility(View.INVISIBLE);
            if (resultView.getCurrentState() == resultView.getRecordState() &&
                    resultView.isVoicePrintMode()) {
                holder.showProgress();
            } else {
                holder.dismissProgress();
            }
        } else {
            holder.splitLine.setVisibility(View.VISIBLE);
            holder.dismissProgress();
        }

        if (resultView.getCurrentState() == resultView.getEditState()) {
            holder.contentView.setCursorVisible(true);
        } else {
            holder.contentView.setCursorVisible(false);
        }
    }

    /**
     * Highlights the sentences listed for this row in the highlight map. start is the summed
     * length of the row's sentences before the first listed one, and end adds the listed
     * sentences' lengths. E.g. row sentences of lengths 4, 6 and 5, with the list holding the
     * second and third, give start 4 and end 4+11 = 15. If the first listed id is not in the row,
     * start becomes the whole row length.
     */
    private void applyHighlight(int position, VoicePrintBean vp, SpannableStringBuilder builder) {
        int start = 0, end = 0;
        List<Sentence> list = resultView.getHlSentenceMap().get(position);
        if (list != null && !list.isEmpty()) {
            Sentence st = list.get(0);
            if (st != null) {
                for (int j = 0; j < vp.getSentences().size(); j++) {
                    Sentence s = vp.getSentences().get(j);
                    if (s != null) {
                        if (TextUtils.equals(s.getId(), st.getId())) {
                            break;
                        } else {
                            start += s.getContent().length();
                        }
                    }
                }
            }

            for (Sentence s : list) {
                if (s != null && s.getContent() != null) {
                    end += s.getContent().length();
                }
            }

            end += start;

            //长度保护
            if (end > builder.length()) {
                end = builder.length();
            }

            // The same ResultView span object is used for every row; setting it again on the same
            // builder moves it instead of adding a second one.
            builder.setSpan(resultView.getForeSpan(), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            // When this row has no listed sentences, its highlight is cleared.
            removeHighlight(builder);
        }
    }

    /**
     * Removes every span of the same class as ResultView's highlight span, not only that one
     * instance.
     */
    private void removeHighlight(SpannableStringBuilder builder) {
        for (Object span : builder.getSpans(0, builder.length(),
                resultView.getForeSpan().getClass())) {
            builder.removeSpan(span);
        }
    }

    private SpannableStringBuilder resetEditText(EditText editText) {
        SpannableStringBuilder builder = (SpannableStringBuilder) editText.getText();
        builder.clear();
        return builder;
    }


    @Override
    public int getItemCount() {
        return voicePrints.size();
    }

    /**
     * Empties the list without notifying the RecyclerView.
     */
    public void clear() {
        voicePrints.clear();
    }

    public void addItem(VoicePrintBean voicePrintBean) {
        voicePrints.add(voicePrintBean);
        notifyDataSetChanged();
    }

    /**
     * Positions at or past the end are ignored. The whole list is refreshed, not only the removed
     * row.
     */
    public void removeItem(int position) {
        if (position < voicePrints.size()) {
            voicePrints.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends without notifying.
     */
    public void addAll(Collection<VoicePrintBean> collection) {
        voicePrints.addAll(collection);
    }
}
