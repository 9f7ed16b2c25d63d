package com.baidu.input.ime.front.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordOptImplTest {

    private static Record clip(String text, long time) {
        Record record = RecordUtils.createRecord(text);
        record.setClipRecord(true);
        record.setUpdatedTime(time);
        return record;
    }

    @Test
    public void copiedTextsAreKeptNewestFirstOnceEachAndTrimmed() {
        RecordOptImpl records = new RecordOptImpl(RuntimeEnvironment.getApplication());

        assertNull(records.insertNote(clip("", 1)));
        records.insertNote(clip("first", 1));
        records.insertNote(clip("second", 2));
        records.insertNote(clip("first", 3));

        List<Record> list = records.list();
        assertEquals(2, list.size());
        assertEquals("first", list.get(0).getSource());
        assertTrue(list.get(0).isClipRecord());
        assertEquals("second", list.get(1).getSource());

        records.insertNote(clip("third", 4));
        records.limitRecords(2);
        list = records.list();
        assertEquals(2, records.count());
        assertEquals("third", list.get(0).getSource());

        assertEquals(1, records.deleteNotes(new Record[]{list.get(1)}));
        assertEquals(1, records.count());
        assertEquals(1, records.cleanRecords());
        assertEquals(0, records.list().size());
    }
}
