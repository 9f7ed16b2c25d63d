package com.baidu.aiboard;

import android.app.Activity;
import android.inputmethodservice.InputMethodService;
import android.os.Binder;
import android.os.IBinder;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * A focused text field in an activity, and an input method started for it the way the system
 * starts one: the interface initialized, then the input started on the field's connection.
 */
public final class TextFieldHost {

    public final EditText field;
    public final EditorInfo info = new EditorInfo();
    private final InputConnection connection;

    public TextFieldHost() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(host);
        host.setContentView(field);
        field.requestFocus();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = host.getPackageName();
        connection = field.onCreateInputConnection(info);
    }

    public <T extends InputMethodService> T startInput(T ime) {
        ime.onInitializeInterface();
        return moveInputHere(ime);
    }

    /** The user moves to this field from another one: the running input method starts on it. */
    public <T extends InputMethodService> T moveInputHere(T ime) {
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
                ClassParameter.from(InputConnection.class, connection),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        return ime;
    }

    /**
     * A key of a hardware keyboard pressed and released; waits until the core thread has posted
     * its result to the main looper and returns the field's text.
     */
    public String pressHardKey(InputMethodService ime, int keyCode) throws InterruptedException {
        ime.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        ime.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        for (int i = 0; i < 100 && field.getText().length() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return field.getText().toString();
    }

    /** The system hands the window its token before it shows the input view. */
    public static void giveWindowToken(InputMethodService ime) {
        ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken",
                ClassParameter.from(IBinder.class, new Binder()));
    }
}
