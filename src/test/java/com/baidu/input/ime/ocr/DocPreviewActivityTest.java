package com.baidu.input.ime.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class DocPreviewActivityTest {

    @Test
    public void theConvertedFileIsHandedToAViewerByItsType() throws Exception {
        Shadows.shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        File doc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "scan.pdf");
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write("%PDF-1.4".getBytes());
        }

        DocPreviewActivity page = Robolectric.buildActivity(DocPreviewActivity.class,
                new Intent().putExtra("preview_file_path", doc.getAbsolutePath())).setup().get();

        Intent viewer = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.fromFile(doc), viewer.getData());
        assertEquals("application/pdf", viewer.getType());
        assertTrue(page.isFinishing());
    }
}
