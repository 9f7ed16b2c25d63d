package com.baidu.aiboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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

import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.ime.cand.CandState;
import com.baidu.input.ime.cand.CandidateView;
import com.baidu.input.ime.cand.slide.ISlidingCell;
import com.baidu.input.ime.cand.slide.SlidingVisibleWindow;
import com.baidu.input.ime.keymap.SoftKeyboardView;
import com.baidu.input.ime.params.KeyParam;
import com.baidu.input.pub.Global;

import java.security.Permission;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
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

        View shown = ReflectionHelpers.getField(ime, "mInputView");
        assertSame(ime.softKeyboardView.getContainer(), shown);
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

    private static void tapKey(ImeService ime, char letter) {
        int[] keysAt = new int[2];
        ime.softKeyboardView.getContainer().getLocationInWindow(keysAt);
        for (KeyParam key : ime.softKeyboardView.keymap.keys) {
            if (key != null && key.textValueId == letter) {
                tap(ime.getWindow().getWindow().getDecorView()::dispatchTouchEvent,
                        keysAt[0] + key.keyBounds.centerX(), keysAt[1] + key.keyBounds.centerY());
            }
        }
    }

    /** Draws the window as the screen shows it (Robolectric draws none by itself). */
    private static void lookAt(ImeService ime) {
        View window = ime.getWindow().getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888)));
    }

    /** Taps the first word of the bar where the window drew it, and waits for composing to end. */
    private static void tapFirstWord(ImeService ime, Editable text) throws Exception {
        ShadowLooper.idleMainLooper();
        lookAt(ime);
        CandidateView candBar = ime.candidateView;
        Object slider = ReflectionHelpers.getField(candBar.candHandler, "slidingWindowManager");
        SlidingVisibleWindow<?> cells = ReflectionHelpers.getField(slider, "visibleWindow");
        ISlidingCell first = cells.getVisibleCells().get(0);
        Rect words = candBar.candHandler.getCandidateRect();
        int[] barAt = new int[2];
        candBar.getContainer().getLocationInWindow(barAt);
        tap(ime.getWindow().getWindow().getDecorView()::dispatchTouchEvent,
                barAt[0] + words.left + (first.getStart() + first.getEnd()) / 2,
                barAt[1] + words.centerY());
        idleUntil(() -> BaseInputConnection.getComposingSpanStart(text) < 0);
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

        tapKey(ime, 'a');
        final CandState cands = ime.inputEventHandler.getCandState();
        idleUntil(() -> cands.getCount() > 0);

        Editable text = field.getText();
        assertEquals("a", text.toString());
        assertEquals(0, BaseInputConnection.getComposingSpanStart(text));
        assertEquals("a", cands.getFirstString().value);

        // The bar is shown in the window while composing, and a tap on its first word chooses
        // it: "a" is committed and composing ends.
        assertTrue(bar.isShown());
        tapFirstWord(ime, text);
        assertEquals("a", text.toString());
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(text));
    }

    @Test
    public void twoWordsTypedAndChosenOneAfterTheOtherAreCommittedAsTyped() throws Exception {
        ImeService ime = showForATextField();
        final CandState cands = ime.inputEventHandler.getCandState();
        Editable text = field.getText();
        for (char c : "cab".toCharArray()) {
            tapKey(ime, c);
        }
        idleUntil(() -> "cab".equals(cands.getFirstString().value));
        tapFirstWord(ime, text);
        assertEquals("cab", text.toString());

        tapKey(ime, 'b');
        tapKey(ime, 'a');
        idleUntil(() -> "ba".equals(cands.getFirstString().value));
        tapFirstWord(ime, text);
        assertEquals("cabba", text.toString());
    }

    @Test
    public void spaceCommitsTheComposedWordAndDeleteThenGoesToTheField() throws Exception {
        ImeService ime = showForATextField();
        final CandState cands = ime.inputEventHandler.getCandState();
        Editable text = field.getText();
        tapKey(ime, 'a');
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

    @Test
    public void hidingAndDestroyingTheKeyboardThrowNowhere() throws Exception {
        // A task that throws on a worker thread (the rx executors of RxUtils, or RxJava, whose
        // RxJavaPlugins.onError hands an error without handler to the thread's handler) ends up
        // in the default uncaught-exception handler. The service's onDestroy ends the process
        // with System.exit once everything is saved: here the exit is refused and caught.
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitRefused();
            }
        });
        // A fresh process: nothing has opened the symbols panel yet.
        Global.textSymbolManager = null;
        try {
            ImeService ime = showForATextField();
            tapKey(ime, 'a');
            ime.hideWindow();
            try {
                ime.onDestroy();
                fail("onDestroy ends the process");
            } catch (ExitRefused expected) {
            }
            // The saves ran one after another on the serial worker; a task that threw there
            // reaches the handler as its thread ends.
            RxUtils.serialExecutor().submit(() -> { }).get();
            Thread.sleep(100);
        } finally {
            System.setSecurityManager(null);
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(Collections.emptyList(), thrown);
    }

    private static final class ExitRefused extends SecurityException {
    }
}
