package com.baidu.input;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.InputMethodService;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import com.baidu.aiboard.ImeService;
import com.baidu.aiboard.TextFieldHost;
import com.baidu.input.ime.keymap.SoftKeyboardView;
import com.baidu.input.ime.params.KeyParam;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts one component of the program under Robolectric, the way Android starts it:
 * {@code mvn -B -q test -Dtest=StartProgram [-Dcomponent=CLASS] [-Dkeys=TEXT]}.
 * The input method service (the default) is created, its input view created and shown for a text
 * field, each character of {@code keys} sent through its own key handling, and the text it
 * commits printed. An Activity is started through its intent and its window saved as a PNG under
 * target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("component", "com.baidu.aiboard.ImeService");
        Class<?> cls;
        try {
            cls = Class.forName(name);
        } catch (ClassNotFoundException | LinkageError e) {
            System.out.println(name + " is not in the build yet: " + e);
            return;
        }
        if (InputMethodService.class.isAssignableFrom(cls)) {
            startInputMethod(cls.asSubclass(InputMethodService.class), System.getProperty("keys", ""));
        } else if (Activity.class.isAssignableFrom(cls)) {
            startActivity(cls.asSubclass(Activity.class));
        } else {
            System.out.println(name + " is neither an input method service nor an activity");
        }
    }

    private static void startInputMethod(Class<? extends InputMethodService> cls, String keys)
            throws InterruptedException {
        TextFieldHost host = new TextFieldHost();
        EditText field = host.field;
        InputMethodService ime = host.startInput(Robolectric.buildService(cls).create().get());
        // The system hands the window its token and shows it, which attaches the input view.
        TextFieldHost.giveWindowToken(ime);
        ime.showWindow(true);
        ShadowLooper.idleMainLooper();
        View input = ReflectionHelpers.getField(ime, "mInputView");

        KeyCharacterMap map = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
        for (char c : keys.toCharArray()) {
            KeyParam key = findKey(ime, c);
            if (key != null) {
                // A key of the soft keyboard is tapped where it is drawn.
                SoftKeyboardView keyboard = ((ImeService) ime).softKeyboardView;
                long now = SystemClock.uptimeMillis();
                int x = key.keyBounds.centerX();
                int y = key.keyBounds.centerY();
                keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            } else {
                for (KeyEvent event : map.getEvents(new char[] {c})) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        ime.onKeyDown(event.getKeyCode(), event);
                    } else {
                        ime.onKeyUp(event.getKeyCode(), event);
                    }
                }
            }
            // The input core works on its own thread and posts its result to the keyboard view.
            for (int i = 0; i < 50; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
        }
        System.out.println("input view: " + (input == null ? "none" : input.getClass().getName()));
        System.out.println("committed: " + field.getText());
    }

    private static KeyParam findKey(InputMethodService ime, char c) {
        if (!(ime instanceof ImeService) || ((ImeService) ime).softKeyboardView == null) {
            return null;
        }
        for (KeyParam key : ((ImeService) ime).softKeyboardView.keymap.keys) {
            if (key != null && key.textValueId == c) {
                return key;
            }
        }
        return null;
    }

    private static void startActivity(Class<? extends Activity> cls) throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target", cls.getSimpleName() + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println(cls.getName() + " started; window saved as " + out.getPath());
    }
}
