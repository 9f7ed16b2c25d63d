/*
 * Plain entity for one praise record stored by ARPraiseBeanDao: a nullable Long id, a boolean
 * state and a last-modified time, with setters the DAO uses to refill it from a cursor.
 */
package com.baidu.input.emotion.data.db.greendao.gen;

public class ARPraiseBean implements Comparable<Long> {

    private Long id;

    private boolean state;
    private long lastModifyTime;

    public ARPraiseBean(Long id, boolean state, long lastModifyTime) {
        this.id = id;
        this.state = state;
        this.lastModifyTime = lastModifyTime;
    }

    public ARPraiseBean() {
    }

    @Override
    public int compareTo(Long o) {
        // Compares against a bare Long, not another bean, by subtracting and casting to int, so id
        // 7 against 5 gives 2; both id and argument must be non-null or unboxing throws.
        return (int)(getId() - o);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

}
