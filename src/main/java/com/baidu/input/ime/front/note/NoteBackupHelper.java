/*
 * Exports notes to a JSON file and restores them from another JSON file, using its own NoteOptImpl
 * for both the read and the table rewrite. backupNotes serializes the list of non-deleted notes,
 * and recoverNotes parses a list of Note and hands it to restoreNotes, which replaces every row.
 */
package com.baidu.input.ime.front.note;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.manager.FilesManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class NoteBackupHelper {

    private final Context mContext;
    private final INoteOpt noteOpt;

    public NoteBackupHelper(Context context) {
        mContext = context;
        noteOpt = new NoteOptImpl(context);
    }

    /**
     * count() includes rows flagged deleted, so this is true only when the table has no rows at
     * all.
     */
    public boolean isNoteEmpty() {
        return noteOpt.count() == 0;
    }

    public String getBackupFilePath() {
        return FilesManager.getInstance().getFilePath("notebackup.tmp");
    }

    public String getRecoveryFilePath() {
        return FilesManager.getInstance().getFilePath("noteRecovery.tmp");
    }

    /**
     * Any existing backup is deleted and rewritten in full. An IOException from opening or writing
     * propagates, and the finally closes the writer either way.
     */
    public void backupNotes() throws IOException {
        String json = new Gson().toJson(noteOpt.list(), new TypeToken<List<Note>>() {
        }.getType());
        String backupFilePath = getBackupFilePath();
        File backupFile = new File(backupFilePath);
        if (backupFile.exists())
            FileUtils.delete(backupFilePath);
        BufferedWriter writer = new BufferedWriter(new FileWriter(backupFilePath));
        try {
            writer.write(json);
        } finally {
            writer.close();
        }
    }

    /**
     * Reads a different file than backupNotes writes, and changes nothing if that file is absent.
     * The cast holds because noteOpt is only ever assigned a NoteOptImpl.
     */
    public void recoverNotes() {
        File file = new File(getRecoveryFilePath());
        if (file != null) {
            if (file.exists()) {
                String recovery = FileUtils.readFileToString(file);
                List<Note> notes = (List<Note>) new Gson().fromJson(recovery, new TypeToken<List<Note>>() {
                }.getType());
                ((IRestoreOpt) noteOpt).restoreNotes(notes);
            }
        }
    }
}
