/*
 * Tracks one recognition session's sentences and audio length from speech-engine callbacks and
 * pushes them to the PollPresenter. onReady resets the byte counter and sentence list and opens a
 * new AudioInfo. onBegin appends a SentenceTime, onResult fills in its text, onEnd closes its
 * times and pushes the audio duration, and onFinish removes the oldest entry and pushes it as a
 * Sentence. All offsets come from the PCM byte count that onPcmData collects, so every callback
 * shares that counter and the sentence list.
 */
package com.baidu.input.meeting;

import android.text.TextUtils;

import com.baidu.input.meeting.bean.AudioInfo;
import com.baidu.input.meeting.bean.Sentence;
import com.baidu.input.meeting.bean.SentenceTime;
import com.baidu.input.meeting.poll.PollPresenter;
import com.baidu.input.voice.model.VoiceError;
import com.baidu.input.voice.presenter.nlu.NluResult;
import com.baidu.input.voice.view.VoiceView;

import java.util.ArrayList;
import java.util.UUID;

public class PushSentenceHelper implements VoiceView {
    private PollPresenter pollPresenter;
    /**
     * Pending sentences in onBegin order. onFinish always takes from the front, so entries are
     * expected to finish in the order they began.
     */
    private ArrayList<SentenceTime> sentenceTimes = new ArrayList<>();
    /**
     * Total PCM bytes received since onReady; every offset and duration here is derived from it.
     */
    private long pcmByteCount;
    /**
     * Null until the first onReady, so onEnd and onExit push nothing before then.
     */
    private AudioInfo audioInfo;
    private String noteId;

    public PushSentenceHelper(PollPresenter pollPresenter, String noteId) {
        this.pollPresenter = pollPresenter;
        this.noteId = noteId;
    }

    @Override
    public void setIsUsingOfflineVoice(boolean usingOffline) {
    }

    @Override
    public void onReady() {
        pcmByteCount = 0;
        sentenceTimes.clear();
        // Double-brace initialisation makes an anonymous AudioInfo subclass whose initialiser sets
        // a fresh random id for each session.
        audioInfo = new AudioInfo() {
            {
                setAudioId(UUID.randomUUID().toString());
                setNoteId(noteId);
                setStartTimestamp(pollPresenter.getTimestamp(0));
            }
        };
    }

    @Override
    public void onBegin(final String sentenceId) {
        sentenceTimes.add(new SentenceTime() {
            {
                setSn(sentenceId);
                // The start offset is measured by the audio received so far, not by wall-clock
                // time; the wall-clock timestamp is recorded alongside it.
                setStartTime(getOffsetTime());
                setStartTimestamp(pollPresenter.getTimestamp(0));
            }
        });
    }

    @Override
    public void onPcmData(byte[] pcm, int offset, int length) {
        pcmByteCount += length;
    }

    @Override
    public void onVolume(int oldVol, int vol) {
    }

    @Override
    public void onEnd(String sentenceId) {
        // Matches by sentence id and stops at the first match. An empty or unknown id leaves every
        // entry untouched, but the audio info below is still pushed.
        for (SentenceTime item : sentenceTimes) {
            String id = item.getSn();
            if (TextUtils.isEmpty(id) || !id.equals(sentenceId)) {
                continue;
            }
            item.setEndTime(getOffsetTime());
            item.setEndTimestamp(pollPresenter.getTimestamp(0));
            break;
        }

        if (audioInfo != null) {
            // Duration is pushed again at every sentence end, each time from the cumulative byte
            // count.
            audioInfo.setDuration(NoteUtils.calcChunkCount(pcmByteCount));
            if (null != pollPresenter) {
                pollPresenter.pushAudioInfo(audioInfo);
            }
        }
    }

    @Override
    public void onResult(String sentenceId, String content, int result) {
        // Only result 1 stores content; any other value leaves the entry's text as it was.
        if (result == 1) {
            // 更新vo中的content, 准备上报到后台
            for (int i = 0; i < sentenceTimes.size(); i++) {
                SentenceTime item = sentenceTimes.get(i);
                if (item.getSn() != null && item.getSn().equals(sentenceId)) {
                    item.setContent(content);
                    break;
                }
            }
        }
    }

    @Override
    public void onFinish(String sentenceId, NluResult nluResult, String bestQuery, String bestPoiName, VoiceError voiceError, int errType) {
        if (voiceError != null && voiceError.isError()) {
            return;
        }

        // Only errType 16 emits a sentence, and the entry removed is the oldest one, not
        // necessarily the one named by sentenceId.
        if (errType == 16) {
            if (sentenceTimes.size() > 0) {
                SentenceTime sentence = sentenceTimes.remove(0);   // 取出结束的这一句
                // An entry with no recognised text is dropped without being pushed.
                if (TextUtils.isEmpty(sentence.getContent())) {
                    return;
                }
                Sentence data = new Sentence();
                data.setSn(sentence.getSn());
                data.setStartTime(sentence.getStartTime());
                data.setEndTime(sentence.getEndTime());
                data.setStartTimestamp(sentence.getStartTimestamp());
                data.setEndTimestamp(sentence.getEndTimestamp());
                data.setContent(sentence.getContent());
                pollPresenter.pushSentence(data);
                String sentenceStr = sentence.getContent() + "\n"
                        + sentence.getStartTimestamp() + "\n"
                        + sentence.getEndTimestamp() + "\n"
                        + sentence.getStartTime() + "\n"
                        + sentence.getEndTime() + "\n";
            }
        }
    }

    @Override
    public void onExit() {
        if (audioInfo != null) {
            audioInfo.setDuration(NoteUtils.calcChunkCount(pcmByteCount));
            if (null != pollPresenter) {
                pollPresenter.pushAudioInfo(audioInfo);
            }
        }
    }

    private long getOffsetTime() {
        int latency = 0;
        if (pollPresenter != null && pollPresenter.getNoteInfo() != null) {
            // Mode 0 uses a latency of 800 and any other mode 150; missing note info leaves it at
            // 0. Half of this value is subtracted below.
            latency = pollPresenter.getNoteInfo().getMode() == 0 ? 800 : 150;
        }
        // Example: a chunk count of 1000 in mode 0 gives 1000 - 400 = 600, and in another mode
        // 1000 - 75 = 925. The cast truncates the float result.
        long offset = (long) (NoteUtils.calcChunkCount(pcmByteCount) - latency / 2.0f);
        // Clamping keeps early callbacks, before enough audio has arrived, from producing a
        // negative offset.
        if (offset < 0) {
            return 0;
        }
        return offset;
    }
}
