/*
 * A FrameLayout card that shows the clipboard text and lets the user insert all of it or one
 * segment at a time. The constructor creates its own presenter, inflates the layout and wires up
 * the clicks. setSegBefore sends text to the presenter, which stores the cleaned copy in the
 * static mInitContent and fills the text view. Tapping the segment icon shows a spinner and asks
 * for mInitContent to be segmented. Success swaps the text panel for the segment flow layout, and
 * failure shows a retry message. Tapping the text panel commits the whole clip, tapping a segment
 * commits that segment, and closing goes through the SmartClipCallback.
 */
package com.baidu.input.ime.front.smartclipboard.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.baidu.input.R;
import com.baidu.input.emotion.common.Macro;
import com.baidu.input.ime.front.smartclipboard.callback.SmartClipCallback;
import com.baidu.input.ime.front.smartclipboard.presenter.ISmartClipboardPresenter;
import com.baidu.input.ime.front.smartclipboard.presenter.SmartClipboardPresenter;
import com.baidu.input.ime.front.smartclipboard.widget.ClickableMovementMethod;
import com.baidu.input.ime.front.smartclipboard.widget.SegFlowLayout;
import com.baidu.input.ime.pubevent.CandViewIconEvent;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.ActionLogger;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmartClipboardView extends FrameLayout implements View.OnClickListener,
        ISmartClipboardView {

    ISmartClipboardPresenter presenter;

    private View llCardBg;
    /**
     * 分词完成前包含分词失败状态展示的view
     */
    private ScrollView svContentClipboard;
    private TextView tvContentClipboard;
    private LinearLayout lvContentClipboard;
    /**
     * 分词完成后的view
     */
    private ScrollView slSeg;
    private SegFlowLayout flowContentClipboard;

    private View lineVerticalClipboard;
    private View vCancelClipboard;
    private ImageView ivSegClipboard;
    private TextView tvFinishClipboard;
    private Context mContext;
    private RelativeLayout smartClipBottomBg;
    private View smartClipBottomView;
    //初始剪切板内容
    private static String mInitContent = "";
    private SmartClipCallback smartClipboardCallback;
    /**
     * The styling values below are read only when segments are added or the segmented state is
     * shown. They stay 0 until their setters run, so the setters should be called before
     * segmentation finishes.
     */
    private int segUiTextColor;
    private int segUiSymbolTextColor;
    private int segSymbolUiBgDrawable;
    private int segUiBgDrawable;
    private int segUiBottomColor;

    private View pbSegRequesting;
    private TextView tvErrorSeg;


    public static final String TAG = "SmartClipboardView";

    public SmartClipboardView(Context context) {
        this(context, null);
    }

    public SmartClipboardView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public SmartClipboardView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        this.mContext = context;
        // The presenter is created before the listeners are wired, so the null checks in
        // initListener's lambdas find it set.
        presenter = new SmartClipboardPresenter(this);
        initView();
        initListener();
    }

    public void initView() {
        // Inflated without attaching, so every lookup below runs on the detached tree, which
        // addView then inserts as this layout's single child.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_smart_clipboard, this, false);
        smartClipBottomBg = view.findViewById(R.id.smart_clip_bottom_bg);
        smartClipBottomView = view.findViewById(R.id.smart_clip_bottom_view);
        tvFinishClipboard = view.findViewById(R.id.tv_finish_clipboard);
        ivSegClipboard = view.findViewById(R.id.iv_seg_clipboard);
        slSeg = view.findViewById(R.id.sl_seg);
        llCardBg = view.findViewById(R.id.ll_card_bg);
        tvContentClipboard = view.findViewById(R.id.tv_content_clipboard);
        lvContentClipboard = view.findViewById(R.id.lv_content_clipboard);
        svContentClipboard = view.findViewById(R.id.sv_content_clipboard);
        tvContentClipboard.setMovementMethod(ClickableMovementMethod.getInstance());
        flowContentClipboard = view.findViewById(R.id.flow_content_clipboard);
        lineVerticalClipboard = view.findViewById(R.id.line_vertical_clipboard);
        vCancelClipboard = view.findViewById(R.id.v_cancel_clipboard);
        pbSegRequesting = view.findViewById(R.id.pb_segRequesting);
        tvErrorSeg = view.findViewById(R.id.tv_error_seg);
        addView(view);
        // Making the card background clickable makes it consume taps that miss the inner controls.
        llCardBg.setClickable(true);
    }

    public void initListener() {
        tvFinishClipboard.setOnClickListener(this);
        ivSegClipboard.setOnClickListener(this);
        vCancelClipboard.setOnClickListener(this);
        // Tapping the unsegmented text commits the whole cleaned clip, logs the action when
        // logging is enabled, and then closes the card.
        lvContentClipboard.setOnClickListener(v -> {
            if (presenter != null) {
                presenter.sendToCommitText(mInitContent);
                if (Macro.ACTION_LOG_ENABLED) {
                    ActionLogger.getInstance().logAction(892);
                }
                dismiss();
            }
        });
        // Tapping a segment commits it but leaves the card open, so the user can tap again. Each
        // tap replaces the text the previous tap wrote, through the presenter's bookkeeping.
        flowContentClipboard.setCallback((text, resources) -> {
            if (presenter != null) {
                presenter.sendToCommitText(text);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_finish_clipboard:
                dismiss();
                break;
            case R.id.iv_seg_clipboard:
                if (Macro.ACTION_LOG_ENABLED) {
                    ActionLogger.getInstance().logAction(896);
                }
                // Clears the stored "smart_clip_content" preference before the segmentation
                // request is sent.
                PreferenceManager.mmkvPreference.putString("smart_clip_content","").apply();
                // The spinner appears and the text panel becomes INVISIBLE, which keeps its space,
                // until displayAfterSeg or displaySegFail runs.
                showDefaultLoading();
                presenter.workToSeg(mInitContent);
                break;
            case R.id.v_cancel_clipboard:
                dismiss();
                if (Macro.ACTION_LOG_ENABLED) {
                    ActionLogger.getInstance().logAction(898);
                }
                break;
        }
    }

    @Override
    public ISmartClipboardView setInitContent(String initContent) {
        mInitContent = initContent;
        return this;
    }

    @Override
    public void setTextClip(SpannableStringBuilder spannableStringBuilder) {
        tvContentClipboard.setText(spannableStringBuilder);
    }

    @Override
    public void addAllItemToSegFlowLayout(List<String> listSegs) {
        // Clearing first means a repeated success replaces the segments instead of adding to them.
        flowContentClipboard.reset();
        for (String word : listSegs) {
            // Classification order: a word containing any listed punctuation becomes a symbol
            // item. Otherwise a word with any ASCII letter gets a trailing space. For example,
            // "hi," is a symbol item, "hi" becomes "hi ", and "你好" is added unchanged.
            String symbol = "[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?！￥…（）—_\"【】‘；《》：”“’。，、？-]";
            Pattern symbolPatter = Pattern.compile(symbol);
            String letter = "[a-zA-Z]";
            Pattern letterPatter = Pattern.compile(letter);
            Matcher symbolMatcher = symbolPatter.matcher(word);
            Matcher letterMatcher = letterPatter.matcher(word);
            if (symbolMatcher.find()) {
                flowContentClipboard.addSymbolItem(word, segUiSymbolTextColor, segSymbolUiBgDrawable);
            } else if (letterMatcher.find()) {
                //英文单词添加一个空格，新布局在英文或数字和文字左右时没有margin，所以加个空格
                word = word + " ";
                flowContentClipboard.addTextItem(word, segUiTextColor, segUiBgDrawable);
            } else {
                flowContentClipboard.addTextItem(word, segUiTextColor, segUiBgDrawable);
            }
        }
    }

    @Override
    public void setSmartClipCallback(SmartClipCallback smartClipboardCallback) {
        this.smartClipboardCallback = smartClipboardCallback;
    }

    @Override
    public ISmartClipboardView setSegUiBottomColor(int color) {
        this.segUiBottomColor = color;
        return this;
    }

    @Override
    public void dismiss() {
        // Every close path goes through here and calls the callback set by setSmartClipCallback.
        smartClipboardCallback.close();
    }

    @Override
    public ISmartClipboardView setSegBefore(String initContent) {
        presenter.setContentClipboard(initContent);
        return this;
    }

    @Override
    public ISmartClipboardView setSegAfter(String segContent) {
        // Shows the spinner and clears the error text, but unlike showDefaultLoading it does not
        // hide the error view or the text panel.
        pbSegRequesting.setVisibility(VISIBLE);
        tvErrorSeg.setText("");
        presenter.workToSeg(segContent);
        return this;
    }

    @Override
    public ISmartClipboardView setHeight(int height) {
        return null;
    }


    @Override
    public ISmartClipboardView setBgRes(int resources) {
        llCardBg.setBackgroundResource(resources);
        return this;
    }

    @Override
    public ISmartClipboardView setSegUiTextColor(int color) {
        segUiTextColor = color;
        return this;
    }

    @Override
    public ISmartClipboardView setSegUiSymbolTextColor(int color) {
        segUiSymbolTextColor = color;
        return this;
    }

    @Override
    public ISmartClipboardView setSegUiBgDrawable(int drawableId) {
        segUiBgDrawable = drawableId;
        return this;
    }

    @Override
    public ISmartClipboardView setSegSymbolUiBgDrawable(int drawableId) {
        segSymbolUiBgDrawable = drawableId;
        return this;
    }

    @Override
    public ISmartClipboardView setFinishBgColor(int color) {
        tvFinishClipboard.setTextColor(color);
        return this;
    }

    @Override
    public void displayAfterSeg() {
        // Switches to the segmented state: the spinner, error text, text panel, segment icon,
        // divider and cancel button are hidden, the flow layout and the finish button are shown,
        // and the bottom bar takes segUiBottomColor.
        pbSegRequesting.setVisibility(View.GONE);
        tvErrorSeg.setVisibility(View.GONE);
        slSeg.setVisibility(VISIBLE);
        svContentClipboard.setVisibility(GONE);
        tvFinishClipboard.setText(getResources().getString(R.string.bt_finish));
        ivSegClipboard.setVisibility(GONE);
        tvFinishClipboard.setVisibility(VISIBLE);
        lineVerticalClipboard.setVisibility(GONE);
        vCancelClipboard.setVisibility(GONE);
        smartClipBottomBg.setBackgroundColor(segUiBottomColor);
        smartClipBottomView.setBackgroundColor(segUiBottomColor);
    }

    @Override
    public void displaySegFail(String message) {
        pbSegRequesting.setVisibility(View.GONE);
        tvErrorSeg.setVisibility(VISIBLE);
        // Whatever message arrives, the text shown is always the network-retry string.
        tvErrorSeg.setText(Global.getAppContext().getString(R.string.network_problem_please_retry));
    }

    private void showDefaultLoading() {
        pbSegRequesting.setVisibility(View.VISIBLE);
        tvErrorSeg.setVisibility(View.GONE);
        svContentClipboard.setVisibility(INVISIBLE);
    }

    public void hideDefaultLoading() {
        // Hides only the spinner and leaves the error text and the panel visibility unchanged.
        pbSegRequesting.setVisibility(View.GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Each time the card leaves the window, it posts a CandViewIconEvent with true on the
        // event bus.
        RxBus.get().post(new CandViewIconEvent(true));
    }
}
