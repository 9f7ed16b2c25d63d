/*
 * Gson model for a music trigger payload with an optional playAudio object. Its inner PlayAudio
 * holds the play mode, a replay flag, a repetition count, an item id and an audio id. getPlay
 * substitutes a default when the mode is missing.
 */
package com.baidu.input.emotion.type.ar.armake.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class MusicTriggerBean {

    @SerializedName("playAudio")
    private PlayAudio playAudio;

    /**
     * Returns null when the JSON has no playAudio key.
     */
    public PlayAudio getPlayAudio() {
        return playAudio;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Response{");
        sb.append("playAudio = '").append(playAudio).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing MusicTriggerBean.
     */
    public class PlayAudio {
        @SerializedName("Play")
        private String play;

        public String getPlay() {
            // A null or empty Play yields "play": for example {"Play":""} reads as play, while
            // {"Play":"loop"} stays loop.
            return TextUtils.isEmpty(play) ? "play" : play;
        }

        @SerializedName("Replay")
        private boolean replay;

        @SerializedName("Repetitions")
        private int repetitions;

        @SerializedName("ItemID")
        private String itemId;

        @SerializedName("AudioID")
        private int audioId;

        public boolean isReplay() {
            return replay;
        }

        public int getRepetitions() {
            return repetitions;
        }

        public String getItemId() {
            return itemId;
        }

        public int getAudioId() {
            return audioId;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("PlayAudio{");
            // Prints the raw field, so a missing mode shows as null here even though getPlay
            // returns play.
            sb.append("play = '").append(play).append('\'');
            sb.append(",replay = '").append(replay).append('\'');
            sb.append(",repetitions = '").append(repetitions).append('\'');
            sb.append(",itemID = '").append(itemId).append('\'');
            sb.append(",audioID = '").append(audioId).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }
}
