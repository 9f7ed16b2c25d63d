/*
 * Lets the user change one of two text files in a single multi-line field. onCreate must call
 * loadContent before buildLayout, because loadContent sets fileType and fills content, and
 * buildLayout copies content into the editor. onClick calls saveContent only for the button whose
 * id is Menu.NONE, and saveContent reads the editor and fileType set by those two steps.
 */
package com.baidu.input;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;

import java.io.FileOutputStream;

/**
 * Edits one of two text files picked by the byte extra "key". The file is read and written back
 * as GBK. Save writes the text and closes; cancel only closes.
 */
public final class ImeSpEditActivity extends ImeHomeFinishActivity implements View.OnClickListener {
    /**
     * Index into StrGroup.iptFiles. Once onCreate has loaded a file it is 2 or 3, and saveContent
     * uses it both to open the file and to decide whether to flag Global.spMapDirty.
     */
    private byte fileType;
    private EditText editor = null;
    /**
     * Starts empty and stays empty when the file is missing or cannot be decoded, so the editor
     * then opens blank.
     */
    private String content = "";

    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadContent(this);
        buildLayout(this);
    }

    private void loadContent(Context context) {
        Intent intent = getIntent();
        // The extra is remapped to a file index: 2 stays 2 and 6 becomes 3. The default of 1, or
        // any other value, makes the activity finish and skips reading, but onCreate still builds
        // the layout with empty content.
        fileType = intent.getByteExtra("key", (byte) 1);
        switch (fileType) {
            case 2:
                fileType = 2;
                break;
            case 6:
                fileType = 3;
                break;
            default:
                finish();
                return;
        }
        String filePath = StrGroup.iptFiles[fileType];
        FilesManager filesmanager = FilesManager.getInstance();
        // The bare name from the table is turned into a full path before reading, while
        // saveContent passes the bare name to openFileOutput.
        filePath = filesmanager.getFilePath(filePath);
        byte[] bytes = FileSys.readFile(filePath, false);
        // A null result, such as for a file that cannot be read, leaves content as the empty
        // string.
        if (bytes != null)
            try {
                content = new String(bytes, "GBK");
            } catch (Exception exception) {
                content = "";
            }
    }

    private void buildLayout(Context context) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout btnLayout = new LinearLayout(this);
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);
        Button button = new Button(this);
        // onClick tells the buttons apart by id, so the save button must keep Menu.NONE and the
        // cancel button must keep any other id.
        button.setId(Menu.NONE);
        button.setText(R.string.bt_save);
        button.setOnClickListener(this);
        Button cancelButton = new Button(this);
        cancelButton.setId(android.R.id.button1);
        cancelButton.setText(R.string.bt_cancel);
        cancelButton.setOnClickListener(this);
        // Equal weights of 1 split the row evenly between the two buttons.
        btnLayout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
        btnLayout.addView(cancelButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));

        editor = new EditText(context);
        editor.setText(content);
        editor.setGravity(Gravity.LEFT | Gravity.TOP);
        editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        // Weights of 10 for the editor and 1 for the button row give the editor most of the
        // vertical space.
        layout.addView(editor, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 10.0F));
        layout.addView(btnLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
        setContentView(layout);
    }

    /**
     * Every click closes the activity. Only the save id writes first, so a failed save still
     * closes without any message.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case Menu.NONE:
                saveContent();
                break;
            default:
                break;
        }
        finish();
    }

    private void saveContent() {
        try {
            String text = editor.getText().toString();
            // Text loaded as GBK encodes back unchanged.
            // String.getBytes replaces unmappable characters instead of throwing.
            byte[] bytes = text.getBytes("GBK");
            // MODE_PRIVATE truncates and overwrites the existing file.
            FileOutputStream fileoutputstream = openFileOutput(StrGroup.iptFiles[fileType], Context.MODE_PRIVATE);
            // Only the file chosen by extra 6, which is index 3, sets the shared dirty flag. This
            // happens before the bytes are written.
            if (fileType == 3) {
                Global.spMapDirty = true;
            }
            fileoutputstream.write(bytes);
            fileoutputstream.close();
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * The action-bar home item closes the activity without saving. Other items go to the
     * superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    protected boolean shouldFinishWhenHome() {
        return true;
    }
}
