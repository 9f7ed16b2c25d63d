/*
 * Builds the call or SMS contact card from a recognized name or number. execute() first tries to
 * read the target as digits, in ASCII, Chinese numerals or full-width form. If that works it shows
 * a single number entry at once. Otherwise it runs a QueryRunnable on a background executor with
 * this card as its callback. Query results fill the recycler adapter, report a TelephoneResult
 * through commandFunction, and post showCard to the main looper. A failed query shows a not-found
 * toast instead.
 */
package com.baidu.input.ime.voicerecognize.voicecard;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.baidu.input.R;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.ime.voicerecognize.ContactVoiceCardAdapter;
import com.baidu.input.ime.voicerecognize.ContactVoiceCardAdapter.TelephoneBean;
import com.baidu.input.ime.voicerecognize.command.BaseVoiceCardCommand;
import com.baidu.input.ime.voicerecognize.command.NluResultCommand;
import com.baidu.input.pub.KeyboardToastCompat;
import com.baidu.input.voice.presenter.nlu.TelephoneNluElement;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 打电话或短信时联系人卡片的命令类
 */

public class TelephoneVoiceCard extends BaseVoiceCardCommand implements QueryCallBack {
    private String targetText;

    /**
     * Lookup tables that map each Chinese numeral or full-width digit to its value, used only by
     * normalizeDigits.
     */
    private final static HashMap<Character, Integer> CHINESE_DIGITS = new HashMap<>();
    private final static HashMap<Character, Integer> FULLWIDTH_DIGITS = new HashMap<>();

    static {
        CHINESE_DIGITS.put('一', 1);
        CHINESE_DIGITS.put('二', 2);
        CHINESE_DIGITS.put('三', 3);
        CHINESE_DIGITS.put('四', 4);
        CHINESE_DIGITS.put('五', 5);
        CHINESE_DIGITS.put('六', 6);
        CHINESE_DIGITS.put('七', 7);
        CHINESE_DIGITS.put('八', 8);
        CHINESE_DIGITS.put('九', 9);
        CHINESE_DIGITS.put('零', 0);

        FULLWIDTH_DIGITS.put('１', 1);
        FULLWIDTH_DIGITS.put('２', 2);
        FULLWIDTH_DIGITS.put('３', 3);
        FULLWIDTH_DIGITS.put('４', 4);
        FULLWIDTH_DIGITS.put('５', 5);
        FULLWIDTH_DIGITS.put('６', 6);
        FULLWIDTH_DIGITS.put('７', 7);
        FULLWIDTH_DIGITS.put('８', 8);
        FULLWIDTH_DIGITS.put('９', 9);
        FULLWIDTH_DIGITS.put('０', 0);
    }

    public TelephoneVoiceCard(Rect region, ViewGroup parent,
            NluResultCommand.CommandFunction function, TelephoneNluElement element) {
        super(region, parent.getContext(), parent, function);
        String name = element.getName();
        String number = element.getNumber();
        // A recognized number takes priority over the name whenever it is non-empty.
        this.targetText = TextUtils.isEmpty(number)? name: number;
        commandFlag = 8;
    }

    @Override
    protected void inflateView() {
        inflate(getContext(), R.layout.voice_card_telephone_contact, this);
    }

    @Override
    public void execute() {
        super.execute();
        // Example: "一三八" becomes "138" and is shown as a number, while "1三" matches no pattern,
        // returns null, and goes to the contact query.
        String number = normalizeDigits(targetText);
        if (!TextUtils.isEmpty(number)) {
            //处理数字
            targetText = number;
            CopyOnWriteArrayList<String> phoneNums = new CopyOnWriteArrayList<>();
            phoneNums.add(number);
            CopyOnWriteArrayList<String> phoneTypes = new CopyOnWriteArrayList<>();
            // A directly spoken number carries an empty type label, a null name and no avatar.
            phoneTypes.add("");
            TelephoneBean contact = new TelephoneBean(null, phoneNums, phoneTypes, null);
            CopyOnWriteArrayList<TelephoneBean> result = new CopyOnWriteArrayList<>();
            result.add(contact);
            setupAdapter(result);
            notifyCardReady();
        } else {
            //查询联系人
            RxUtils.getExecutor().execute(new QueryRunnable(targetText, this));
        }
    }

    /**
     * Created in setupAdapter and released when the card detaches from the window.
     */
    ContactVoiceCardAdapter adapter;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (adapter != null) {
            adapter.release();
        }
    }

    private void setupAdapter(CopyOnWriteArrayList<TelephoneBean> telephoneBeans) {
        RecyclerView recycler = (RecyclerView) findViewById(R.id.iv_card_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        adapter = new ContactVoiceCardAdapter(getContext(), telephoneBeans, 0, this);
        recycler.setAdapter(adapter);
    }

    /**
     * Each pattern is checked on the whole string, and a string mixing scripts returns null. An
     * empty string matches the first pattern and is returned as is, which execute then treats as a
     * name.
     */
    private String normalizeDigits(String number) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNumber = pattern.matcher(number);
        if (isNumber.matches()) {
            return number;
        }
        pattern = Pattern.compile("[一二三四五六七八九零]*");
        Matcher isChinese = pattern.matcher(number);
        if (isChinese.matches()) {
            StringBuilder numberBuilder = new StringBuilder();
            for (int i = 0; i < number.length(); i++) {
                numberBuilder.append(CHINESE_DIGITS.get(number.charAt(i)));
            }
            number = numberBuilder.toString();
            return number;
        }
        pattern = Pattern.compile("[１２３４５６７８９０]*");
        Matcher isFullWidth = pattern.matcher(number);
        if (isFullWidth.matches()) {
            StringBuilder numberBuilder = new StringBuilder();
            for (int i = 0; i < number.length(); i++) {
                numberBuilder.append(FULLWIDTH_DIGITS.get(number.charAt(i)));
            }
            number = numberBuilder.toString();
            return number;
        }
        return null;
    }

    private void notifyCardReady() {
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mCancel && commandFunction != null) {
                            showCard();
                        }
                    }
                });
    }

    @Override
    protected void release() {

    }


    /**
     * The first bean's name is reported as matchedName. QueryRunnable puts an exact display-name
     * match at index 0.
     */
    @Override
    public void onQueryResult(CopyOnWriteArrayList<TelephoneBean> telephoneBeans) {
        if (telephoneBeans.size() == 0) {
            return;
        }
        setupAdapter(telephoneBeans);
        //通知查询结果
        TelephoneResult result = new TelephoneResult();
        result.inputText = targetText;
        result.matchedName = telephoneBeans.get(0).name;
        if (commandFunction != null) {
            commandFunction.handleEvent(result);
        }
        notifyCardReady();
    }

    @Override
    public void onQueryFailed() {
        // The toast reuses targetText, so it shows the name that was searched for.
        KeyboardToastCompat.showToast(getContext().getString(R.string.voice_card_contact_notfound, targetText), false);
    }

    @Override
    public void cancel() {

    }

    @Override
    public int getComposingTextOperationResult() {
        return 1;
    }

    @Override
    public int getCommandType() {
        return 3;
    }

    /**
     * Event handed to commandFunction.handleEvent, pairing the searched text with the first
     * matched contact name.
     */
    public static class TelephoneResult {
        public String inputText;
        public String matchedName;
    }
}
