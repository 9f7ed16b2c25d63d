package com.baidu.input.ai.bean;

import com.google.gson.annotations.SerializedName;

public class GreetingBean {
    @SerializedName("content")
    private String content;
    @SerializedName("greetings")
    private String[] greetings;
    @SerializedName("entrance")
    private String entrance;
    @SerializedName("apps")
    private String[] apps;
    @SerializedName("done_states")
    private int[] doneStates;
    @SerializedName("priority")
    private int priority;
    @SerializedName("online_time")
    private int onlineTime;
    @SerializedName("offline_time")
    private int offlineTime;
    @SerializedName("show_start_time")
    private int showStartTime;
    @SerializedName("show_end_time")
    private int showEndTime;
    @SerializedName("week_days")
    private String weekDays;
    @SerializedName("start_hour")
    private int startHour;
    @SerializedName("end_hour")
    private int endHour;

    public String getContent() {
        return content;
    }

    public String[] getGreetings() {
        return greetings;
    }

    public String getEntrance() {
        return entrance;
    }

    public String[] getApps() {
        return apps;
    }

    public int[] getDoneStates() {
        return doneStates;
    }

    public void setDoneStates(int[] doneStates) {
        this.doneStates = doneStates;
    }

    public int getPriority() {
        return priority;
    }

    public int getOnlineTime() {
        return onlineTime;
    }

    public int getOfflineTime() {
        return offlineTime;
    }

    public int getShowStartTime() {
        return showStartTime;
    }

    public int getShowEndTime() {
        return showEndTime;
    }

    public String getWeekDays() {
        return weekDays;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getEndHour() {
        return endHour;
    }
}
