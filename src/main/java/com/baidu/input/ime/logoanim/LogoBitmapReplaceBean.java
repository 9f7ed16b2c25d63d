/*
 * Plain holder for one logo replacement entry as filled in by LogoReplaceBitmapParser. It stores
 * the image URL, start and end times, id and color wash flag without checking them. Unset fields
 * stay null, 0 or false.
 */
package com.baidu.input.ime.logoanim;

public class LogoBitmapReplaceBean {

    private String imageUrl;
    /**
     * Copied unchanged from begin_time and end_time; 0 when a key is missing.
     */
    private long startTime;
    private long endTime;
    private int id;
    private boolean colorWash;

    public LogoBitmapReplaceBean() {

    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setColorWash(boolean colorWash) {
        this.colorWash = colorWash;
    }

    public boolean isColorWash() {
        return colorWash;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getId() {
        return id;
    }
}
