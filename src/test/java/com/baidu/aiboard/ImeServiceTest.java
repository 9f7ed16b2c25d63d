package com.baidu.aiboard;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.inputmethodservice.InputMethodService;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.baidu.input.pub.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ImeServiceTest {

    @Test
    public void startedForATextFieldShowsTheSoftKeyboardOverTheLoadedCore() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(host);
        host.setContentView(field);
        field.requestFocus();
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = host.getPackageName();
        InputConnection ic = field.onCreateInputConnection(info);

        ImeService ime = Robolectric.buildService(ImeService.class).create().get();
        ime.onInitializeInterface();
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
                ClassParameter.from(InputConnection.class, ic),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));

        View shown = ReflectionHelpers.getField(ime, "mInputView");
        assertSame(ime.softKeyboardView.getContainer(), shown);
        assertNotNull(Global.imeCore);
        assertSame(ime, Global.imeService);
    }
}
