/*
 * Holds two clipboard data operations: word segmentation through a server request, and local
 * symbol recognition that turns clipboard text into spannable text. Both segmentation methods
 * normalize the text and send it as a one-element JSON array via APIWrapper.downloadUrl. They then
 * flatten the basic words of the first data entry into a list for SegCallback. requestSeg allows
 * one request at a time per instance through isSegRunning, while directRequestSeg is static and
 * unguarded. dealWithClipContent does its work inside RxUtils.io() and hands every outcome back
 * through RxUtils.main().
 */
package com.baidu.input.ime.front.smartclipboard.model;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import okhttp3.ResponseBody;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.ime.front.recognition.RecognitionManager;
import com.baidu.input.ime.front.recognition.SymbolData;
import com.baidu.input.ime.front.recognition.SymbolResult;
import com.baidu.input.ime.front.smartclipboard.bean.WordSegBean;
import com.baidu.input.ime.front.smartclipboard.callback.ClipContentCallback;
import com.baidu.input.ime.front.smartclipboard.callback.SegCallback;
import com.baidu.input.ime.front.smartclipboard.widget.ClipClickSpan;
import com.baidu.input.imgclssify.classifyclient.ImgLogUtils;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * smartClipboard dataModel层
 */


public class SmartClipboardModel implements ISmartClipboardModel {

    /**
     * Set when a request starts and cleared in both onSuc and onFail; while it is set, further
     * requestSeg calls return without any callback.
     */
    private boolean isSegRunning = false;

    /**
     * 对应服务器请求方法
     * @param content     需要请求的内容
     * @param segCallback 成功失败的回调
     */
    @Override
    public void requestSeg(String content, SegCallback segCallback) {
        if (isSegRunning) {
            return;
        }
        isSegRunning = true;
        // CR and LF become spaces and then every space is removed, e.g. "a b", a newline and "c"
        // become "abc".
        String word = content.replaceAll("[\r\n]", " ").replace(" ", "");
        JsonArray mEmotionItemList = new JsonArray();
        // The request body is a JSON array holding one string, e.g. ["abc"].
        mEmotionItemList.add(word);
        APIWrapper.downloadUrl(mEmotionItemList.toString()).subscribe(new Callback<ResponseBody>() {
            @Override
            public void onSuc(ResponseBody result) {
                // Cleared before parsing, so a parse failure does not block later requests.
                isSegRunning = false;
                Gson parser = new Gson();
                ImgLogUtils.e("分词成功", result.toString());
                try {
                    WordSegBean segBean = parser.fromJson(new String(result.bytes()),
                                                                        WordSegBean.class);
                    // Only the first data entry is used; an empty data list, null fields or
                    // malformed JSON throw and are reported through segRequestFail below.
                    List<String> list  = new ArrayList<>();
                    // 对返回的结果进行处理, 只采用第一层分词的结果
                    for (WordSegBean.DataBean.ItemsBean item :
                            segBean.getData().get(0).getItems()) {
                        list.addAll(item.getBasic_words());
                    }
                    segCallback.segRequestSuccess(list);
                } catch (Exception e) {
                    e.printStackTrace();
                    segCallback.segRequestFail("分词失败： " + e.getMessage());
                }

            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                isSegRunning = false;
                segCallback.segRequestFail("分词失败 错误码 code: " + errorCode + " ，"
                        + " 错误信息： " + errorMsg);
            }
        });
    }

    /**
     * 识别剪贴板内容中是否有表情
     * @param content  剪贴板内容
     * @param callback 成功失败的回调
     */
    @Override
    public void dealWithClipContent(String content, ClipContentCallback callback) {
        RxUtils.io().execute(() -> {
            SymbolResult symbolResult = RecognitionManager
                    .getInstance(Global.getAppContext()).recognize(content);
            // A null result is reported as fail; a result with null or empty symbols returns the
            // text unchanged.
            if (symbolResult != null) {
                List<SymbolData> symbols = symbolResult.getSymbols();
                if (symbolResult.getSymbols() != null && symbols.size() > 0) {
                    // Sorted by start so the walk below meets symbols in text order; curI is the
                    // next symbol not yet consumed.
                    Collections.sort(symbols, SymbolData.startOrder);
                    SpannableStringBuilder spannableString = new SpannableStringBuilder();
                    int curI = 0;
                    for (int i = 0; i < content.length(); ) {
                        // Once all symbols are consumed, the rest of the text is appended with two
                        // spaces on each side and the loop ends.
                        if (curI == symbols.size()) {
                            if (symbols.get(curI - 1).getEnd() <= i) {
                                spannableString
                                        .append("  " + content.substring(i, content.length()) + "  ");
                                i = content.length();
                            }
                            continue;
                        }
                        // Plain text before the next symbol is copied as is, and i jumps to that
                        // symbol's start.
                        if (i < symbols.get(curI).getStart()) {
                            spannableString.append(content
                                    .substring(i, symbols.get(curI).getStart()));
                            i = symbols.get(curI).getStart();
                        } else if (i == symbols.get(curI).getStart()) {
                            // The symbol is wrapped in single spaces, and the ClipClickSpan, built
                            // from the padded string and callback, covers exactly that appended
                            // piece.
                            String tmpStr = " " + content.substring(symbols.get(curI).getStart(),
                                    symbols.get(curI).getEnd()) + " ";
                            spannableString.append(tmpStr);
                            spannableString.setSpan(new ClipClickSpan(tmpStr, callback),
                                    spannableString.length() - tmpStr.length(),
                                    spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            i = symbols.get(curI).getEnd();
                            curI++;
                        }
                        // A space follows every step except the final tail. E.g. "hi:)yo" with one
                        // symbol at 2..4 gives "hi", " ", " :) ", " ", then "  yo  ". If the
                        // symbol ends the text, the loop stops after its trailing space.
                        spannableString.append(" ");
                    }
                    // 回调带点击事件的内容
                    RxUtils.main().execute(() -> callback.success(spannableString));
                } else {
                    // 没有识别到符号, 返回原文
                    RxUtils.main().execute(() ->
                            callback.success(new SpannableStringBuilder().append(content)));
                }
            } else {
                RxUtils.main().execute(() -> callback.fail("剪贴板没有内容"));
            }
        });
    }

    /**
     * 直接对服务类进行请求
     * @param content 传入内容
     * @param segCallback 请求回调
     */
    public static void directRequestSeg(String content, SegCallback segCallback) {
        // Same as requestSeg, except that CR and LF are deleted rather than turned into spaces,
        // which gives the same text once spaces are removed. No isSegRunning guard applies, so
        // concurrent calls each send a request.
        String word = content.replaceAll("[\r\n]", "").replace(" ", "");
        JsonArray mEmotionItemList = new JsonArray();
        mEmotionItemList.add(word);
        APIWrapper.downloadUrl(mEmotionItemList.toString()).subscribe(new Callback<ResponseBody>() {
            @Override
            public void onSuc(ResponseBody result) {
                Gson parser = new Gson();
                ImgLogUtils.e("分词成功", result.toString());
                try {
                    WordSegBean segBean = parser.fromJson(new String(result.bytes()), WordSegBean.class);
                    List<String> list = new ArrayList<>();
                    for (WordSegBean.DataBean.ItemsBean item :
                            segBean.getData().get(0).getItems()) {
                        list.addAll(item.getBasic_words());
                    }
                    segCallback.segRequestSuccess(list);
                } catch (Exception e) {
                    e.printStackTrace();
                    segCallback.segRequestFail("分词失败： " + e.getMessage());
                }

            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                segCallback.segRequestFail("分词失败 错误码 code: " + errorCode + " ，"
                        + " 错误信息： " + errorMsg);
            }
        });
    }
}
