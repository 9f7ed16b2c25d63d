package com.baidu.aiboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.os.SystemClock;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.widget.EditText;

import com.baidu.input.R;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.ime.cand.CandState;
import com.baidu.input.ime.cand.CandidateView;
import com.baidu.input.ime.cand.slide.ISlidingCell;
import com.baidu.input.ime.cand.slide.SlidingVisibleWindow;
import com.baidu.input.ime.editor.popupdelegate.logomenu.IMenuIcon;
import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input.ime.international.adapter.LayoutLeafNodeAdapter;
import com.baidu.input.ime.international.bean.InputType;
import com.baidu.input.ime.international.bean.Language;
import com.baidu.input.ime.international.bean.LanguageFactory;
import com.baidu.input.ime.international.model.ILanguageSetting;
import com.baidu.input.ime.international.model.LanguageManager;
import com.baidu.input.ime.international.util.LanguageCompat;
import com.baidu.input.ime.keymap.KeyMapHandwriting;
import com.baidu.input.ime.keymap.KeyMapNum9;
import com.baidu.input.ime.keymap.KeymapEn26;
import com.baidu.input.ime.keymap.KeymapSymbol26;
import com.baidu.input.ime.keymap.SoftKeyboardView;
import com.baidu.input.ime.keymap.emoji.KeyMapEmoji;
import com.baidu.input.ime.keymap.more.KeyMapCand;
import com.baidu.input.ime.keymap.more.KeyMapMoreCand;
import com.baidu.input.ime.params.IconParam;
import com.baidu.input.ime.params.KeyParam;
import com.baidu.input.ime.reconstruction.DraggableGridItemView;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.FLauncherManager;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.PreferenceKeys;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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

    private static void tap(Predicate<MotionEvent> view, int[] at) {
        tap(view, at[0], at[1]);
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

    /** Taps the key of the shown keymap whose value is the given code, where it is drawn. */
    private static void tapKey(ImeService ime, int value) {
        int[] keysAt = new int[2];
        ime.softKeyboardView.getContainer().getLocationInWindow(keysAt);
        for (KeyParam key : ime.softKeyboardView.keymap.keys) {
            if (key != null && key.textValueId == value) {
                tap(ime.getWindow().getWindow().getDecorView()::dispatchTouchEvent,
                        keysAt[0] + key.keyBounds.centerX(), keysAt[1] + key.keyBounds.centerY());
                return;
            }
        }
        throw new AssertionError("no key " + value + " on keymap " + ime.softKeyboardView.keymap.requestedKeymapType);
    }

    /** The function key n of the keymaps (written "F<n>", value 983040 | n). */
    private static final int F = 983040;

    /** Draws the window as the screen shows it (Robolectric draws none by itself). */
    private static void lookAt(ImeService ime) {
        View window = ime.getWindow().getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888)));
    }

    /** Taps the first word of the bar where the window drew it, and waits for composing to end. */
    private static void tapFirstWord(ImeService ime, Editable text) throws Exception {
        CandidateView candBar = ime.candidateView;
        Object slider = ReflectionHelpers.getField(candBar.candHandler, "slidingWindowManager");
        SlidingVisibleWindow<?> cells = ReflectionHelpers.getField(slider, "visibleWindow");
        // the bar lays its cells out when it is drawn after the core thread's candidates arrive
        idleUntil(() -> {
            lookAt(ime);
            return !cells.getVisibleCells().isEmpty();
        });
        ISlidingCell first = cells.getVisibleCells().get(0);
        Rect words = candBar.candHandler.getCandidateRect();
        int[] barAt = new int[2];
        candBar.getContainer().getLocationInWindow(barAt);
        tap(ime.getWindow().getWindow().getDecorView()::dispatchTouchEvent,
                barAt[0] + words.left + (first.getStart() + first.getEnd()) / 2,
                barAt[1] + words.centerY());
        idleUntil(() -> BaseInputConnection.getComposingSpanStart(text) < 0);
    }

    /** Taps the letters of the word, and then the word, first on the bar, into the field. */
    private static void chooseTheWordTyped(ImeService ime, String word, Editable text) throws Exception {
        for (char c : word.toCharArray()) {
            tapKey(ime, c);
        }
        CandState cands = ime.inputEventHandler.getCandState();
        idleUntil(() -> word.equals(cands.getFirstString().value));
        tapFirstWord(ime, text);
    }

    /** Taps the arrow the bar draws in its side area, which opens the more-candidates view. */
    private static void tapTheBarsArrow(ImeService ime) throws Exception {
        Rect arrow = ReflectionHelpers.getField(ime.candidateView.candHandler, "sideRect");
        int[] barAt = new int[2];
        ime.candidateView.getContainer().getLocationInWindow(barAt);
        tap(ime.getWindow().getWindow().getDecorView()::dispatchTouchEvent,
                barAt[0] + arrow.centerX(), barAt[1] + arrow.centerY());
        idleUntil(() -> ime.moreCandidateView.isShowing());
    }

    /**
     * Handwriting chosen in the language settings is the keyboard of the next field, which the
     * check looks at; pinyin is chosen again after it.
     */
    private static void checkHandwritingOnTheNextField(ImeService ime, Runnable check) throws Exception {
        ILanguageSetting setting = LanguageManager.getInstance().getLanguageSetting(Global.appContext);
        Language chinese = LanguageFactory.getDefaultLanguage();
        InputType handwriting = LanguageCompat.findInputTypeByCode(chinese, (byte) 2);
        new LayoutLeafNodeAdapter(handwriting.getLayouts().get(0), setting).setSelected(true);
        try {
            new TextFieldHost().moveInputHere(ime);
            idleUntil(() -> ime.softKeyboardView.keymap instanceof KeyMapHandwriting);
            check.run();
        } finally {
            InputType pinyin = LanguageCompat.findInputTypeByCode(chinese, (byte) 0);
            new LayoutLeafNodeAdapter(pinyin.getLayouts().get(0), setting).setSelected(true);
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
        Editable text = field.getText();
        chooseTheWordTyped(ime, "cab", text);
        assertEquals("cab", text.toString());

        chooseTheWordTyped(ime, "ba", text);
        assertEquals("cabba", text.toString());
    }

    @Test
    public void lettersDeleteSpaceAndEnterTappedOnTheKeyboardReachTheField() throws Exception {
        ImeService ime = showForATextField();
        Editable text = field.getText();
        for (int i = 1; i <= 3; i++) {
            tapKey(ime, "hit".charAt(i - 1));
            final int typed = i;
            idleUntil(() -> text.length() == typed);
        }
        assertEquals("hit", text.toString());
        assertEquals(0, BaseInputConnection.getComposingSpanStart(text));

        // Delete takes the last letter off the composed word; space then commits the word, and a
        // second space, with nothing composing, is typed.
        tapKey(ime, F | 36);
        idleUntil(() -> "hi".equals(text.toString()));
        tapKey(ime, F | 38);
        idleUntil(() -> BaseInputConnection.getComposingSpanStart(text) < 0);
        assertEquals("hi", text.toString());
        tapKey(ime, F | 38);
        idleUntil(() -> text.length() > 2);
        assertEquals("hi ", text.toString());
        // Enter goes to the field as its key event (Robolectric's framework hands the field the
        // key but does not edit its text).
        final int[] keySeen = new int[1];
        field.setOnKeyListener((v, code, event) -> {
            keySeen[0] = code;
            return false;
        });
        tapKey(ime, F | 39);
        idleUntil(() -> keySeen[0] != 0);
        assertEquals(KeyEvent.KEYCODE_ENTER, keySeen[0]);
    }

    @Test
    public void digitsSymbolsAndTheEnglishLayoutOpenFromTheirKeysAndGoBack() throws Exception {
        ImeService ime = showForATextField();
        Editable text = field.getText();
        SoftKeyboardView keyboard = ime.softKeyboardView;

        // 123 (F6) brings the digit keypad and back (F4) the letters; symbols (F1) the Chinese
        // symbols keymap 30 (input state 54); the digit and the symbol typed there reach the field.
        tapKey(ime, F | 6);
        idleUntil(() -> keyboard.keymap instanceof KeyMapNum9);
        tapKey(ime, '7');
        idleUntil(() -> text.length() == 1);
        tapKey(ime, F | 4);
        idleUntil(() -> keyboard.keymap.requestedKeymapType == 11);
        tapKey(ime, F | 1);
        idleUntil(() -> keyboard.keymap instanceof KeymapSymbol26);
        assertEquals(30, keyboard.keymap.requestedKeymapType);
        tapKey(ime, '，');
        idleUntil(() -> text.length() == 2);
        tapKey(ime, F | 4);
        idleUntil(() -> keyboard.keymap.requestedKeymapType == 11);
        assertEquals("7，", text.toString());

        // The language key (F95, F94) goes between the Chinese (pinyin) and English layouts of
        // the language settings; English letters are typed straight.
        tapKey(ime, F | 95);
        idleUntil(() -> keyboard.keymap instanceof KeymapEn26);
        tapKey(ime, 'o');
        tapKey(ime, 'k');
        idleUntil(() -> text.length() == 4);
        assertEquals("7，ok", text.toString());
        tapKey(ime, F | 94);
        idleUntil(() -> keyboard.keymap.requestedKeymapType == 11);
        assertEquals(11, keyboard.keymap.requestedKeymapType);
    }

    @Test
    public void aWordChosenInTheMoreCandidatesViewOpenedByTheBarsArrowIsCommitted() throws Exception {
        ImeService ime = showForATextField();
        final CandState cands = ime.inputEventHandler.getCandState();
        Editable text = field.getText();
        // A chosen word is offered again as a completion: with it the candidates of 'a' overflow
        // the bar, which draws its more arrow in the side area (action 1, key 9, panel mode 1).
        chooseTheWordTyped(ime, "abracadabra", text);
        tapKey(ime, 'a');
        idleUntil(() -> cands.getCount() > 1);
        lookAt(ime);
        assertFalse(ReflectionHelpers.<Boolean>getField(ime.candidateView.candHandler, "atFirstPage"));
        tapTheBarsArrow(ime);

        // The grid (keymap 33, grid key F55) opens with the candidates, the composed word first;
        // a tap on the completion where it is drawn commits it and closes the view.
        KeyMapCand grid = ime.moreCandidateView.currentKeyMap;
        assertTrue(grid instanceof KeyMapMoreCand);
        Object page = ReflectionHelpers.getField(grid, "curPage");
        CoreString[] words = ReflectionHelpers.getField(page, "cells");
        Rect[] cells = ReflectionHelpers.getField(page, "cellRects");
        assertEquals("a", words[0].value);
        int word = 1;
        while (!"abracadabra".equals(words[word].value)) {
            word++;
        }
        // The grid is drawn over the keys, inside the keyboard window's visible area.
        View view = ime.moreCandidateView.getContainer();
        View window = ime.getWindow().getWindow().getDecorView();
        InputMethodService.Insets insets = new InputMethodService.Insets();
        ime.onComputeInsets(insets);
        int[] at = new int[2];
        int[] windowAt = new int[2];
        view.getLocationOnScreen(at);
        window.getLocationOnScreen(windowAt);
        assertTrue(at[1] >= windowAt[1] + insets.visibleTopInsets);
        assertEquals(windowAt[1] + window.getHeight(), at[1] + view.getHeight());
        view.getLocationInWindow(at);
        Rect bounds = grid.keys[1].keyBounds;
        tap(view.getRootView()::dispatchTouchEvent, at[0] + bounds.left + cells[word].centerX(),
                at[1] + bounds.top + cells[word].centerY());
        idleUntil(() -> BaseInputConnection.getComposingSpanStart(text) < 0);
        assertEquals("abracadabraabracadabra", text.toString());
        assertFalse(ime.moreCandidateView.isShowing());
    }

    @Test
    public void theEmojiAndHandwritingPanelsOpenWithTheirKeymaps() throws Exception {
        ImeService ime = showForATextField();
        SoftKeyboardView keyboard = ime.softKeyboardView;

        // The emoji key (F7, input state 50) opens the emoji panel, keymap 18.
        tapKey(ime, F | 7);
        idleUntil(() -> keyboard.keymap instanceof KeyMapEmoji);
        assertEquals(18, keyboard.keymap.requestedKeymapType);

        // Handwriting chosen in the language settings is the keyboard of the next field.
        checkHandwritingOnTheNextField(ime, () -> assertEquals(12, keyboard.keymap.requestedKeymapType));
    }

    @Test
    public void theLogoMenuOpensFromTheBarWithNothingTypedAndTheSoundPanelSavesItsChoice()
            throws Exception {
        // A fresh process: no popup view and no settings store from an earlier service.
        Global.keymapPopupView = null;
        PreferenceManager.defaultPreference = null;
        ImeService ime = showForATextField();
        View window = ime.getWindow().getWindow().getDecorView();

        // With nothing typed the bar draws its logo, icon 1 of the default candidate style.
        lookAt(ime);
        Rect[] icons = ReflectionHelpers.getField(ime.candidateView.candHandler, "iconRects");
        IconParam logo = ime.candidateView.candHandler.candParam.loader.getIcon(1);
        assertEquals(0xF0000 | 31, logo.keyCode);
        int[] barAt = new int[2];
        ime.candidateView.getContainer().getLocationInWindow(barAt);
        tap(window::dispatchTouchEvent, barAt[0] + icons[1].centerX(), barAt[1] + icons[1].centerY());
        ShadowLooper.idleMainLooper();
        assertTrue(Global.keymapPopupView.isShowing());

        // It rests on the keys, and its icons show their pictures (the default set, logodef0 in
        // the assets).
        assertOnTheKeys(ime, Global.keymapPopupView.getChildAt(0));
        View menu = Global.keymapPopupView.getRootView();
        assertTrue(menuIconsWithPictures(menu) >= 8);

        // The menu's sound icon, tapped where it is drawn, opens the key sound panel over the keys.
        tapOverTheKeys(ime, menuIcon(menu, MenuFunction.CLICK_INDEX_SOUND));
        ShadowLooper.idleMainLooper();
        assertTrue(Global.keymapPopupView.isShowing());
        assertOnTheKeys(ime, Global.keymapPopupView.getChildAt(0));
        View tum = Global.keymapPopupView.findViewById(R.id.bt_tum);
        assertTrue(tum.isShown());
        tapOverTheKeys(ime, tum);
        ShadowLooper.idleMainLooper();

        // Hiding the keyboard closes the panel (keys are held while a popup shows), which saves
        // the chosen sound, type 2, for the next start.
        ime.hideWindow();
        ShadowLooper.idleMainLooper();
        assertFalse(Global.keymapPopupView.isShowing());
        assertEquals(2, PreferenceManager.defaultPreference.getInt(
                PreferenceKeys.getInstance().getKey(152), 1));
    }

    @Test
    public void theKeyboardAndItsLogoMenuShowOverAMenuOfTwoIconsSavedByAnEarlierVersion() throws Exception {
        Global.keymapPopupView = null;
        PreferenceManager.defaultPreference = null;
        ReflectionHelpers.setStaticField(FLauncherManager.class, "instance", null);
        // The menu an earlier version saved in slot 1 holds two icons, 3846 and 3848.
        FileSys.writeData((byte) 1, new byte[] {0x0F, 0x06, 0x0F, 0x08});
        try {
            ImeService ime = showForATextField();
            lookAt(ime);
            Rect[] icons = ReflectionHelpers.getField(ime.candidateView.candHandler, "iconRects");
            int[] barAt = new int[2];
            ime.candidateView.getContainer().getLocationInWindow(barAt);
            tap(ime.getWindow().getWindow().getDecorView()::dispatchTouchEvent,
                    barAt[0] + icons[1].centerX(), barAt[1] + icons[1].centerY());
            ShadowLooper.idleMainLooper();
            assertTrue(Global.keymapPopupView.isShowing());
            assertTrue(menuIconsWithPictures(Global.keymapPopupView.getRootView()) >= 8);
        } finally {
            FileSys.delete(FilesManager.getInstance().getFilePath("data1.dat"));
            ReflectionHelpers.setStaticField(FLauncherManager.class, "instance", null);
        }
    }

    private static int menuIconsWithPictures(View view) {
        int count = 0;
        if (view instanceof DraggableGridItemView && view.isShown()) {
            IMenuIcon icon = ReflectionHelpers.getField(view, "menuIcon");
            assertNotNull(icon.getMenuFunction().name(), icon.getIconBitmap());
            count++;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += menuIconsWithPictures(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }

    private static View menuIcon(View view, MenuFunction function) {
        if (view instanceof DraggableGridItemView) {
            IMenuIcon icon = ReflectionHelpers.getField(view, "menuIcon");
            if (icon != null && icon.getMenuFunction() == function) {
                return view;
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View at = menuIcon(((ViewGroup) view).getChildAt(i), function);
                if (at != null) {
                    return at;
                }
            }
        }
        return null;
    }

    /** A popup's view rests on the keys' bottom on the screen, where the keyboard is seen. */
    private static void assertOnTheKeys(ImeService ime, View view) {
        View keys = ime.softKeyboardView.getContainer();
        int[] keysAt = new int[2];
        int[] at = new int[2];
        keys.getLocationOnScreen(keysAt);
        view.getLocationOnScreen(at);
        assertEquals(keysAt[1] + keys.getHeight(), at[1] + view.getHeight());
    }

    /**
     * A tap on the keys where a popup's view is drawn over them, at that place of the keyboard
     * window; the popup's window, which lies over the keyboard's there, takes it.
     */
    private static void tapOverTheKeys(ImeService ime, View view) {
        View window = ime.getWindow().getWindow().getDecorView();
        int[] windowAt = new int[2];
        int[] popupAt = new int[2];
        int[] at = new int[2];
        window.getLocationOnScreen(windowAt);
        view.getRootView().getLocationOnScreen(popupAt);
        view.getLocationOnScreen(at);
        int x = at[0] - windowAt[0] + view.getWidth() / 2;
        int y = at[1] - windowAt[1] + view.getHeight() / 2;
        Rect keys = new Rect();
        ime.softKeyboardView.getContainer().getGlobalVisibleRect(keys);
        assertTrue(keys.contains(x, y));
        tap(view.getRootView()::dispatchTouchEvent,
                x + windowAt[0] - popupAt[0], y + windowAt[1] - popupAt[1]);
    }

    /** The keys of the keymap shown span the window's width, and its view is as tall as it. */
    private static void assertKeysFillTheWindowsWidth(ImeService ime) {
        int width = ime.getWindow().getWindow().getDecorView().getWidth();
        SoftKeyboardView keyboard = ime.softKeyboardView;
        int left = width;
        int right = 0;
        for (KeyParam key : keyboard.keymap.keys) {
            if (key != null) {
                left = Math.min(left, key.keyBounds.left);
                right = Math.max(right, key.keyBounds.right);
            }
        }
        String keymap = "keymap " + keyboard.keymap.requestedKeymapType;
        assertEquals(keymap, 0, left);
        assertEquals(keymap, width, right);
        assertEquals(keymap, width, keyboard.getContainer().getWidth());
        assertEquals(keymap, keyboard.keymap.panel.bounds.height(), keyboard.getContainer().getHeight());
    }

    /**
     * The main pinyin keymap and each keymap that its keys open (digits, symbols, English, voice,
     * emoji, the more-candidates grid) and handwriting fill the window's width; letters tapped
     * where they are drawn compose, and the word chosen lands in the field.
     */
    private void typeOnEachKeymap(ImeService ime) throws Exception {
        SoftKeyboardView keyboard = ime.softKeyboardView;
        Editable text = field.getText();
        assertEquals(11, keyboard.keymap.requestedKeymapType);
        assertKeysFillTheWindowsWidth(ime);
        // The keys grow down the keymap with the screen too: a letter is a finger's height.
        for (KeyParam key : keyboard.keymap.keys) {
            if (key != null && key.textValueId == 'a') {
                assertTrue(key.keyBounds.height() >= 30 * ime.getResources().getDisplayMetrics().density);
            }
        }
        // The key that opens a keymap, the keymap, and its key back.
        int[][] keymaps = {{F | 6, 8, F | 4}, {F | 1, 30, F | 4}, {F | 95, 6, F | 94}, {F | 72, 21, F | 4}};
        for (int[] keys : keymaps) {
            tapKey(ime, keys[0]);
            idleUntil(() -> keyboard.keymap.requestedKeymapType == keys[1]);
            assertEquals(keys[1], keyboard.keymap.requestedKeymapType);
            assertKeysFillTheWindowsWidth(ime);
            tapKey(ime, keys[2]);
            idleUntil(() -> keyboard.keymap.requestedKeymapType == 11);
            assertEquals(11, keyboard.keymap.requestedKeymapType);
        }
        // Words chosen are offered again as completions: with five of them the candidates of 'a'
        // overflow the bar (also in landscape), whose arrow opens the more-candidates grid.
        CandState cands = ime.inputEventHandler.getCandState();
        for (String word : new String[] {"abracadabra", "alohomora", "avadakedavra", "aparecium", "aguamenti"}) {
            chooseTheWordTyped(ime, word, text);
        }
        assertEquals("abracadabraalohomoraavadakedavraapareciumaguamenti", text.toString());
        tapKey(ime, 'a');
        idleUntil(() -> cands.getCount() > 5);
        lookAt(ime);
        tapTheBarsArrow(ime);
        idleUntil(() -> ime.moreCandidateView.getContainer().isLaidOut());
        int width = ime.getWindow().getWindow().getDecorView().getWidth();
        assertEquals(width, ime.moreCandidateView.getContainer().getWidth());
        KeyMapCand grid = ime.moreCandidateView.currentKeyMap;
        assertEquals(width, grid.panel.bounds.width());
        // Its back key closes it.
        View view = ime.moreCandidateView.getContainer();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (KeyParam key : grid.keys) {
            if (key != null && key.textValueId == (F | 4)) {
                tap(view.getRootView()::dispatchTouchEvent, at[0] + key.keyBounds.centerX(),
                        at[1] + key.keyBounds.centerY());
            }
        }
        idleUntil(() -> !ime.moreCandidateView.isShowing());
        assertFalse(ime.moreCandidateView.isShowing());

        tapKey(ime, F | 7);
        idleUntil(() -> keyboard.keymap instanceof KeyMapEmoji);
        assertKeysFillTheWindowsWidth(ime);
        checkHandwritingOnTheNextField(ime, () -> assertKeysFillTheWindowsWidth(ime));
    }

    /** A phone with a microphone, the permission granted. */
    private ImeService showOnAPhone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        return showForATextField();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void onAPhoneEachKeymapFillsTheWidthAndTheLettersTappedThereAreTyped() throws Exception {
        typeOnEachKeymap(showOnAPhone());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
    public void inLandscapeEachKeymapFillsTheWidthUnderTheEditorAndTheLettersTappedThereAreTyped()
            throws Exception {
        ImeService ime = showOnAPhone();
        // The field is edited fullscreen: its text above the candidate bar, the keys below.
        assertTrue(ime.isFullscreenMode());
        int[] barAt = new int[2];
        ime.candidateView.getContainer().getLocationInWindow(barAt);
        View window = ime.getWindow().getWindow().getDecorView();
        assertEquals(window.getHeight(), barAt[1] + ime.candidateView.getContainer().getHeight()
                + ime.softKeyboardView.getContainer().getHeight());
        typeOnEachKeymap(ime);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theKeyboardShownWhenThePhoneTurnsKeepsTyping() throws Exception {
        ImeService ime = showForATextField();
        CandState cands = ime.inputEventHandler.getCandState();
        tapKey(ime, 'b');
        idleUntil(() -> "b".equals(cands.getFirstString().value));

        // The phone turns: the configuration changes, and the field's screen, made again in
        // landscape, starts the input on its field; the field is edited fullscreen.
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-land-xxhdpi");
        ime.onConfigurationChanged(ime.getResources().getConfiguration());
        TextFieldHost turned = new TextFieldHost();
        turned.moveInputHere(ime);
        ShadowLooper.idleMainLooper();
        assertTrue(ime.isFullscreenMode());
        View window = ime.getWindow().getWindow().getDecorView();
        assertEquals(1920, window.getWidth());
        assertEquals(1080, window.getHeight());
        assertKeysFillTheWindowsWidth(ime);
        chooseTheWordTyped(ime, "ba", turned.field.getText());
        assertEquals("ba", turned.field.getText().toString());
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
