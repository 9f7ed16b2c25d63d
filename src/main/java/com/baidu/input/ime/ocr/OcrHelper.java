package com.baidu.input.ime.ocr;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.inputmethod.EditorInfo;

import com.baidu.input.R;
import com.baidu.input.ime.ocr.ui.OcrCameraActivity;
import com.baidu.input.ime.ocr.ui.OcrMaskActivity;
import com.baidu.input.ime.ocr.ui.OcrResultActivity;
import com.baidu.input.pub.Global;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * State and steps of a text recognition: camera, mask editor, upload, result screen and the way
 * back into the editor it was started from.
 * ocrType is the recognition kind (-1 plain text, 0 id card, 1 bank card, 5 business card,
 * 6 chart); maxHeight carries the kind the camera opens on. ocrSource 0 means started from the
 * keyboard, whose editor gets the result; other sources share it.
 */
public class OcrHelper {
    private static final int MAX_SIDE = 2048;

    public static int ocrType = -1;
    public static int maxHeight = -1;
    public static int ocrSource;
    public static String ocrLanguage;
    public static String pendingText;
    public static boolean pendingCommit;
    public static boolean popupPending;
    public static EditorInfo lastEditorInfo;
    public static final Set<Integer> excludedFieldIds = new HashSet<>(Arrays.asList(R.id.user_mode_guide_edit));

    public static void init() {
        ocrType = -1;
        maxHeight = -1;
    }

    public static boolean isOcrTypeSet() {
        return ocrType != -1;
    }

    public static void captureEditorInfo() {
        if (Global.imeService != null) {
            lastEditorInfo = Global.imeService.getCurrentInputEditorInfo();
        }
    }

    public static boolean matchesEditor(int imeOptions, int inputType, int fieldId, String packageName) {
        EditorInfo info = lastEditorInfo;
        return info != null && info.imeOptions == imeOptions && info.inputType == inputType
                && info.fieldId == fieldId && TextUtils.equals(info.packageName, packageName);
    }

    public static String getOcrPackageDisplayName() {
        if (lastEditorInfo == null || Global.imeService == null) {
            return null;
        }
        PackageManager pm = Global.imeService.getPackageManager();
        try {
            ApplicationInfo app = pm.getApplicationInfo(lastEditorInfo.packageName, 0);
            return String.valueOf(pm.getApplicationLabel(app));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void start(Context context, boolean newTask, int source, int type) {
        startOcrWithSize(context, newTask, source, type);
    }

    public static void startOcrWithSize(Context context, boolean newTask, int source, int type) {
        ocrSource = source;
        maxHeight = type;
        Intent intent = new Intent(context, OcrCameraActivity.class);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startBankCardCamera(Context context, boolean newTask) {
        startOcrWithSize(context, newTask, 0, 1);
    }

    public static void startOcrCameraType2(Context context, boolean newTask) {
        startOcrWithSize(context, newTask, 1, -1);
    }

    public static void openMaskEditor(Activity activity, Uri image) {
        Intent intent = new Intent(activity, OcrMaskActivity.class);
        intent.setData(image);
        activity.startActivity(intent);
    }

    public static void pickImageFromGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 0);
    }

    public static void showOcrResult(Activity activity, String text) {
        Intent intent = new Intent(activity, OcrResultActivity.class);
        intent.putExtra("ocr_result", text);
        activity.startActivity(intent);
    }

    public static void openDocPreview(Activity activity, String path) {
        Intent intent = new Intent(activity, DocPreviewActivity.class);
        intent.putExtra("preview_file_path", path);
        activity.startActivity(intent);
    }

    public static Bitmap scaleBitmapForOcr(Bitmap source) {
        int side = Math.max(source.getWidth(), source.getHeight());
        if (side <= MAX_SIDE) {
            return source;
        }
        float scale = (float) MAX_SIDE / side;
        return Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * scale),
                Math.round(source.getHeight() * scale), true);
    }

    /**
     * Decodes the image at no less than the given size, halving the sample until it would fall
     * below it.
     */
    public static Bitmap decodeSampledBitmap(Uri uri, int width, int height) throws IOException {
        ContentResolver resolver = Global.getAppContext().getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    public static String encodeBitmapToBase64(Context context, Bitmap bitmap) {
        return Base64.encodeToString(bitmap2Bytes(bitmap), Base64.NO_WRAP);
    }

    public static File saveTempImage(Context context, byte[] data) throws IOException {
        return write(new File(context.getCacheDir(), "ocr_temp.jpg"), data);
    }

    public static String saveBase64AsXlsx(Context context, String base64) throws IOException {
        String content = base64.startsWith("\"") ? base64.substring(1, base64.length() - 1) : base64;
        File file = new File(context.getExternalFilesDir(null), "ocr_" + System.currentTimeMillis() + ".xlsx");
        return write(file, Base64.decode(content, Base64.DEFAULT)).getAbsolutePath();
    }

    private static File write(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /**
     * The words of a typed result ("words_result" as an object of fields or an array of lines,
     * each a string or an object with "words"), or the lines of a plain text result.
     */
    public static List<String> parseOcrResult(String result) {
        try {
            return parseOcrWords(result);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException("bad ocr result", e);
        }
    }

    private static List<String> parseOcrWords(String result) throws org.json.JSONException {
        List<String> words = new ArrayList<>();
        if (result.trim().startsWith("{")) {
            Object wordsResult = new JSONObject(result).opt("words_result");
            if (wordsResult instanceof JSONObject) {
                JSONObject fields = (JSONObject) wordsResult;
                for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                    addWords(words, fields.get(keys.next()));
                }
            } else if (wordsResult instanceof JSONArray) {
                JSONArray lines = (JSONArray) wordsResult;
                for (int i = 0; i < lines.length(); i++) {
                    addWords(words, lines.get(i));
                }
            }
        } else {
            for (String line : result.split("\n")) {
                if (!TextUtils.isEmpty(line)) {
                    words.add(line);
                }
            }
        }
        return words;
    }

    private static void addWords(List<String> words, Object item) {
        String text = item instanceof JSONObject ? ((JSONObject) item).optString("words") : String.valueOf(item);
        if (!TextUtils.isEmpty(text)) {
            words.add(text);
        }
    }
}
