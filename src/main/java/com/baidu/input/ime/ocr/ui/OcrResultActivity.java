/*
 * Shows recognised text passed in the ocr_result extra and lets the user copy it, send it or share
 * it. With a preset OCR type, the text is parsed into label/value pairs shown in a flow layout.
 * Otherwise it appears in an edit text, and the segment button asks a server to split it into
 * tokens that the user can pick from. getCopyText chooses among the selected tokens, all tokens
 * and the edit text, and copy, share and onPause all use it. The static OcrHelper fields
 * pendingText, ocrLanguage and pendingCommit carry the text to the input method: onPause fills
 * them and onResume clears them.
 */
package com.baidu.input.ime.ocr.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import okhttp3.ResponseBody;
import com.baidu.input.ImeHomeFinishActivity;
import com.baidu.input.R;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.ime.front.smartclipboard.bean.WordSegBean;
import com.baidu.input.ime.front.smartclipboard.widget.SegFlowLayout;
import com.baidu.input.ime.front.utils.ClipUtils;
import com.baidu.input.ime.ocr.OcrHelper;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.StatisticsManager2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OcrResultActivity extends ImeHomeFinishActivity implements View.OnClickListener,
        SegFlowLayout.SegFlowCallback {

    private TextView segText;
    private ImageView segIcon;
    private ViewGroup segFlowContainer;
    private SegFlowLayout segFlowLayout;
    private View segButton;

    private String ocrResult;
    private EditText resultEditText;
    /**
     * Set while a segmentation request is in flight, so repeated taps do not start a second one.
     * Both success and failure reset it.
     */
    private boolean segRequesting;
    /**
     * True when the flow layout is the visible form of the result. It decides where getCopyText
     * reads from and how the segment button looks.
     */
    private boolean segmented;

    /**
     * Items shown in the flow layout, in order.
     */
    private List<String> segWords = new ArrayList<>();
    /**
     * Pieces concatenated by getCopyText when nothing is selected. They are kept in step with
     * segWords.
     */
    private List<String> segOutputParts = new ArrayList<>();

    /**
     * Text selected in the flow layout, supplied through callbackString.
     */
    private String selectedText;
    /**
     * Set by getCopyText, so it is only meaningful after that call.
     */
    private int copyMessageRes = R.string.ocr_copyed_all;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ocrResult = getIntent().getStringExtra("ocr_result");

        setContentView(R.layout.activity_ocr_result);
        initViews();
        if (OcrHelper.isOcrTypeSet()) {
            showSegResult();
        } else {
            showPlainResult();
        }
    }

    private void initViews() {
        TextView tvHint = findViewById(R.id.send_hint);
        tvHint.setText(getSendHint());

        findViewById(R.id.re_camera_btn).setOnClickListener(OcrResultActivity.this);
        findViewById(R.id.copy_btn).setOnClickListener(OcrResultActivity.this);
        findViewById(R.id.send_btn).setOnClickListener(OcrResultActivity.this);

        segButton = findViewById(R.id.seg_btn);
        segIcon = findViewById(R.id.iv_seg);
        segText = findViewById(R.id.tv_seg);
        findViewById(R.id.tv_return).setOnClickListener(OcrResultActivity.this);
        findViewById(R.id.tv_cancel).setOnClickListener(OcrResultActivity.this);

        resultEditText = findViewById(R.id.ocr_disable_result);
        segFlowContainer = findViewById(R.id.sv_seg_flow_container);
        segFlowLayout = findViewById(R.id.sf_seg_flow);
        segFlowLayout.setCallback(this);
    }

    private void showPlainResult() {
        resultEditText.setVisibility(View.VISIBLE);
        segButton.setVisibility(View.VISIBLE);
        segButton.setOnClickListener(OcrResultActivity.this);
        // The text gets a leading newline, and the cursor is placed after its last character.
        resultEditText.setText("\n" + ocrResult);

        resultEditText.setSelection(resultEditText.getText().length());
        segmented = false;
    }

    private void showSegResult() {
        segFlowContainer.setVisibility(View.VISIBLE);
        segButton.setVisibility(View.GONE);

        // If parsing throws, segmented stays false, the plain edit text is shown instead, and
        // copying reads it.
        try {
            segWords.clear();
            segWords.addAll(OcrHelper.parseOcrResult(ocrResult));
            segOutputParts.clear();
            SparseBooleanArray newLine = new SparseBooleanArray();

            segFlowLayout.isOcrIdCard(true);
            // Even indices are labels, which are flagged in newLine and stored as "label:". Odd
            // indices are values, which are stored with a newline. For example, Name, X, No, 123
            // produce "Name:X\nNo:123\n", and getCopyText later trims the last newline.
            for (int i = 0; i < segWords.size(); i++) {
                newLine.put(i, i % 2 == 0);
                if (i % 2 == 0) {
                    segOutputParts.add(segWords.get(i) + ":");
                } else {
                    segOutputParts.add(segWords.get(i) + "\n");
                }
                segFlowLayout.addTextItem(segWords.get(i),
                        R.color.seg_flow_item_text_color,
                        R.drawable.ocr_seq_result_bg);
            }
            segFlowLayout.setNewLineArray(newLine);
            segmented = true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            segFlowContainer.setVisibility(View.GONE);
            showPlainResult();
            // showPlainResult made the segment button visible, so it is hidden again: parsed
            // results cannot be sent for segmentation.
            segButton.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        OcrCandView.getInstance().resetOcr();
        // 清空用于ocr输出的共享数据
        OcrHelper.pendingText = OcrHelper.ocrLanguage = null;
        // After this, only a send tap made during this visit can leave pendingCommit set.
        OcrHelper.pendingCommit = false;
    }

    private void requestSegmentation() {
        if (!segRequesting) {
            segRequesting = true;
            // Spaces are stripped, and the text is sent as a JSON array with one string.
            String content = resultEditText.getText().toString().replace(" ", "");
            JsonArray list = new JsonArray();
            list.add(content);
            APIWrapper.downloadUrl(list.toString()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFail(int error, String msg) {
                    onSegFailed();
                }

                @Override
                public void onSuc(ResponseBody body) {
                    try {
                        // Any exception while parsing the reply is routed to onSegFailed so that
                        // segRequesting is cleared.
                        onSegResponse(body);
                    } catch (Exception e) {
                        onSegFailed();
                    }
                }
            });
            StatisticsManager2.getInstance().addEvent(50247,
                    "OCRType_" + OcrHelper.ocrType);
        }
    }

    private void onSegResponse(ResponseBody body) throws Exception {
        // The reply body is decoded as GBK before it is parsed as JSON.
        String jsonString = new String(body.bytes(), "GBK");
        Gson parser = new Gson();
        WordSegBean segBean = parser.fromJson(jsonString, WordSegBean.class);
        segFlowLayout.reset();
        segWords.clear();
        segOutputParts.clear();
        // Only the first data entry's items are used, and items that are exactly a newline are
        // dropped. Tokens are stored without separators, so copying all tokens rejoins them with
        // no spaces.
        for (WordSegBean.DataBean.ItemsBean item :
                segBean.getData().get(0).getItems()) {
            String text = item.getItem();
            if (!text.equals("\n")) {
                segWords.add(text);
                segOutputParts.add(text);
                Pattern pt = Pattern.compile(
                        "[" +
                                "`~!@#$%^&*()+=|{}':;,\\\\[\\\\].<>/?！￥…（）—_\\\"【】‘；" +
                                "《》：”“’。，、？" +
                                "-]"
                );
                Matcher matcher = pt.matcher(item.getItem());
                // A token becomes a symbol item when any of its characters is in the punctuation
                // class, not only when the whole token is punctuation.
                if (matcher.find()) {
                    segFlowLayout.addSymbolItem(
                            text,
                            R.color.seg_flow_item_text_color,
                            R.drawable.ocr_symbol_seq_result_bg);
                } else {
                    segFlowLayout.addTextItem(
                            text,
                            R.color.seg_flow_item_text_color,
                            R.drawable.ocr_seq_result_bg);
                }
            }
        }
        segmented = true;
        updateSegUi();
        // The flag is cleared last, after the UI has switched to the segmented view.
        segRequesting = false;
    }

    private void onSegFailed() {
        Toast.makeText(OcrResultActivity.this,
                R.string.ocr_result_seq_error, Toast.LENGTH_SHORT).show();
        segRequesting = false;
    }

    private String getCopyText() {
        String copyText;
        // Before segmentation the whole edit text is copied. After it, the selection is copied if
        // there is one, and otherwise all tokens joined. In both segmented cases, one trailing
        // newline is dropped when the text is longer than one character, so "abc\n" becomes "abc"
        // while a lone "\n" stays.
        if (!segmented) {
            copyMessageRes = R.string.ocr_copyed_all;
            copyText = resultEditText.getText().toString();
        } else {
            if (!TextUtils.isEmpty(selectedText)) {
                copyMessageRes = R.string.ocr_copyed_select;
                copyText = selectedText;
                // 选择文本时去除末尾换行
                if (copyText.length() > 1 &&
                        copyText.charAt(copyText.length() - 1) == '\n') {
                    copyText = copyText.substring(0, copyText.length() - 1);
                }
            } else {
                if (segOutputParts != null) {
                    copyMessageRes = R.string.ocr_copyed_all;
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < segOutputParts.size(); i++) {
                        sb.append(segOutputParts.get(i));
                    }
                    copyText = sb.toString();
                    if (copyText.length() > 1 &&
                            copyText.charAt(copyText.length() - 1) == '\n') {
                        copyText = copyText.substring(0, copyText.length() - 1);
                    }
                } else {
                    copyMessageRes = R.string.ocr_copyed_all;
                    copyText = "";
                }
            }
        }
        return copyText;
    }

    private String getSendHint() {
        // With source 0, the hint names the target app when a display name is available.
        if (OcrHelper.ocrSource == 0) {
            String pkg = OcrHelper.getOcrPackageDisplayName();
            if (TextUtils.isEmpty(pkg)) {
                return getString(R.string.ocr_send);
            } else {
                return String.format(getString(R.string.ocr_send_to), pkg);
            }
        } else {
            return getString(R.string.ocr_send);
        }
    }

    private void updateSegUi() {
        if (segmented) {
            segFlowContainer.setVisibility(View.VISIBLE);
            resultEditText.setVisibility(View.GONE);
            segIcon.setImageResource(R.drawable.ocr_result_seq_reset);
            segText.setText(R.string.ocr_result_cancel_seq_text);
        } else {
            segFlowContainer.setVisibility(View.GONE);
            resultEditText.setVisibility(View.VISIBLE);
            segIcon.setImageResource(R.drawable.ocr_result_seq_selector);
            segText.setText(R.string.ocr_result_seq_text);
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons without their own code are counted as 4, and the count at the end of the method
        // runs for every click.
        int clickId = 4;
        switch (v.getId()) {
            case R.id.re_camera_btn:
                // OcrMaskActivity finishes itself on result code 3, so the user returns past both
                // screens.
                setResult(3);
                finish();
                clickId = 2;
                StatisticsManager2.getInstance()
                        .addEvent(50248,
                        "OCRType_" + OcrHelper.ocrType);
                break;
            case R.id.send_btn:
                // With source 0, the text is handed to the input method through pendingCommit and
                // the text onPause publishes. Any other source shares the text through a chooser
                // instead.
                if (OcrHelper.ocrSource == 0) {
                    OcrHelper.pendingCommit = true;
                    openEmptyScreen();
                } else {
                    shareText();
                }
                clickId = 0;
                StatisticsManager2.getInstance().addEvent(50244,
                        "OCRType_" + OcrHelper.ocrType);
                break;
            case R.id.tv_cancel:
                openEmptyScreen();
                break;
            case R.id.tv_return:
                finish();
                break;
            case R.id.copy_btn:
                // getCopyText must run before the toast, because it sets copyMessageRes.
                ClipUtils.copyText(OcrResultActivity.this, getCopyText());
                clickId = 1;
                ToastUtil.showTextRes(OcrResultActivity.this, copyMessageRes, Toast.LENGTH_SHORT);
                if (segmented) {
                    StatisticsManager2.getInstance().addEvent(50246,
                                    "OCRType_" + OcrHelper.ocrType);
                } else {
                    StatisticsManager2.getInstance().addEvent(50245,
                            "OCRType_" + OcrHelper.ocrType);
                }
                break;
            case R.id.seg_btn:
                // Toggles between the two views. Leaving the segmented view is local, and entering
                // it always makes a new request.
                if (!segmented) {
                    requestSegmentation();
                } else {
                    this.segmented = false;
                    updateSegUi();
                }
                break;

        }

        // 统计
        StatisticsManager2.getInstance().addCount(50148, clickId);
    }

    private void openEmptyScreen() {
        Intent intent = new Intent(this, OcrEmptyActivity.class);
        // NEW_TASK with CLEAR_TASK clears every activity in the current task before the empty
        // screen starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void shareText() {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, getCopyText());
        startActivity(
                Intent.createChooser(sharingIntent, getString(R.string.str_share)));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Publishing on pause lets the input method read the current copy text while this screen
        // is in the background, and onResume clears it again.
        OcrHelper.pendingText = OcrHelper.ocrLanguage = getCopyText();
        OcrCandView.getInstance().setLastOcrTime(System.currentTimeMillis());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        StatisticsManager2.getInstance().addCount(50148, 3);
    }

    @Override
    public void callbackString(String selectedText,
                               Map<Integer, SegFlowLayout.Item> flowLayout) {
        // Only the selected text is kept, and the item map is ignored.
        this.selectedText = selectedText;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }

}
