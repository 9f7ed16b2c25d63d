package com.baidu.aiboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.ServiceLocator3;
import com.baidu.input.ImeApplicationLike;
import com.baidu.input.R;
import com.baidu.input.common.network.retrofit.RetrofitUtils;
import com.baidu.input.gamekeyboard.GameKeyboardManager;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.handwriting.HandWritingUtils;
import com.baidu.input.ime.handwriting.IHandWritingEventHandler;
import com.baidu.input.ime.international.adapter.LayoutLeafNodeAdapter;
import com.baidu.input.ime.international.bean.InputType;
import com.baidu.input.ime.international.bean.LanguageFactory;
import com.baidu.input.ime.international.model.ILanguageSetting;
import com.baidu.input.ime.international.model.LanguageManager;
import com.baidu.input.ime.international.util.LanguageCompat;
import com.baidu.input.ime.international.view.LanguageAndInputTypeSettingActivity;
import com.baidu.input.ime.keymap.KeyMapHandwriting;
import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuIcon;
import com.baidu.input.ime.floatmode.FloatModeManager;
import com.baidu.input.ime.floatmode.KeyboardFloatingContainer;
import com.baidu.input.ime.front.clipboard.RecordManager;
import com.baidu.input.ime.front.clipboard.RecordService;
import com.baidu.input.ime.front.utils.ClipManager;
import com.baidu.input.ime.keymap.KeymapVoice;
import com.baidu.input.ime.keymap.emoji.KeyMapEmoji;
import com.baidu.input.ime.ocr.ui.OcrCameraActivity;
import com.baidu.input.ime.ocr.ui.OcrMaskActivity;
import com.baidu.input.ime.params.KeyParam;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.searchservice.frame.SearchServiceCandState;
import com.baidu.input.ime.searchservice.utils.GlobalSetting;
import com.baidu.input.ime.editor.popupdelegate.VoicePanelEntranceManager;
import com.baidu.input.ime.voicerecognize.helper.BasicVoiceAreaHandlerHelper;
import com.baidu.input.ime.voicerecognize.ui.AbsVoiceHandler;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.runner.AbsRunner;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.voice.model.VoiceError;
import com.baidu.input.voice.presenter.nlu.NluResult;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAccessibilityManager;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The keyboard's panels, each opened from the running keyboard the way its key or menu icon opens
 * it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImePanelsTest {

    private TextFieldHost host;

    @Before
    public void freshSettingsAndFloatingWindow() {
        PreferenceManager.defaultPreference = null;
        PreferenceManager.init(RuntimeEnvironment.getApplication());
        keyboardBackInItsWindow();
        host = new TextFieldHost();
    }

    /**
     * Float mode and the game keyboard end with each test, so later tests get the plain keyboard:
     * the float setting is turned off again, and the key icons, scaled once for the keyboard that
     * loaded them, are loaded again.
     */
    @After
    public void keyboardBackInItsWindow() {
        FloatModeManager.setCandState(null);
        FloatModeManager.setFloatEnabled(false);
        ServiceLocator3.getConfig().setFloatMode(false);
        ReflectionHelpers.setStaticField(KeymapLoader.class, "iconBitmaps", null);
        ImePref.floatModeEnabled = false;
        ServiceLocator3.getConfig().setFloatMode(false);
        Global.keymapPopupView = null;
        ReflectionHelpers.setStaticField(KeyboardFloatingContainer.class, "instance", null);
        ReflectionHelpers.setStaticField(KeyboardFloatingContainer.class, "popupWindow", null);
        ReflectionHelpers.setStaticField(GameKeyboardManager.class, "instance", null);
    }

    private ImeService show() {
        ImeService ime = host.startInput(Robolectric.buildService(ImeService.class).create().get());
        TextFieldHost.giveWindowToken(ime);
        ime.showWindow(true);
        ShadowLooper.idleMainLooper();
        return ime;
    }

    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Lays the window of the view out at 480x800 and draws it, as the screen would. */
    private static View drawWindowOf(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        root.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper();
        return root;
    }

    /** The row of a list drawn whose text view of that id says the name, or null. */
    private static View rowNamed(RecyclerView rows, int id, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (name.equals(((TextView) rows.getChildAt(i).findViewById(id)).getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static void tapAt(View root, int x, int y) {
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A tap in the middle of the view, on the window it is drawn in. */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        tapAt(view.getRootView(), at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
    }

    /** A tap on the key of that value (a letter, or 983040 | n for "F<n>"), where it is drawn. */
    private static void tapKey(ImeService ime, int value) {
        for (KeyParam key : ime.softKeyboardView.keymap.keys) {
            if (key != null && key.textValueId == value) {
                tapOnKeyboard(ime, key.keyBounds);
            }
        }
    }

    /** A tap in the middle of an area of the keyboard, where the keyboard is drawn now. */
    private static void tapOnKeyboard(ImeService ime, Rect area) {
        View keys = ime.softKeyboardView.getContainer();
        int[] at = new int[2];
        keys.getLocationInWindow(at);
        tapAt(keys.getRootView(), at[0] + area.centerX(), at[1] + area.centerY());
    }

    /** The candidate bar and every key as drawn lie inside the floating window. */
    private static void assertBarAndKeysInsideTheFloatingWindow(ImeService ime) {
        View window = KeyboardFloatingContainer.getInstance(ime);
        View bar = ime.candidateView.getContainer();
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        boolean inside = at[1] >= 0 && at[0] + bar.getWidth() <= window.getWidth();
        for (KeyParam key : ime.softKeyboardView.keymap.keys) {
            inside &= key == null || key.keyBounds.right <= window.getWidth();
        }
        assertTrue(inside);
    }

    @Test
    public void theVoiceKeyOpensThePanelWhichListensAndHandlesTheStandInsNoSpeech() throws Exception {
        // A phone with a microphone, the permission granted: the keyboard shows and wake-up
        // listens, though no licence file ships for the speech stand-in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        ImeService ime = show();
        assertSame(ime.getAiWakeUpVoiceMode(), ime.getCurrentVoiceMode());

        tapKey(ime, 983040 | 72);
        idle(10);
        assertTrue(ime.softKeyboardView.keymap instanceof KeymapVoice);
        // Its talk button (the language label beside the microphone) starts a recognition; the
        // stand-in hears nothing and the panel takes its "no speech" error.
        AbsVoiceHandler panel = ReflectionHelpers.getField(ime.softKeyboardView.keymap, "voiceHandler");
        tapOnKeyboard(ime, ReflectionHelpers.getField(panel, "labelRect"));
        idle(20);
        assertEquals(0, panel.getState());
        assertEquals(7001, panel.getErrorCode());
    }

    @Test
    public void aRecognitionErrorReachesTheVoicePanelWhileAScreenReaderExploresByTouch() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        ImeService ime = show();
        tapKey(ime, 983040 | 72);
        idle(10);
        AbsVoiceHandler panel = ReflectionHelpers.getField(ime.softKeyboardView.keymap, "voiceHandler");
        // The screen reader is on, and the panel was opened from the candidate bar's voice icon.
        ShadowAccessibilityManager reader = shadowOf((AccessibilityManager) ime.getSystemService(Context.ACCESSIBILITY_SERVICE));
        reader.setEnabled(true);
        reader.setTouchExplorationEnabled(true);
        VoicePanelEntranceManager.setEntrance(1);
        try {
            BasicVoiceAreaHandlerHelper recognizer = ReflectionHelpers.getField(panel, "areaHelper");
            recognizer.onFinish("", null, null, null, new VoiceError(3, 3001), 0);
            idle(5);
            assertEquals(0, panel.getState());
            assertEquals(3001, panel.getErrorCode());
        } finally {
            reader.setTouchExplorationEnabled(false);
            reader.setEnabled(false);
        }
    }

    /** The phone's address book: Ann, with a mobile and a work number. */
    public static class AnnsAddressBook extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(columns);
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                rows.addRow(new Object[] {1, "Ann"});
            } else if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                rows.addRow(new Object[] {"5550101", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, null});
                rows.addRow(new Object[] {"5550202", ContactsContract.CommonDataKinds.Phone.TYPE_WORK, null});
            }
            return rows;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void aContactNamedToTheVoicePanelIsTypedWithBothItsNumbersWhenTheyAreConfirmed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_CONTACTS);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        Robolectric.setupContentProvider(AnnsAddressBook.class, ContactsContract.AUTHORITY);
        ImeService ime = show();
        tapKey(ime, 983040 | 72);
        idle(10);
        AbsVoiceHandler panel = ReflectionHelpers.getField(ime.softKeyboardView.keymap, "voiceHandler");
        tapOnKeyboard(ime, ReflectionHelpers.getField(panel, "labelRect"));
        idle(20);
        // The recognizer ends its turn with the contacts domain naming Ann: her card shows.
        BasicVoiceAreaHandlerHelper recognizer = ReflectionHelpers.getField(panel, "areaHelper");
        recognizer.onFinish("", NluResult.parse(new JSONObject("{\"merged_res\":{\"semantic_form\":{\"parsed_text\":\"Ann\","
                + "\"raw_text\":\"Ann\",\"results\":[{\"domain\":\"contacts\",\"intent\":\"view\",\"score\":1,"
                + "\"object\":{\"name\":\"Ann\"}}]}}}")), null, null, VoiceError.NO_ERROR, 0);
        idle(20);
        View window = drawWindowOf(ime.getWindow().getWindow().getDecorView());
        View card = window.findViewById(R.id.contacts_card_container);
        assertEquals("Ann", ((TextView) card.findViewById(R.id.voice_card_name)).getText().toString());

        // Her two numbers are offered checked, and confirm types them both.
        tap(card);
        idle(5);
        PopupWindow numbers = ReflectionHelpers.getField(((RecyclerView) card.getParent()).getAdapter(), "popupWindow");
        tap(drawWindowOf(numbers.getContentView()).findViewById(R.id.voice_card_dialog_confirm));
        idle(5);
        assertEquals("Ann:" + ime.getString(R.string.voice_card_number_type_mobile) + ":5550101 "
                + ime.getString(R.string.voice_card_number_type_work) + ":5550202", host.field.getText().toString());
    }

    @Test
    public void theEmojiPanelShowsItsGroupsAndATappedEmojiLandsInTheField() throws Exception {
        ImeService ime = show();
        tapKey(ime, 983040 | 7);
        idle(10);
        KeyMapEmoji panel = (KeyMapEmoji) ime.softKeyboardView.keymap;
        // The tabs of the nine groups have their icons; the third holds the animals.
        assertEquals(9, Global.emojiPkgManager.categoryIcons.get(0).size());
        assertNotNull(Global.emojiPkgManager.categoryIcons.get(0).get(2));
        Object tabs = ReflectionHelpers.getField(panel, "categoryView");
        Rect strip = ReflectionHelpers.getField(tabs, "bounds");
        int tabWidth = ReflectionHelpers.getField(tabs, "mCellWidth");
        tapOnKeyboard(ime, new Rect(strip.left + 2 * tabWidth, strip.top, strip.left + 3 * tabWidth, strip.bottom));
        idle(5);
        // The panel is drawn again with that tab chosen, as the screen shows it.
        drawWindowOf(ime.getWindow().getWindow().getDecorView());

        Object page = ReflectionHelpers.getField(panel, "leftPage");
        Object firstCell = ((Object[]) ReflectionHelpers.callInstanceMethod(page, "getCells"))[0];
        tapOnKeyboard(ime, ReflectionHelpers.getField(firstCell, "rect"));
        idle(10);
        assertEquals(new String(Character.toChars(0x1F400)), host.field.getText().toString());
    }

    @Test
    public void theFloatModeIconFloatsTheKeyboardAndItsKeysType() throws Exception {
        ImeService ime = show();
        new MenuIcon(MenuFunction.CLICK_INDEX_FLOAT_MODE, "", null).performClick();
        // The placeholder left in the window opens the floating window when it is drawn.
        drawWindowOf(ime.getWindow().getWindow().getDecorView());

        assertTrue(KeyboardFloatingContainer.getInstance(ime).isShowing());
        View keys = ime.softKeyboardView.getContainer();
        assertSame(KeyboardFloatingContainer.getInstance(ime), keys.getParent().getParent());
        assertBarAndKeysInsideTheFloatingWindow(ime);
        tapKey(ime, 'a');
        idle(30);
        assertEquals("a", host.field.getText().toString());
    }

    @Test
    public void theFloatingKeyboardDraggedPastItsHighestPlaceStillGoesUp() throws Exception {
        ImeService ime = show();
        new MenuIcon(MenuFunction.CLICK_INDEX_FLOAT_MODE, "", null).performClick();
        drawWindowOf(ime.getWindow().getWindow().getDecorView());
        View handle = ReflectionHelpers.getField(KeyboardFloatingContainer.getInstance(ime), "moveButton");
        int before = FloatModeManager.getTop();

        // The move handle is dragged from the bottom of the 800 px screen to its top.
        long now = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 790, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 0, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 0, 0));

        assertTrue(FloatModeManager.getTop() > before);
    }

    @Test
    public void aGamesFieldGetsTheGameStripAndItsKeyboardTypes() throws Exception {
        host.info.packageName = "com.tencent.tmgp.sgame";
        ImeService ime = show();
        assertSame(ime.getTinyVoiceFloatCandState(), ime.getCurentState());
        drawWindowOf(ime.getWindow().getWindow().getDecorView());
        assertTrue(KeyboardFloatingContainer.getInstance(ime).isShowing());

        // The strip's keyboard key (86) opens the game keyboard in the floating window.
        ime.inputEventHandler.handleKey(86);
        ShadowLooper.idleMainLooper();
        assertSame(ime.getGameFloatCandState(), ime.getCurentState());
        assertBarAndKeysInsideTheFloatingWindow(ime);
        tapKey(ime, 'a');
        idle(30);
        assertEquals("a", host.field.getText().toString());
    }

    @Test
    public void aCopiedTextIsPastedFromTheClipboardPanel() throws Exception {
        ReflectionHelpers.setStaticField(ClipManager.class, "primaryClipListener", null);
        ReflectionHelpers.setStaticField(ClipManager.class, "receiverRegistered", false);
        ReflectionHelpers.setStaticField(RecordManager.class, "instance", null);
        ImeService ime = show();
        ClipboardManager clipboard = (ClipboardManager) ime.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", "hello clip"));
        // The keyboard records the copy through RecordService, which works on its own thread.
        Intent record = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        RecordService recorder = Robolectric.buildService(RecordService.class, record).create().startCommand(0, 1).get();
        shadowOf((Looper) ReflectionHelpers.getField(recorder, "mServiceLooper")).idle();

        ime.inputEventHandler.handleKey(76);
        idle(10);
        View panel = Global.keymapPopupView.getRootView();
        View row = panel.findViewById(R.id.item);
        // The row is tapped beside its text, which keeps taps for its symbol links.
        int[] at = new int[2];
        row.getLocationInWindow(at);
        tapAt(panel, at[0] + row.getWidth() - 4, at[1] + row.getHeight() / 2);
        idle(10);
        assertEquals("hello clip", host.field.getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theSearchIconOpensTheSearchPanelAndTheTranslateIconItsTranslateType() throws Exception {
        GlobalSetting.setSearchType(0);
        ImeService ime = show();
        new MenuIcon(MenuFunction.CLICK_INDEX_SEARCH, "", null).performClick();
        idle(10);
        assertSame(ime.getSearchServiceCandState(), ime.getCurentState());
        View window = drawWindowOf(ime.getWindow().getWindow().getDecorView());
        assertTrue(window.findViewById(R.id.card_suggest).isShown());
        // What is typed goes to the panel's editor.
        tapKey(ime, 'h');
        idle(10);
        tapKey(ime, 'i');
        idle(10);
        assertEquals("hi", ((SearchServiceCandState) ime.getSearchServiceCandState()).getEditorBar().getText().toString());
        assertEquals("", host.field.getText().toString());

        new MenuIcon(MenuFunction.CLICK_INDEX_TRANSLATE, "", null).performClick();
        idle(10);
        drawWindowOf(window);
        assertEquals(5, GlobalSetting.getSearchType());
        assertTrue(window.findViewById(R.id.translate_layout).isShown());
        // With no network it finds nothing to suggest.
        assertTrue(window.findViewById(R.id.list_empty_inc).isShown());
        // Enter commits the letters being composed, and Enter again submits them from the panel's
        // editor: offline it ends in the panel's no-network page.
        tapKey(ime, 983040 | 39);
        idle(5);
        tapKey(ime, 983040 | 39);
        idle(10);
        drawWindowOf(window);
        assertEquals(ime.getString(R.string.search_net_error), ((TextView) window.findViewById(R.id.search_err_txt)).getText().toString());
        assertTrue(window.findViewById(R.id.search_err_txt).isShown());
        assertEquals("", host.field.getText().toString());
    }

    @Test
    public void strokesOnTheHandwritingPanelReachTheCoreWhoseEmptyAnswerIsHandled() throws Exception {
        ReflectionHelpers.setStaticField(FilesManager.class, "instance", null);
        ImeService ime = show();
        // The pinyin keys are not written over while the keyboard handwriting setting is none.
        assertNull(ime.softKeyboardView.handWritingView);
        // The language settings, online, ask the server for the types to add: its list names the
        // handwriting type (code 2 of the default language), which comes with the app.
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().startsWith("/v5/gl/list/") ? new MockResponse().setBody(LANGUAGES)
                        : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        Context app = RuntimeEnvironment.getApplication();
        RetrofitUtils.init(ImeApplicationLike.getBaseConfiguration(app).baseUrl(server.url("/").toString()).build());
        ReflectionHelpers.setStaticField(APIWrapper.class, "apiService", null);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        InputType handwriting = LanguageCompat.findInputTypeByCode(LanguageFactory.getDefaultLanguage(), (byte) 2);
        File installed = new File(FilesManager.getInstance().getFilePath(StrGroup.iptFiles[24]));
        ILanguageSetting setting = LanguageManager.getInstance().getLanguageSetting(Global.appContext);
        try {
            ActivityController<LanguageAndInputTypeSettingActivity> languages = Robolectric.buildActivity(
                    LanguageAndInputTypeSettingActivity.class, new Intent().putExtra("key_uid", 48424)).setup();
            View screen = drawWindowOf(languages.get().getWindow().getDecorView());
            RecyclerView toAdd = screen.findViewById(R.id.uninstall_languages);
            int listed = toAdd.getAdapter().getItemCount();
            // A tap on its row: the type comes with the app, so its download button steps to 100 %
            // with no file, and the installer puts the bundled data file in place on its thread.
            tap(rowNamed(toAdd, R.id.uninstalled_input_type_name, handwriting.getName()).findViewById(R.id.input_type_item));
            for (int i = 0; i < 250 && (toAdd.getAdapter().getItemCount() == listed || !AbsRunner.canRun()); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            languages.pause();
            drawWindowOf(screen);
            assertNull(rowNamed(toAdd, R.id.uninstalled_input_type_name, handwriting.getName()));
            assertNotNull(rowNamed((RecyclerView) screen.findViewById(R.id.installed_languages), R.id.installed_input_type_name, handwriting.getName()));
            assertTrue(setting.getSelectedTypes().contains(handwriting));
            assertTrue(Global.isHandWritingFileReady());
            // Back on the keyboard, it offers to switch to the type just added: Switch chooses its
            // layout (LayoutLeafNodeAdapter.setSelected), which the keyboard takes at the next field.
            drawWindowOf(ime.getWindow().getWindow().getDecorView());
            tap(Global.keymapPopupView.findViewById(R.id.language_switch_dialog_switch));
            ShadowLooper.idleMainLooper();
            assertFalse(Global.keymapPopupView.isShowing());
            host.moveInputHere(ime);
            idle(10);
            assertTrue(ime.softKeyboardView.keymap instanceof KeyMapHandwriting);
            View window = drawWindowOf(ime.getWindow().getWindow().getDecorView());

            // A stroke across the writing area (key F53) where the panel draws it.
            Rect area = null;
            for (KeyParam key : ime.softKeyboardView.keymap.keys) {
                if (key != null && key.textValueId == (983040 | 53)) {
                    area = key.keyBounds;
                }
            }
            int[] at = new int[2];
            ime.softKeyboardView.getContainer().getLocationInWindow(at);
            int x = at[0] + area.left + area.width() / 4;
            int y = at[1] + area.centerY();
            long now = SystemClock.uptimeMillis();
            window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int i = 1; i <= 10; i++) {
                window.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, x + 8 * i, y + 3 * i, 0));
            }
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, x + 80, y + 30, 0));
            IHandWritingEventHandler strokes = ime.softKeyboardView.handWritingEventHandler;
            assertFalse(strokes.isInputEmpty());

            // Each stroke goes to the core; after the recognition delay the panel asks it for the
            // character, which the stand-in does not recognise: no candidate, nothing in the field,
            // and the panel is ready for the next character.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertTrue(strokes.isInputEmpty());
            assertEquals(0, ime.inputEventHandler.getCandState().getCount());
            assertEquals("", host.field.getText().toString());
        } finally {
            InputType pinyin = LanguageCompat.findInputTypeByCode(LanguageFactory.getDefaultLanguage(), (byte) 0);
            new LayoutLeafNodeAdapter(pinyin.getLayouts().get(0), setting).setSelected(true);
            ime.onFinishInput();
            installed.delete();
            HandWritingUtils.hwState = 0;
            ReflectionHelpers.setStaticField(FilesManager.class, "instance", null);
            ReflectionHelpers.setField(LanguageManager.getInstance(), "setting", null);
            server.shutdown();
            RetrofitUtils.init(ImeApplicationLike.getBaseConfiguration(app).build());
            ReflectionHelpers.setStaticField(APIWrapper.class, "apiService", null);
            Global.networkType = 0;
            PreferenceManager.mmkvPreference.putBoolean("KEY_switch_language_dialog_shown", true).apply();
        }
    }

    /** The server's list of the types to add: the handwriting type, which the app carries. */
    private static final String LANGUAGES = "{\"data\":[{\"id\":1,\"name\":\"手写\",\"language_code\":\"手写\",\"version\":1}]}";

    @Test
    public void ocrGoesFromAGalleryPictureThroughItsMaskToTheNoNetworkEnd() throws Exception {
        ImeService ime = show();
        ime.inputEventHandler.handleKey(126);
        Intent toCamera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        OcrCameraActivity camera = Robolectric.buildActivity(OcrCameraActivity.class, toCamera).setup().get();
        drawWindowOf(camera.getWindow().getDecorView());
        tap(camera.findViewById(R.id.gallery_btn));
        ShadowLooper.idleMainLooper();

        Intent toMask = shadowOf(camera).getNextStartedActivity();
        assertNotNull(toMask);
        OcrMaskActivity mask = Robolectric.buildActivity(OcrMaskActivity.class, toMask).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(mask).getNextStartedActivityForResult();
        File picture = new File(mask.getFilesDir(), "page.png");
        Bitmap page = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        page.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(mask).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle(30);
        // The mask takes the picture when it is drawn; recognising it needs the network.
        drawWindowOf(mask.getWindow().getDecorView());
        tap(mask.findViewById(R.id.mask_all_btn));
        idle(50);
        assertEquals(mask.getString(R.string.ocr_no_internet_error), ShadowToast.getTextOfLatestToast());
    }
}
