/*
 * Holds one cut or delete edit: the list position where it starts, the offset inside that
 * paragraph, and the cut Sentence. It has only getters and setters, with no logic of its own.
 */
package com.baidu.input.meeting;

import com.baidu.input.meeting.bean.Sentence;

public class NoteEditModel {

    /**
     * 剪切或者删除内容的起始位置(相对于列表中的位置)
     */
    private int position;

    /**
     * 剪切的内容
     */
    private Sentence sentence;

    /**
     * 在段落中的偏移量
     * 剪切或者删除内容的起始位置在某个段落中的偏移量.
     */
    private int offset;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public Sentence getSentence() {
        return sentence;
    }

    public void setSentence(Sentence sentence) {
        this.sentence = sentence;
    }

}
