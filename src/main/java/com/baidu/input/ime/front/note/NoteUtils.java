package com.baidu.input.ime.front.note;

public class NoteUtils {

    public static Note createEmptyNote() {
        return createNote("");
    }

    /**
     * Content and md5 start null, so insertNote rejects this note until content is set. Both
     * timestamps come from a single clock reading.
     */
    public static Note createNote(String source) {
        Note note = new Note();
        note.setContent(null);
        note.setSource(source);
        note.setMd5(null);
        note.setCreatedTime(System.currentTimeMillis());
        note.setUpdatedTime(note.getCreatedTime());
        note.setOptType(Note.OptType.OPT_INSERTED);
        note.setDeleted(false);
        return note;
    }
}
