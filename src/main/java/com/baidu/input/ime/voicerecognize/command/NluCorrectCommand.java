package com.baidu.input.ime.voicerecognize.command;

import android.text.TextUtils;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.baidu.input.pub.Global;
import com.baidu.input.voice.presenter.nlu.CorrectNluElement;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * 语音纠错：服务端给出纠正后的整段文字，替换输入框中的内容
 */
public class NluCorrectCommand implements NluResultCommand {

    public static class CorrectResult {
        public final boolean corrected;
        /**
         * The corrected text when corrected, else the server's message.
         */
        public final String text;
        public final String message;
        public final boolean needQueryInstruction;

        public CorrectResult(boolean corrected, String text, String message, boolean needQueryInstruction) {
            this.corrected = corrected;
            this.text = text;
            this.message = message;
            this.needQueryInstruction = needQueryInstruction;
        }
    }

    /**
     * 最近的纠错记录：命令、语音开始时与纠错后的输入框文字
     */
    public static class VoiceCorrectQueue {
        private static final int MAX_SIZE = 10;
        private static final VoiceCorrectQueue instance = new VoiceCorrectQueue();

        public static class Record {
            public final NluCorrectCommand command;
            public final ExtractedText before;
            public final ExtractedText after;

            Record(NluCorrectCommand command, ExtractedText before, ExtractedText after) {
                this.command = command;
                this.before = before;
                this.after = after;
            }
        }

        private final Deque<Record> records = new ArrayDeque<>();

        public static VoiceCorrectQueue getInstance() {
            return instance;
        }

        public synchronized void enqueue(NluCorrectCommand command, ExtractedText before, ExtractedText after) {
            if (records.size() >= MAX_SIZE) {
                records.pollFirst();
            }
            records.addLast(new Record(command, before, after));
        }

        public synchronized void clear() {
            records.clear();
        }
    }

    private final CorrectNluElement element;
    private final CommandFunction callback;
    private int operationResult;

    public NluCorrectCommand(CorrectNluElement element, CommandFunction callback) {
        this.element = element;
        this.callback = callback;
    }

    public String getCorrectedText() {
        StringBuilder builder = new StringBuilder();
        if (element.getSegments() != null) {
            for (CorrectNluElement.CorrectSegment segment : element.getSegments()) {
                builder.append(segment.getShowContent());
            }
        }
        return builder.toString();
    }

    /**
     * Code 0 with a text replaces the whole field; the callback then gets the result.
     */
    @Override
    public void execute() {
        String correctedText = getCorrectedText();
        boolean corrected = element.getCode() == 0 && !TextUtils.isEmpty(correctedText)
                && replaceEditorText(correctedText);
        operationResult = corrected ? 1 : 0;
        if (callback != null) {
            callback.handleEvent(new CorrectResult(corrected,
                    corrected ? correctedText : element.getMessage(), element.getMessage(),
                    !corrected && TextUtils.isEmpty(element.getCommandText())));
        }
    }

    private boolean replaceEditorText(String text) {
        InputConnection ic = Global.imeService == null ? null : Global.imeService.getCurrentInputConnection();
        if (ic == null) {
            return false;
        }
        ExtractedText current = ic.getExtractedText(new ExtractedTextRequest(), 0);
        int length = current == null || current.text == null ? 0 : current.text.length();
        ic.beginBatchEdit();
        ic.finishComposingText();
        ic.setSelection(0, length);
        ic.commitText(text, 1);
        ic.endBatchEdit();
        return true;
    }

    @Override
    public void dismiss() {
    }

    @Override
    public void remove() {
    }

    @Override
    public int getCommandType() {
        return 7;
    }

    @Override
    public int getComposingTextOperationResult() {
        return operationResult;
    }
}
