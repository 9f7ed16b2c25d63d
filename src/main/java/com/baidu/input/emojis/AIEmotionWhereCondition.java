/*
 * Describes one search by keyword, emotion type, source and result limit. Instances are created
 * only through QueryBuilder, whose build validates the fields before calling the private
 * constructor. A condition has only getters, so it cannot change after it is built.
 */
package com.baidu.input.emojis;

public class AIEmotionWhereCondition {

    private String keyword;
    private EmotionType emotionType;
    private Source source;
    /**
     * Holds -1 when setLimit was never called on the builder.
     */
    private int limit;

    private AIEmotionWhereCondition(String keyword, EmotionType emotionType, Source source, int limit) {
        this.keyword = keyword;
        this.emotionType = emotionType;
        this.source = source;
        this.limit = limit;
    }

    public String getKeyword() {
        return keyword;
    }

    public EmotionType getEmotionType() {
        return emotionType;
    }

    public Source getSource() {
        return source;
    }

    public int getLimit() {
        return limit;
    }

    public enum Source {
        LOCAL, SERVER
    }

    public enum EmotionType {
        AREMOJI, EMOTION, CAPTION
    }

    public static class QueryBuilder {
        private String keyword;
        private EmotionType emotionType;
        private Source source;
        private int limit = -1;

        public QueryBuilder() {
        }

        public QueryBuilder setKeyword(String keyword) {
            this.keyword = keyword;
            return this;
        }

        public QueryBuilder setEmotionType(EmotionType emotionType) {
            this.emotionType = emotionType;
            return this;
        }

        public QueryBuilder setSource(Source source) {
            this.source = source;
            return this;
        }

        public QueryBuilder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        /**
         * validate throws before anything is constructed, so no condition is ever created with a
         * null keyword, type or source, or with AR from a server source.
         */
        public AIEmotionWhereCondition build() {
            validate();
            return new AIEmotionWhereCondition(keyword, emotionType, source, limit);
        }

        /**
         * The null checks run first, so a missing field reports IllegalArgumentException before
         * the combination check can throw IllegalStateException.
         */
        private void validate() {
            if (keyword == null) {
                throw new IllegalArgumentException("body cann't be null");
            }
            if (emotionType == null) {
                throw new IllegalArgumentException("emojiType cann't be null");
            }
            if (source == null) {
                throw new IllegalArgumentException("source cann't be null");
            }
            // AR emojis can only be searched locally; AIEmotionQuery.dispatch has no server path
            // for them.
            if (emotionType == EmotionType.AREMOJI && source == Source.SERVER) {
                throw new IllegalStateException("not sopport");
            }
        }
    }
}
