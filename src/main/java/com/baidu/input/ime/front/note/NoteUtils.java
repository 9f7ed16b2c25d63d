package com.baidu.input.ime.front.note;

public class NoteUtils {

    public static Note createEmptyNote() {
        return createNote("");
    }

    /**
     * Content and md5 start null and are taken from the source when read, so insertNote rejects a
     * note with an empty source. Both timestamps come from a single clock reading.
     */
    public static Note createNote(String source) {
        return init(new Note(), source);
    }

    /**
     * Fills a new note or clipboard record with source, both timestamps and the inserted state.
     */
    public static <T extends Note> T init(T note, String source) {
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
