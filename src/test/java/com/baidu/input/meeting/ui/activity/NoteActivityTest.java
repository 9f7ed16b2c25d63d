package com.baidu.input.meeting.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.aiboard.ImeService;
import com.baidu.input.ImeApplicationLike;
import com.baidu.input.R;
import com.baidu.input.common.network.retrofit.RetrofitUtils;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.meeting.NoteUtils;
import com.baidu.input.meeting.db.DBManager;
import com.baidu.input.meeting.service.NoteService;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.util.NetworkStateReceiver;
import com.baidu.util.Base64Encoder;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NoteActivityTest {

    private static void bindNoteService(Application app) {
        Intent bind = new Intent(app, NoteService.class);
        NoteService service = Robolectric.buildService(NoteService.class, bind).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, NoteService.class), service.onBind(bind));
    }

    @Test
    public void creatingANoteThroughTheNoteServiceShowsTheCreatingDialog() {
        Application app = RuntimeEnvironment.getApplication();
        bindNoteService(app);

        NoteActivity page = Robolectric.buildActivity(NoteActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertFalse(page.isFinishing());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        String creating = String.format(page.getString(R.string.note_creating), NoteUtils.getNoteTypeName(page, 0));
        assertEquals(creating, ((TextView) loading.findViewById(R.id.loading_tv)).getText().toString());
        // the dialog's own background, as its window is see-through
        assertNotNull(((View) loading.findViewById(R.id.loading_tv).getParent()).getBackground());
    }

    @Test
    public void aNewNoteRecordsIntoItsOwnFileIsRenamedListedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/" + ImeService.class.getName());
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        new NetworkStateReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The microphone hears a steady 0x11 sound, 100 ms a read.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int length, boolean blocking) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                }
                Arrays.fill(buffer, offset, offset + length, (byte) 0x11);
                return length;
            }
        });
        File record = new File(FilesManager.getInstance().getFilePath("meeting_n1.wav"));
        ShadowStatFs.registerStats(record.getParentFile(), 100000, 100000, 100000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(record.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        String me = NoteUtils.getUserId();
        long now = System.currentTimeMillis();
        MockWebServer server = new MockWebServer();
        final MockResponse created = new MockResponse().setBody(Base64Encoder.B64Encode("{\"status\":0,\"data\":{\"noteId\":\"n1\","
                + "\"serverTime\":" + now + ",\"startTime\":" + now + ",\"meetingStatus\":1,\"hostId\":\"" + me
                + "\",\"type\":0,\"title\":\"Note(1)\",\"members\":[{\"userId\":\"" + me + "\",\"name\":\"\"}]}}", "UTF-8"));
        // the note's answer goes to the note's request alone, whatever else asks the server meanwhile
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().startsWith("/v5/meeting/create/") ? created : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        RetrofitUtils.init(ImeApplicationLike.getBaseConfiguration(app).baseUrl(server.url("/").toString()).build());
        ReflectionHelpers.setStaticField(APIWrapper.class, "apiService", null);
        bindNoteService(app);
        try {
            ActivityController<NoteListActivity> list = Robolectric.buildActivity(NoteListActivity.class).setup();
            tap(list.get(), list.get().getString(R.string.note_main_single_title));
            list.pause().stop();
            NoteActivity note = Robolectric.buildActivity(NoteActivity.class,
                    shadowOf(list.get()).getNextStartedActivity()).setup().get();
            for (int i = 0; i < 100 && record.length() <= 44 + 3200; i++) {
                idle(1);
            }

            RecordedRequest request;
            do {
                request = server.takeRequest(0, TimeUnit.SECONDS);
            } while (request != null && !"/v5/meeting/create/".equals(request.getRequestUrl().encodedPath()));
            assertTrue(request != null);
            EditText title = (EditText) ((ViewGroup) note.findViewById(R.id.note_title_bar)).getChildAt(1);
            // the nick name entry beside it says whose note it is, the default name before one is set
            assertTrue(((TextView) ((ViewGroup) note.findViewById(R.id.note_title_bar)).getChildAt(2)).getText().length() > 0);
            title.setText("Budget review");
            tap(note, note.getString(R.string.bt_finish));
            idle(10);
            ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
            tap(note, note.getString(R.string.bt_back));
            idle(10);
            assertTrue(note.isFinishing());
            // The closing session reads the shipped tail frame, so the note ends without a voice error.
            assertFalse(ShadowToast.showedToast(note.getString(R.string.error_vocie_recod)));
            byte[] wav = new byte[(int) record.length()];
            try (RandomAccessFile in = new RandomAccessFile(record, "r")) {
                in.readFully(wav);
            }
            assertTrue(wav.length > 44 + 3200);
            assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
            byte[] sound = new byte[wav.length - 44];
            Arrays.fill(sound, (byte) 0x11);
            assertArrayEquals(sound, Arrays.copyOfRange(wav, 44, wav.length));

            list.restart().resume();
            idle(10);
            layOut(list.get());
            RecyclerView rows = list.get().findViewById(R.id.meeting_note_list_listview);
            View row = rows.findViewHolderForAdapterPosition(1).itemView;
            assertEquals("Budget review", ((TextView) row.findViewById(R.id.meeting_note_item_view_title)).getText().toString());
            list.get().findViewById(R.id.meeting_toolbar_edit).performClick();
            layOut(list.get());
            rows.findViewHolderForAdapterPosition(1).itemView.performClick();
            list.get().findViewById(R.id.meeting_toolbar_delete).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(10);

            assertEquals(0, DBManager.getInstance().countSentences(me));
            assertTrue(list.get().getSupportFragmentManager().findFragmentById(R.id.meeting_content_fragment)
                    instanceof com.baidu.input.meeting.ui.NoteMainFragment);
        } finally {
            ShadowAudioRecord.clearSource();
            ReflectionHelpers.setStaticField(APIWrapper.class, "apiService", null);
            server.shutdown();
        }
    }

    private static void layOut(android.app.Activity page) {
        View screen = page.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
    }

    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Taps the control that shows this word. */
    private static void tap(android.app.Activity page, String word) throws InterruptedException {
        idle(1);
        View found = find(page.getWindow().getDecorView(), word);
        assertTrue(word, found != null);
        found.performClick();
    }

    private static View find(View view, String word) {
        if (view instanceof TextView && view.isShown() && word.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), word);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
