package com.baidu.aiboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.os.SystemClock;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.widget.EditText;

import com.baidu.input.ime.cand.CandState;
import com.baidu.input.ime.cand.CandidateView;
import com.baidu.input.ime.keymap.SoftKeyboardView;
import com.baidu.input.ime.params.KeyParam;
import com.baidu.input.pub.Global;

import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImeServiceTest {

    private EditText field;

    private ImeService startForATextField() {
        TextFieldHost host = new TextFieldHost();
        field = host.field;
        return host.startInput(Robolectric.buildService(ImeService.class).create().get());
    }

    @Test
    public void startedForATextFieldShowsTheSoftKeyboardOverTheLoadedCore() {
        ImeService ime = startForATextField();

        // The input view is the keyboard window, which holds the keyboard.
        View shown = ReflectionHelpers.getField(ime, "mInputView");
        assertSame(ime.getKeymapViewManager().getInputView(), shown);
        assertSame(shown, ime.softKeyboardView.getContainer().getParent());
        assertNotNull(Global.imeCore);
        assertSame(ime, Global.imeService);
    }

    private static void tap(Predicate<MotionEvent> view, int x, int y) {
        long now = SystemClock.uptimeMillis();
        view.test(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.test(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private ImeService showForATextField() {
        ImeService ime = startForATextField();
        // The system hands the window its token before showing it; the keyboard view is then
        // attached, and what the core thread posts to it runs.
        TextFieldHost.giveWindowToken(ime);
        ime.showWindow(true);
        ShadowLooper.idleMainLooper();
        return ime;
    }

    private static void tapKeyA(ImeService ime) {
        int[] keysAt = new int[2];
        ime.softKeyboardView.getContainer().getLocationInWindow(keysAt);
        for (KeyParam key : ime.softKeyboardView.keymap.keys) {
            if (key != null && key.textValueId == 'a') {
                tap(ime.getWindow().getWindow().getDecorView()::dispatchTouchEvent,
                        keysAt[0] + key.keyBounds.centerX(), keysAt[1] + key.keyBounds.centerY());
            }
        }
    }

    @Test
    public void aTapOnTheKeyAComposesThroughTheCoreThread() throws Exception {
        ImeService ime = showForATextField();

        // The window lays the keys out at the keymap's height, under the candidate bar.
        SoftKeyboardView keyboard = ime.softKeyboardView;
        CandidateView candBar = ime.candidateView;
        View keys = keyboard.getContainer();
        View bar = candBar.getContainer();
        assertEquals(keyboard.keymap.panel.bounds.height(), keys.getHeight());
        assertEquals(candBar.candHandler.bounds.height(), bar.getHeight());
        int[] keysAt = new int[2];
        int[] barAt = new int[2];
        keys.getLocationInWindow(keysAt);
        bar.getLocationInWindow(barAt);
        assertEquals(barAt[1] + bar.getHeight(), keysAt[1]);
        // The app is laid out above the bar, and touches above it reach the app.
        InputMethodService.Insets insets = new InputMethodService.Insets();
        ime.onComputeInsets(insets);
        assertEquals(barAt[1], insets.visibleTopInsets);
        assertEquals(InputMethodService.Insets.TOUCHABLE_INSETS_VISIBLE, insets.touchableInsets);

        tapKeyA(ime);
        final CandState cands = ime.inputEventHandler.getCandState();
        idleUntil(() -> cands.getCount() > 0);

        Editable text = field.getText();
        assertEquals("a", text.toString());
        assertEquals(0, BaseInputConnection.getComposingSpanStart(text));
        assertEquals("a", cands.getFirstString().value);

        // Once the bar is drawn, a tap on its first cell chooses the word: "a" is committed and
        // composing ends. Robolectric draws no window, and on SDK 35 the framework's fullscreen
        // area, which holds the candidates area, keeps the candidates' visibility from when the
        // window was prepared (hidden), so the bar is drawn here and tapped in the candidates area.
        ShadowLooper.idleMainLooper();
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        int[] cells = ReflectionHelpers.getField(candBar.candHandler, "candLayout");
        Rect words = candBar.candHandler.getCandidateRect();
        assertEquals(bar.getWidth(), words.width());
        View candidates = ime.getWindow().getWindow().getDecorView().findViewById(android.R.id.candidatesArea);
        int[] candidatesAt = new int[2];
        candidates.getLocationInWindow(candidatesAt);
        tap(candidates::dispatchTouchEvent,
                barAt[0] - candidatesAt[0] + words.left + (cells[0] + cells[1]) / 2,
                barAt[1] - candidatesAt[1] + words.centerY());
        idleUntil(() -> BaseInputConnection.getComposingSpanStart(text) < 0);
        assertEquals("a", text.toString());
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(text));
    }

    @Test
    public void spaceCommitsTheComposedWordAndDeleteThenGoesToTheField() throws Exception {
        ImeService ime = showForATextField();
        final CandState cands = ime.inputEventHandler.getCandState();
        Editable text = field.getText();
        tapKeyA(ime);
        idleUntil(() -> cands.getCount() > 0);
        assertEquals(0, BaseInputConnection.getComposingSpanStart(text));

        // The space and delete keys (983078, 983076: type 983040 with values 38 and 36) hand
        // their values to the handler; the loaded keymap has letter keys only. Space while
        // composing commits the current candidate, not a space.
        ime.inputEventHandler.handleKey(38);
        idleUntil(() -> BaseInputConnection.getComposingSpanStart(text) < 0);
        assertEquals("a", text.toString());
        // With nothing composing, delete goes to the field as its key event (Robolectric's
        // framework hands the field the key but does not edit its text).
        final int[] keySeen = new int[1];
        field.setOnKeyListener((v, code, event) -> {
            keySeen[0] = code;
            return false;
        });
        ime.inputEventHandler.handleKey(36);
        idleUntil(() -> keySeen[0] != 0);
        assertEquals(KeyEvent.KEYCODE_DEL, keySeen[0]);
    }
}
