package com.baidu.input.db.greendao.table;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DocumentBeanManagerTest {

    @Test
    public void fileSearchJoinsNameWordsTypesAndDateRange() {
        DocumentBeanManager manager = new DocumentBeanManager();
        manager.deleteAll();
        manager.saveAll(Arrays.asList(
                doc("budget.xls", "xls", 100),
                doc("travel plan.doc", "doc", 400),
                doc("budget notes.doc", "doc", 200),
                doc("travel.pdf", "pdf", 300)));

        assertEquals("[budget.xls, travel plan.doc, budget notes.doc, travel.pdf]", titles(manager, none(), none(), -1, -1));
        assertEquals("[budget notes.doc, travel.pdf]", titles(manager, none(), none(), 150, 350));
        assertEquals("[budget.xls, budget notes.doc]", titles(manager, words("budget"), none(), -1, -1));
        assertEquals("[budget.xls, budget notes.doc, travel.pdf, travel plan.doc]",
                titles(manager, words("budget", "travel"), none(), -1, -1));
        assertEquals("[budget notes.doc]", titles(manager, none(), words("doc"), 150, 350));
        assertEquals("[budget.xls, travel.pdf]", titles(manager, none(), words("xls", "pdf", "zip"), -1, -1));
        assertEquals("[budget notes.doc, travel plan.doc]",
                titles(manager, words("budget", "travel"), words("doc"), -1, -1));
        assertEquals("[travel plan.doc]", titles(manager, words("travel"), words("pdf", "doc"), 350, 500));
    }

    private static DocumentBean doc(String title, String type, long modified) {
        return new DocumentBean(null, title, "/sdcard/" + title, modified, modified, 1L, type);
    }

    private static List<String> none() {
        return Collections.emptyList();
    }

    private static List<String> words(String... words) {
        return Arrays.asList(words);
    }

    private static String titles(DocumentBeanManager manager, List<String> titleWords, List<String> types,
                                 long start, long end) {
        List<String> out = new ArrayList<>();
        for (DocumentBean bean : manager.search(titleWords, types, start, end)) {
            out.add(bean.getTitle());
        }
        return out.toString();
    }
}
