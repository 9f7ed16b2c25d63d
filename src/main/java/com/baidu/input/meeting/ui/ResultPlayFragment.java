/*
 * Follows audio playback and highlights the matching sentence of a note in the result list,
 * scrolling the list and the text so it stays visible. onPlayProgress and highlightCurrentSentence
 * act only in the play state. They take the member's sentences, convert the playback time into
 * audio-segment time, pick a sentence and resolve its item, holder and character range. The fields
 * currentPosition, pendingScroll, baseOffset, needClearSpan and highlightedSentences link
 * consecutive calls. Through them, sentences with identical time ranges grow one highlight instead
 * of replacing it.
 */
package com.baidu.input.meeting.ui;

import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

import com.baidu.input.meeting.bean.AudioInfo;
import com.baidu.input.meeting.bean.Member;
import com.baidu.input.meeting.bean.NoteInfo;
import com.baidu.input.meeting.bean.Sentence;
import com.baidu.input.meeting.bean.VoicePrintBean;
import com.baidu.input.meeting.ui.view.ResultView;
import com.baidu.input.meeting.ui.view.ResultViewAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ResultPlayFragment {

    private ResultView resultView;
    private int baseOffset;//当前高亮句在item文本中的起始偏移
    /**
     * Set when the list has just been asked to scroll to an item. The next updateHighlight then
     * skips in-text scrolling, unless there is only one item, and clears the flag.
     */
    private boolean pendingScroll = false;
    private volatile int currentPosition = 0;// 当前高亮句子所在item的位置
    private boolean needClearSpan = false;//更换高亮句子时需要清空前面一句
    /**
     * Sentences sharing the time range of the first entry, highlighted as one span. The list is
     * cleared when a sentence with another range arrives and at the end of each onPlayProgress
     * call.
     */
    private ArrayList<Sentence> highlightedSentences = new ArrayList<>();
    /**
     * Reused by scrollToVisible rather than allocating a Rect on each call.
     */
    private Rect rect = new Rect();

    public ResultPlayFragment(ResultView resultView) {
        this.resultView = resultView;
    }

    /**
     * 播放进度更新时高亮对应的句子
     *
     * @param position 播放时间
     * @param progress 播放进度
     * @param note     笔记信息
     */
    public synchronized void onPlayProgress(long position, float progress, NoteInfo note) {
        if (resultView.getCurrentState() != resultView.getPlayState()) {
            return;
        }
        List<Sentence> sentenceList = getPlaySentences(note);//获取音文件播放到的human的所有句子集合
        if (sentenceList == null || sentenceList.isEmpty()) {
            return;
        }
        long offset = toAudioPosition(position, note.getAudioInfos().size(), note);//转化成audioInfo的实际时间
        if (offset < 0) {
            return;
        }
        // Old highlights are removed before a sentence is chosen, so a tick that matches no
        // sentence leaves nothing highlighted.
        resultView.removeOldItemSpan();
        int size = sentenceList.size();
        Sentence sentence;
        Sentence next;
        long start;
        long end;
        long nextStart;
        // Offsets at or after the last sentence's start pick the last one; otherwise each sentence
        // and the gap after it are checked in order. With sentences 0-1000, 1500-2500 and
        // 3000-4000, offset 1000 picks index 0 because ends are inclusive. Offset 1200 falls in
        // the gap and picks index 1, and 3200 picks index 2. With a single sentence the loop is
        // empty, so offsets before its start highlight nothing.
        if (offset < sentenceList.get(size - 1).getStartTime()) {
            // 播放中，依次遍历
            for (int i = 0; i < size - 1; i++) {
                sentence = sentenceList.get(i);
                next = sentenceList.get(i + 1);
                start = sentence.getStartTime();
                end = sentence.getEndTime();
                // 如果播放的时间在这一句话的播放范围内
                if (offset < sentenceList.get(0).getStartTime() ||
                        (offset >= start && offset <= end)) {
                    //高亮当前句
                    highlightSentenceAt(sentenceList, i);
                    break;
                }
                nextStart = next.getStartTime();
                if (offset > end && offset < nextStart) {
                    //高亮下一句
                    highlightSentenceAt(sentenceList, i + 1);
                    break;
                }
            }
        } else { // 最后一句
            highlightSentenceAt(sentenceList, size - 1);
        }
        // Clearing here makes the next call start a fresh highlight group.
        highlightedSentences.clear();
    }

    private void highlightSentenceAt(List<Sentence> sentenceList, int position) {
        // With no list or at most one item, every sentence lives in item 0. The span is applied
        // with needClearSpan true, so resolveOffset may pull its start back to the group's base
        // offset.
        if (resultView.getAdapter().getVoicePrints() == null || resultView.getAdapter().getVoicePrints().size() <= 1) {
            ResetHL resetHL = new ResetHL(sentenceList, position, 0).resolve();
            if (resetHL.isError()) {
                return;
            }
            scrollToVisible(resetHL.getHolder().contentView, resetHL.getStart(), resetHL.getEnd());
            // Once playback has finished the text may still scroll, but no span is applied.
            if (!resultView.isPlayFinish()) {
                resultView.setHlSentenceMap(0, resetHL.getSentence());
                applySpan(resetHL.getStart(), resetHL.getEnd(), resetHL.getText(), resetHL.getSentence(), resetHL.getHolder(), true);
            }
            return;
        }

        /*
         * 找到当前这句话属于哪一个human的
         *
         * */
        int voicePrintBeanPosition = findVoicePrintIndex(position);
        // With several items, the list is first scrolled to the owning item and pendingScroll is
        // set. The span then keeps the sentence's own start.
        scrollToPosition2(voicePrintBeanPosition);
        pendingScroll = true;
        if (!resultView.isPlayFinish()) {
            ResetHL resetHL = new ResetHL(sentenceList, position, voicePrintBeanPosition).resolve();
            if (!resetHL.isError()) {
                resultView.setHlSentenceMap(voicePrintBeanPosition, resetHL.getSentence());
                applySpan(resetHL.getStart(), resetHL.getEnd(), resetHL.getText(), resetHL.getSentence(), resetHL.getHolder(), false);
            }
        }
    }

    /*
     *   高亮当前播放时间所在的句子
     **/
    public synchronized void highlightCurrentSentence(long position, float progress, NoteInfo note) {
        if (resultView.getCurrentState() != resultView.getPlayState()) {
            return;
        }
        List<Sentence> sentenceList = getPlaySentences(note);
        if (sentenceList == null || sentenceList.isEmpty()) {
            return;
        }
        long offset = toAudioPosition(position, note.getAudioInfos().size(), note);
        if (offset < 0) {
            return;
        }
        int size = sentenceList.size();
        Sentence sentence = null;
        Sentence next = null;
        for (int i = 0; i < size; i++) {
            next = sentenceList.get(i);
            if (next == null) {
                continue;
            }
            long start = next.getStartTime();
            long end = next.getEndTime();
            if (offset >= start && offset <= end) {
                sentence = next;
                // A sentence already in the current group returns at once, so repeated ticks
                // inside one sentence do not reapply its span.
                if (!highlightedSentences.isEmpty()) {
                    boolean breakFlag = false;
                    for (Sentence s : highlightedSentences) {
                        if (s.equals(sentence)) {
                            breakFlag = true;
                            break;
                        }
                    }
                    if (breakFlag) {
                        return;
                    }
                }
                // Moving to a different item goes through showHighlight, which may scroll the
                // list; staying in the same item goes through updateHighlight, which may scroll
                // inside the text. The loop continues after a match, so each later sentence whose
                // range holds the offset is handled too.
                int voicePrintbeanPosition = findVoicePrintIndex(i);
                if (currentPosition != voicePrintbeanPosition) {
                    showHighlight(sentence, voicePrintbeanPosition);
                } else {
                    updateHighlight(sentence, voicePrintbeanPosition);
                }
                resultView.setHlSentenceMap(voicePrintbeanPosition, sentence);
            } else if (sentence != null && offset > sentence.getEndTime()) {
                return;
            }
        }
    }

    private synchronized void showHighlight(Sentence s, int voicePrintbeanPosition) {
        // baseOffset starts at 0 for the new item; resolveOffset then moves it to this sentence's
        // start if the time range is new.
        baseOffset = 0;
        ensureVisible(voicePrintbeanPosition, resultView.getManager().findFirstVisibleItemPosition(), resultView.getManager().findLastVisibleItemPosition());
        ResultViewAdapter.NormalViewHolder viewHolder = resultView.getViewHolderById(voicePrintbeanPosition);

        // If the item is not laid out yet, currentPosition is left unchanged, so the next tick
        // tries showHighlight again.
        if (viewHolder == null) {
            /*没找到item*/
            return;
        }
        int offsetInVoicePrint = offsetInVoicePrint(s, voicePrintbeanPosition);
        int newOffsetInVoicePrint = offsetInVoicePrint + s.getContent().length();
        currentPosition = voicePrintbeanPosition;
        SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder) viewHolder.contentView.getText();
        if (spannableStringBuilder != null) {
            // needClearSpan false keeps the sentence's own start rather than the group's base
            // offset.
            applySpan(offsetInVoicePrint, newOffsetInVoicePrint, spannableStringBuilder, s, viewHolder, false);
        }
    }

    /**
     * Sums the content lengths of the item's sentences before the one with the same sentence id,
     * skipping null entries. With lengths 4, 6 and 3 and the third as target, the result is 10. If
     * no id matches, the item's total length is returned; a missing or empty item gives 0.
     */
    private int offsetInVoicePrint(Sentence s, int voicePrintbeanPosition) {
        VoicePrintBean voicePrintBean = resultView.getAdapter().getVoicePrint(voicePrintbeanPosition);
        int index = 0;
        if(voicePrintBean != null && !voicePrintBean.getSentences().isEmpty()){
            for (int i = 0; i < voicePrintBean.getSentences().size(); i++) {
                Sentence temp = voicePrintBean.getSentences().get(i);
                if (temp != null) {
                    if (TextUtils.equals(temp.getSentenceId(), s.getSentenceId())) {
                        break;
                    }
                    index = index + temp.getContent().length();
                }
            }
        }
        return index;
    }


    private synchronized void updateHighlight(Sentence s, int voicePrintbeanPosition) {
        ResultViewAdapter.NormalViewHolder viewHolder = resultView.getViewHolderById(voicePrintbeanPosition);
        if (viewHolder == null) {
            return;
        }
        int offsetInVoicePrint = offsetInVoicePrint(s, voicePrintbeanPosition);
        int newOffsetInVoicePrint = offsetInVoicePrint + s.getContent().length();
        // In-text scrolling happens only when no list scroll is pending or the list has a single
        // item; the pending flag is consumed either way.
        if (currentPosition == voicePrintbeanPosition && (resultView.getAdapter().getVoicePrints().size() == 1 || !pendingScroll)) {
            scrollToVisible(viewHolder.contentView, offsetInVoicePrint, newOffsetInVoicePrint);
        }
        pendingScroll = false;
        currentPosition = voicePrintbeanPosition;
        SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder) viewHolder.contentView.getText();
        if (spannableStringBuilder != null) {
            // needClearSpan true lets sentences with the same time range share the group's base
            // offset as their start.
            applySpan(offsetInVoicePrint, newOffsetInVoicePrint, spannableStringBuilder, s, viewHolder, true);
        }
    }

    // 获取需要播放的human的所有句子集合
    private List<Sentence> getPlaySentences(NoteInfo note) {
        if (resultView.getCurrentState() != resultView.getPlayState()) {
            return null;
        }
        Map<?, ?> members = note.getMembers();
        if (members == null) {
            return null;
        }
        // The member is looked up by the note's human name. A missing map, member or list yields
        // null and stops the caller.
        Member member = (Member) members.get(note.getHumanName());
        if (member == null) {
            return null;
        }
        List<Sentence> sentenceList = member.getSentences();
        if (sentenceList == null) {
            return null;
        }
        // Null or empty sentences are removed through the list's iterator. The same list object
        // obtained from getSentences is filtered in place and returned.
        Iterator<Sentence> iterator = sentenceList.iterator();
        Sentence temp;
        while (iterator.hasNext()){
            temp = iterator.next();
            if(temp == null || TextUtils.isEmpty(temp.getContent())){
                iterator.remove();
            }
        }
        return sentenceList;
    }

    private boolean applySpan(int offset, int endOffset, SpannableStringBuilder spannableStringBuilder, Sentence sentence, ResultViewAdapter.NormalViewHolder viewHolder, boolean needClearSpan) {
        boolean result = false;
        try {
            // The start is replaced by resolveOffset's base offset only when asked. resolveOffset
            // is called either way, because it maintains the highlight group and needClearSpan.
            if (needClearSpan) {
                offset = resolveOffset(sentence, offset);//offset高亮当前句首位置，endOffset位置为高亮当前句末尾
            } else {
                resolveOffset(sentence, offset);//offset高亮当前句首位置，endOffset位置为高亮当前句末尾
            }
            // The field, not the parameter, decides this; it is true only when resolveOffset has
            // just started a new group.
            if (this.needClearSpan) {//下一句开始时，需要清空上一句的高亮
                resultView.removeOldItemSpan();
            }
            spannableStringBuilder.setSpan(resultView.getForeSpan(), offset, endOffset, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            viewHolder.contentView.setText(spannableStringBuilder);
            // The method returns true only when the span was set and the text reapplied.
            result = true;
        } catch (Exception e) {

        }
        return result;
    }

    /*对每句句首和句末高亮初始位置做偏移量处理*/
    private int resolveOffset(Sentence sentence, int offset) {
        // A sentence whose start or end time differs from the group head opens a new group: old
        // highlights are to be cleared and baseOffset becomes this sentence's start. A sentence
        // with the same times joins the group if its content is new, and keeps the old base.
        // Example: A spans 1000-2000 at offset 0 with 5 characters, then B has the same times at
        // offset 5 with 4 characters. The second call returns 0, so the span covers 0 to 9.
        if (highlightedSentences.isEmpty() ||
                highlightedSentences.get(0).getStartTime() != sentence.getStartTime() ||
                highlightedSentences.get(0).getEndTime() != sentence.getEndTime()) {
            if (!highlightedSentences.isEmpty()) {
                highlightedSentences.clear();
            }
            needClearSpan = true;
            baseOffset = offset;
            highlightedSentences.add(sentence);
        } else {
            // 时间区间相同的句子，内容不同时才加入
            boolean isEqualSentence = false;
            for (Sentence hs : highlightedSentences) {
                if (TextUtils.equals(hs.getContent(), sentence.getContent())) {
                    isEqualSentence = true;
                    break;
                }
            }
            if (!isEqualSentence) {
                highlightedSentences.add(sentence);
            }
            needClearSpan = false;
        }
        return baseOffset;
    }

    /*  将播放时间换算为所在audio info的实际时间，找不到时返回-1
     *
     * */
    private long toAudioPosition(long offset, int size, NoteInfo note) {
        // Audio segments play back to back. The first segment whose running total of durations
        // exceeds the playback time holds that time, and the result is that segment's start time
        // plus the time into it. With durations 5000 and 3000, a second segment starting at 20000
        // and playback time 6000, the result is 20000 + 6000 - 5000 = 21000. Times at or beyond
        // the total give -1.
        long result = -1;
        //offset 为播放的时间
        int start = 0;
        long tempOffsetTime = 0;
        long startTime = 0;
        while (start < size) {
            AudioInfo audioInfo = note.getAudioInfos().get(start);
            tempOffsetTime = tempOffsetTime + audioInfo.getDuration();
            if (offset < tempOffsetTime) {
                //有几段audio info 就减去前面几段的时长
                long real = audioInfo.getStartTime() + offset;
                // startTime here only counts earlier segments, and each one's duration is
                // subtracted.
                while (startTime < start) {
                    AudioInfo info = note.getAudioInfos().get((int) startTime);
                    real = real - info.getDuration();
                    startTime++;
                }
                result = real;
                break;
            }
            start++;
        }
        return result;
    }

    /* 找到当前这句话属于哪一个human的
     *
     * */
    private int findVoicePrintIndex(int sentencePosition) {
        // Counts sentences item by item and returns the first item whose running count reaches
        // sentencePosition + 1. With counts 3, 2 and 4, sentence 4 gives running totals 3 then 5,
        // so item 1. A position past every item falls back to 0.
        int voicePrintBeanPosition = 0;

        int start = 0;
        for (int i = 0; i < resultView.getAdapter().getVoicePrints().size(); i++) {
            VoicePrintBean temp = resultView.getAdapter().getVoicePrints().get(i);
            int size = temp.getSentences().size();
            start = start + size;
            if (start >= (sentencePosition + 1)) {
                voicePrintBeanPosition = i;
                break;
            }
        }
        return voicePrintBeanPosition;
    }

    private void scrollToPosition2(int position) {
        // currentPosition is updated with the scroll, so the next highlight treats this item as
        // current.
        currentPosition = position;
        resultView.getManager().scrollToPosition(position);
    }

    /*scroll to the subMessageContent is visible */
    private void scrollToVisible(TextView subMessageContent, int start, int end) {
        // No automatic scrolling happens while the user is pressing the view.
        if (resultView.isUserPressed()) {
            return;
        }
        // visibleY is the top of the sentence's first line inside the text view, counted as line
        // index times line height. It stays 0 before the text is laid out.
        resultView.getGlobalVisibleRect(rect);
        int visibleY = 0;
        if (subMessageContent.getLayout() != null) {
            int ord = subMessageContent.getLayout().getLineForOffset(start);
            visibleY = ord * subMessageContent.getLineHeight();
        }
        int visibleHeight = rect.height();

        subMessageContent.getLocalVisibleRect(rect);
        final int lineHeight = subMessageContent.getLineHeight();
        // startPost and endPost are the character offsets one line inside the top and bottom of
        // the text's visible part. A sentence lying fully between them needs no scroll.
        int startPost = subMessageContent.getOffsetForPosition(
                rect.left, rect.top + lineHeight);
        int endPost = subMessageContent.getOffsetForPosition(
                rect.right, rect.bottom - lineHeight);
        if (start >= startPost && end <= endPost) {
            return;
        }
        // When the sentence starts above the visible part, the scroll is forced negative with one
        // extra line upward. When it ends below, the scroll is forced positive with one extra line
        // downward.
        int startOffsetY = visibleY - (subMessageContent.getHeight() - visibleHeight / 2);
        int scrollY = 0;
        if (start <= startPost) {
            if (startOffsetY > 0) {
                startOffsetY = -startOffsetY;
            }
            scrollY = startOffsetY;
            scrollY -= lineHeight;
        } else if (end >= endPost) {
            if (startOffsetY < 0) {
                startOffsetY = -startOffsetY;

            }
            scrollY = startOffsetY;
            scrollY += lineHeight;
        }
        resultView.getListView().smoothScrollBy(0, scrollY);

    }

    /*确保item是可见的*/
    private void ensureVisible(int voicePrintbeanPosition, int startVisiblePosition, int endVisiblePosition) {
        // The last visible position also counts as not visible, so an item at the bottom edge is
        // scrolled to and pendingScroll is set.
        if (voicePrintbeanPosition < startVisiblePosition ||
                voicePrintbeanPosition >= endVisiblePosition) {
            resultView.getManager().scrollToPosition(voicePrintbeanPosition);
            pendingScroll = true;
            return;
        }
    }

    /**
     * Gathers what a highlight needs for one sentence: the holder and text of item position, the
     * sentence at index in the list, and its character range in that item. error is set when any
     * of these is missing.
     */
    class ResetHL {
        private int position;
        private ResultViewAdapter.NormalViewHolder holder;
        private SpannableStringBuilder text;
        private List<Sentence> sentences;
        private int index;
        private Sentence sentence;
        private int start;
        private int end;
        private boolean error;

        public ResetHL(List<Sentence> sentences, int index, int position) {
            this.sentences = sentences;
            this.index = index;
            this.position = position;
        }

        boolean isError() {
            return error;
        }

        public ResultViewAdapter.NormalViewHolder getHolder() {
            return holder;
        }

        public SpannableStringBuilder getText() {
            return text;
        }

        public Sentence getSentence() {
            return sentence;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

        public ResetHL resolve() {
            holder = resultView.getViewHolderById(position);
            if (holder == null) {
                error = true;
                return this;
            }
            text = (SpannableStringBuilder) holder.contentView.getText();
            if (text == null) {
                error = true;
                return this;
            }
            if (sentences == null || sentences.isEmpty()) {
                error = true;
                return this;
            }
            sentence = null;
            if (index >= 0 && index < sentences.size()) {
                sentence = sentences.get(index);
            }
            if (sentence == null) {
                error = true;
                return this;
            }
            // start comes from matching the sentence id inside the item, not from index.
            start = offsetInVoicePrint(sentence, position);
            if (!TextUtils.isEmpty(sentence.getContent())) {
                end = start + sentence.getContent().length();
            } else {
                end = start;
            }
            error = false;
            return this;
        }

    }


}
