package com.baidu.input.ime.ocr;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.baidu.input.R;

import java.io.File;

/**
 * Hands the document named by "preview_file_path" to an app that can show it, then closes.
 */
public class DocPreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("preview_file_path");
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(path);
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(path)), type == null ? "*/*" : type);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.ocr_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.ocr_error, Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
