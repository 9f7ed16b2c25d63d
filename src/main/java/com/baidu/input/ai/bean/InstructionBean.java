package com.baidu.input.ai.bean;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class InstructionBean {
    @SerializedName("intent")
    private String intent;
    @SerializedName("type")
    private String type;
    @SerializedName("status")
    private String status;
    @SerializedName("action")
    private String action;
    @SerializedName("bot_session")
    private String botSession;
    @SerializedName("fallback")
    private Fallback fallback;
    @SerializedName("items")
    private JsonArray items;
    @SerializedName("cards")
    private JsonArray cards;
    @SerializedName("params")
    private JsonObject params;
    @SerializedName("slots")
    private JsonObject slots;
    @SerializedName("info")
    private JsonObject emotionItem;
    @SerializedName("detail")
    private JsonObject detail;

    public String getIntent() {
        return intent;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getAction() {
        return action;
    }

    public String getBotSession() {
        return botSession;
    }

    public Fallback getFallback() {
        return fallback;
    }

    public JsonArray getItems() {
        return items;
    }

    public void setItems(JsonArray items) {
        this.items = items;
    }

    public JsonArray getCards() {
        return cards;
    }

    public JsonObject getParams() {
        return params;
    }

    public JsonObject getSlots() {
        return slots;
    }

    public JsonObject getEmotionItem() {
        return emotionItem;
    }

    public JsonObject getDetail() {
        return detail;
    }

    public static class Fallback {
        @SerializedName("text")
        private String text;

        public String getText() {
            return text;
        }
    }
}
