package com.baidu.input.meeting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import com.baidu.DeviceIdHelper;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.drawable.MaterialProgressDrawable;
import com.baidu.input.ime.voicerecognize.common.VoiceConstant;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.meeting.bean.Sentence;
import com.baidu.input.meeting.bean.VoicePrintBean;
import com.baidu.input.meeting.db.DBManager;
import com.baidu.input.meeting.ui.activity.NoteActivity;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.network.util.NetworkStateListener;
import com.baidu.input.network.util.NetworkStateReceiver;
import com.baidu.input.pub.Global;
import com.baidu.input.voice.common.VoiceConfig;
import com.baidu.input.voice.presenter.voiceparam.StartParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for the note and meeting screens. The user id is cached for the life of the
 * process.
 */
public class NoteUtils {

    private static String cachedUserId;

    /**
     * Builds the recognition parameters for a meeting voice print session.
     */
    public static StartParam buildStartParam(String voicePrintId, int remindSegment, boolean isTailFrame) {

        StartParam startParam = new StartParam();
        startParam.setSn(UUID.randomUUID().toString());
        startParam.setExtractedText(getExtractedText());
        // A tail-frame session is not single-shot and does not accept audio data. It reads the
        // bundled PCM asset as its input file instead.
        startParam.setSingleShot(!isTailFrame);
        // remindSegment above 1 pairs pid 603 with an end-frame of 150. Otherwise pid 605 is
        // paired with 800.
        int pid = remindSegment > 1 ? 603 : 605;
        String key = "com.baidu.input.long";
        startParam.setPidAndKey(pid, key);
        startParam.setPunctuationMode(0);
        startParam.setDecoderType(2);
        startParam.setLicenseFilePath(
                FilesManager.getInstance().getFilePath("license-android-easr-ime.dat"));
        startParam.setAsrBaseFilePath(
                FilesManager.getInstance().getSdcardDir() + VoiceConstant.OFFLINE_MODEL_PATH);

        Map<String, Object> extraParams = new HashMap<>();
        extraParams.put("accept-audio-data",
                isTailFrame ? "false" : "true");
        extraParams.put("url", VoiceConfig.getInstance().getBackupServerUrl());
        extraParams.put("vad", "dnn");
        extraParams.put("vad.end-frame", remindSegment > 1 ? 150 : 800);
        if (isTailFrame) {
            extraParams.put("infile", "assets:///end_meeting_pcm.pcm");
        }

        // If building the JSON fails, the session still starts, only without the voice print
        // fields.
        try {
            JSONObject voicePrintIdJson = new JSONObject();
            voicePrintIdJson.put("sid", voicePrintId);
            voicePrintIdJson.put("sid_num", remindSegment);
            voicePrintIdJson.put("sid_end", isTailFrame);
            extraParams.put("decoder-server.voiceprint", voicePrintIdJson.toString());
        } catch (JSONException e) {
            // voice print info is left out
        }
        startParam.addExtraParams(extraParams);

        return startParam;
    }

    /**
     * Returns null when there is no IME service or no current input connection. That null is what
     * the start param receives.
     */
    private static ExtractedText getExtractedText() {
        if (Global.imeService == null) {
            return null;
        }
        InputConnection currentInputConnection = Global.imeService.getCurrentInputConnection();
        if (currentInputConnection == null) {
            return null;
        }
        return currentInputConnection.getExtractedText(
                new ExtractedTextRequest(), 0);
    }

    /**
     * The id is the CUID up to the first "|", so "ABC|123" gives "ABC". The CUID must contain "|",
     * because substring(0, -1) throws. An empty result is not cached and is recomputed on every
     * call.
     */
    public static String getUserId() {
        if (!TextUtils.isEmpty(cachedUserId)) {
            return cachedUserId;
        }
        String deviceId = DeviceIdHelper.getCUID(Global.getAppContext());
        cachedUserId = deviceId.substring(0, deviceId.indexOf("|"));
        return cachedUserId;
    }

    public static String getMergeResultTag() {
        return "MERGE-RESULT";
    }

    /**
     * The drawable is returned already started, so callers get a spinning ring with no further
     * calls.
     */
    public static MaterialProgressDrawable createLoadingDrawable(Context context, View container) {
        MaterialProgressDrawable progress = new MaterialProgressDrawable(context, container);

        final double mRingCenterRadius = 36.7;
        final double mRadialWidthLarge = 15.6f;
        final double mRadialWidthSmall = 4.8f;
        final float borderWidth = 0;
        final float mSizeParam = 0;
        progress.setSizeParameters(mRingCenterRadius, mRingCenterRadius, mRadialWidthLarge, mRadialWidthSmall,
                borderWidth, mSizeParam);

        final int color = 0xff478cff;
        progress.setColorSchemeColors(color);
        progress.setAlpha(255);
        progress.showArrow(false);
        progress.start();

        return progress;
    }

    /**
     * Type 0 is a note and 1 is a meeting. Action 3 starts a new one, 5 opens one by id, 4 joins
     * by URL.
     */
    public static void startNewNote(Activity activity) {
        launchNoteActivity(activity, "",  "", true, true, 0,
                3, 1);
    }

    public static void startNoteWithId(Activity activity, String id) {
        launchNoteActivity(activity, id,  "", false, false, 0,
                5, 1);
    }

    public static void startNewMeeting(Activity activity, int memberNum) {
        launchNoteActivity(activity, "", "", true, true, 1,
                3, memberNum);
    }

    public static void startMeetingWithId(Activity activity, String id) {
        launchNoteActivity(activity, id,  "", false, false, 1
                , 5, 1);
    }

    /**
     * URL joins pass 100 as the member count.
     */
    public static void startMeetingWithUrl(Activity activity, String url) {
        launchNoteActivity(activity, "",  url, true, true, 1
                , 4, 100);
    }

    /**
     * Storage permission is always required, while audio permission is required only when
     * checkPermission is set. With checkNetwork the start waits for the network callback, and when
     * offline it is dropped with a toast.
     */
    private static void launchNoteActivity(final Activity activity, String noteId, String url, boolean checkNetwork,
                                           boolean checkPermission, int type, int action, int memberNum) {
        if (!PermissionUtils.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            ToastUtil.showTextRes(activity, R.string.error_storage_permission, Toast.LENGTH_LONG);
            return;
        }
        if (checkPermission && !PermissionUtils.checkSelfPermission("android.permission.RECORD_AUDIO")) {
            ToastUtil.showTextRes(activity, R.string.error_vocie_permission, Toast.LENGTH_LONG);
            return;
        }
        final Intent noteIntent = new Intent(activity, NoteActivity.class);
        noteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        noteIntent.putExtra("note_type", type);
        noteIntent.putExtra("note_action", action);
        noteIntent.putExtra("key_note_id", noteId);
        noteIntent.putExtra("meeting_jion_url", url);
        noteIntent.putExtra("note_member_num", memberNum);
        if (checkNetwork) {
            NetworkStateReceiver.requestNetworkState(new NetworkStateListener() {
                @Override
                public void onNetworkConnected() {
                    activity.startActivity(noteIntent);
                }

                @Override
                public void onNetworkDisconnected() {
                    ToastUtil.showTextRes(activity, R.string.cannot_create_net_work_unaviable,
                            Toast.LENGTH_LONG);
                }
            });
        } else {
            activity.startActivity(noteIntent);
        }
    }

    /**
     * Any type other than 0 or 1 gives an empty string.
     */
    public static String getNoteTypeName(Context context, int type) {
        String name = "";
        switch (type) {
            case 0:
                name = context.getString(R.string.note_name);
                break;
            case 1:
                name = context.getString(R.string.meeting_name);
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * A row-major 4×5 color matrix that keeps R, G and B and scales alpha by 0.4. The pressed
     * image is the same picture at 40% opacity.
     */
    public static final float[] grayscaleMatrix = {1f, 0f, 0f, 0, 0, 0, 1f, 0f, 0, 0,
                                                 0f, 0f, 1f, 0, 0, 0, 0f, 0f, 0.4f, 0};

    /**
     * A non-null drawable must be a BitmapDrawable, or the cast throws. Null yields a
     * StateListDrawable with no states.
     */
    public static Drawable createPressedDrawable(Context context, Drawable drawable) {
        StateListDrawable stateDrawable = new StateListDrawable();
        if (drawable != null) {
            Paint paint = new ImeBasePaint();
            Bitmap rawBitmap = ((BitmapDrawable) drawable).getBitmap();
            Bitmap dstBitmap = Bitmap.createBitmap(rawBitmap.getWidth(), rawBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(grayscaleMatrix);
            paint.setColorFilter(colorFilter);
            Canvas canvas = new Canvas(dstBitmap);
            canvas.drawBitmap(rawBitmap, 0, 0, paint);
            BitmapDrawable stateDrawablePressed = new BitmapDrawable(context.getResources(), dstBitmap);

            // The pressed state must be added before the empty wildcard state, because
            // StateListDrawable uses the first matching entry.
            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, stateDrawablePressed);
            stateDrawable.addState(new int[]{}, drawable);
        }

        return stateDrawable;
    }

    /**
     * Returns 0 until setTimeDiff has been called.
     */
    public static long getTimeDiff() {
        return PreferenceManager.mmkvPreference.getLong(
                "meeting_time_diff", 0);
    }

    public static void setTimeDiff(long diff) {
        PreferenceManager.mmkvPreference.putLong(
                "meeting_time_diff", diff)
                .apply();
    }

    /**
     * dp转px
     */
    public static int dpToPx(int dp) {
        // Uses the system display metrics, not a context's. The result is truncated: 3 dp at
        // density 1.5 gives 4.5, which becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics());
    }

    /**
     * sp转px
     */
    public static int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                Resources.getSystem().getDisplayMetrics());
    }

    /** index wraps around the first seven colors */
    public static int getMemberColor(int index) {
        // Negative indexes map to the first color, and only the first seven entries are used, so
        // index 9 gives entry 2. The array must hold at least seven colors.
        index = index < 0 ? 0 : index;
        return NoteConstant.allStarColors[index % 7];
    }

    /**
     * Edits the list in place and returns the same list. Null entries are always removed. An entry
     * with empty content is removed unless it is last and reserveLast is set.
     */
    public static List<VoicePrintBean> removeEmptyVoicePrints(List<VoicePrintBean> voicePrints,
                                                        boolean reserveLast) {
        if (voicePrints == null) {
            return null;
        }

        Iterator<VoicePrintBean> iterator = voicePrints.iterator();
        while (iterator.hasNext()) {
            VoicePrintBean voicePrint = iterator.next();
            if (voicePrint == null) {
                iterator.remove();
                continue;
            }

            if (TextUtils.isEmpty(voicePrint.getContent())
                    && (iterator.hasNext() || !reserveLast)) {
                iterator.remove();
            }
        }

        return voicePrints;
    }

    /**
     * Splits on full-width comma, full stop, exclamation and question marks, and each mark stays
     * at the end of its piece. For example, "好，走。" becomes "好，" and "走。" with ids "<id>_0" and
     * "<id>_1". Null input gives an empty list, and empty content or content without a mark
     * returns the original alone.
     */
    public static List<Sentence> splitSentence(Sentence origin) {
        List<Sentence> result = new ArrayList<>();
        if (origin == null || TextUtils.isEmpty(origin.getContent())) {
            if (origin != null) {
                result.add(origin);
            }
            return result;
        }

        String content = origin.getContent();
        Pattern p = Pattern.compile("[，。！？]");
        Matcher m = p.matcher(content);
        String[] strings = p.split(content);
        if (strings != null && strings.length > 1) {
            for (int i = 0; i < strings.length; i++) {
                // find() walks the marks in order, so the i-th mark lands on the i-th piece. A
                // last piece with no mark after it stays unchanged.
                if (m.find()) {
                    strings[i] += m.group();
                }
            }

            for (int i = 0; i < strings.length; i++) {
                try {
                    Sentence sentence = (Sentence) origin.clone();
                    sentence.setContent(strings[i]);
                    sentence.setSentenceId(origin.getSentenceId() + "_" + i);
                    result.add(sentence);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }

        if (strings != null && strings.length == 1) {
            result.add(origin);
        }
        return result;
    }

    /**
     * Edits the list in place and returns the same reference. Null and empty lists pass through
     * unchanged.
     */
    public static List<Sentence> removeEmptySentences(List<Sentence> sentences) {
        if (sentences != null && !sentences.isEmpty()) {
            Iterator<Sentence> iterator = sentences.iterator();
            while (iterator.hasNext()) {
                Sentence sentence = iterator.next();
                if (sentence == null) {
                    iterator.remove();
                    continue;
                }
                if (TextUtils.isEmpty(sentence.getContent())) {
                    iterator.remove();
                }
            }
        }
        return sentences;
    }

    // number of 32-byte units in the given size
    public static long calcChunkCount(long totalSizeInByte) {
        // Float division truncated toward zero: 100 bytes gives 3, and 31 gives 0.
        return (long) (totalSizeInByte / 32f);
    }

    public static String getMemberCountRange() {
        // Counts the sentences stored for the user id. Buckets include their upper bound: 0 and 5
        // give "1-5", 6 gives "5-10", 101 gives "100+".
        int memberCount = DBManager.getInstance().countSentences(NoteUtils.getUserId());
        if (memberCount <= 5) {
            return "1-5";
        } else if (memberCount <= 10) {
            return "5-10";
        } else if (memberCount <= 20) {
            return "10-20";
        } else if (memberCount <= 50) {
            return "20-50";
        } else if (memberCount <= 100) {
            return "50-100";
        }
        return "100+";
    }
}
