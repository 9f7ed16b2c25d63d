/*
 * Turns the clipboard history into cards and, on request, into a segmented-text view. loadCards
 * reads every Record from RecordManager, builds one template bean per record on the shared RxUtils
 * executor and passes the JSON array to handleCards. The array is also kept in resultList, so
 * getCardWidth can narrow the cards when there is more than one. doShow registers this object with
 * RxBus so that onShowSegClipboardEvent can replace the list with the segmentation view; the
 * registration is dropped on failure and in release.
 */
package com.baidu.input.ai.instructions;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.google.gson.JsonArray;
import com.hwangjr.rxbus.RxBus;
import com.google.gson.Gson;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.baidu.input.R;
import com.baidu.input.ai.bean.InstructionBean;
import com.baidu.input.ai.bean.OpenClipTempleBean;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.ime.front.clipboard.Record;
import com.baidu.input.ime.front.clipboard.RecordManager;
import com.baidu.input.ime.front.smartclipboard.SmartClipboardDialog;
import com.baidu.input.ime.front.smartclipboard.callback.SegCallback;
import com.baidu.input.ime.front.smartclipboard.model.SmartClipboardModel;
import com.baidu.input.ime.pubevent.ShowSegClipboardEvent;
import com.baidu.input.imgclssify.classifyclient.ImgLogUtils;
import com.baidu.input.pub.Global;

import java.util.List;

public class OpenClipboardInstructionInterpreter extends BaseShowInstructionInterpreter {
    /**
     * Filled on the executor thread and read by getCardWidth; it stays null until a load finishes,
     * which keeps the base width.
     */
    private JsonArray resultList;

    public OpenClipboardInstructionInterpreter(final String wenwen, final InstructionBean instructionBean, final int type) {
        super(wenwen, instructionBean, type);
    }

    @Override
    protected void loadCards(final InstructionBean instructionBean, final Callback<JsonArray> callback) {
        if (instructionBean == null) {
            notifyFail(callback);
        } else {
            // Start time for the elapsed-time log written after the cards are built.
            long old = System.currentTimeMillis();
            final List<Record> recordList = RecordManager.getInstance(Global.getContext()).list();
            // The record list is read on the calling thread and only the bean conversion moves to
            // the executor; an empty history fails at once without starting background work.
            if (!recordList.isEmpty()) {
                final Gson jsonParser = new Gson();
                RxUtils.getExecutor().execute(() -> {
                    // A new array for each load, so a repeated show never appends to the old
                    // cards.
                    resultList = new JsonArray();
                    for (Record record : recordList) {
                        OpenClipTempleBean bean = new OpenClipTempleBean();
                        bean.setTplid("13");
                        bean.setContent(record.getSource());
                        // Each card carries the record's source text as content and an empty
                        // query, and all clipboard cards share the same template id.
                        bean.setQuery("");
                        resultList.add(jsonParser.toJsonTree(bean));
                    }
                    // onSuc runs on the executor thread, not on the thread that called loadCards.
                    callback.onSuc(resultList);
                    ImgLogUtils.e("haoshicaozuo", "打开剪贴板： " + (System.currentTimeMillis() - old));
                });
            } else {
                notifyFail(callback);
            }

        }
    }

    @Override
    protected float getCardWidth() {
        // Two or more records give cards two thirds of the width, e.g. 900 pixels becomes 600; one
        // record, or no finished load, uses the base width.
        if (resultList != null && resultList.size() > 1) {
            return getAvailableWidth() * 2.0f / 3.0f;
        } else {
            return super.getCardWidth();
        }

    }

    @Override
    protected void doShow(final IInstructionInterpreter.InsCallback callback) {
        super.doShow(callback);
        // Registration happens before loading, so the event subscriber is active while the cards
        // are on screen.
        RxBus.get().register(this);
        loadCards(instructionBean, new Callback() {
            @Override
            public void onSuc(final Object entries) {
                handleResult((JsonArray) entries);
            }

            @Override
            public void onFail(final int code, final String message) {
                onNoResult(callback);
                // With no cards shown, the bus subscription is dropped at once instead of lasting
                // until release.
                RxBus.get().unregister(OpenClipboardInstructionInterpreter.this);
            }

            public void handleResult(final JsonArray itemList) {
                handleCards(callback, itemList);
            }
        });
    }

    /**
     * Called by RxBus for a ShowSegClipboardEvent. It adds a loading view to the card list's
     * parent and requests segmentation of the event text. On success it fades the list out and
     * builds the segmented view with a two-stage entrance animation.
     */
    @Subscribe
    public void onShowSegClipboardEvent(final ShowSegClipboardEvent event) {
        final ViewGroup parent = (ViewGroup) getRecyclerView().getParent();
        // inflate with attachToRoot true returns the parent, so findViewById locates the new
        // loading view inside it; both callbacks remove this reference.
        final View loadingView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_smart_loading, parent, true).findViewById(R.id.rl_ai_loading);
        SmartClipboardModel.directRequestSeg(event.content,
                new SegCallback() {
                    @Override
                    public void segRequestSuccess(List<String> segList) {

                        // The loading view is removed first on both the success path and the
                        // failure path, so it never outlives the request.
                        parent.removeView(loadingView);


                        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
                        alphaAnim.setDuration(500);
                        // With fillAfter false, the list returns to full opacity when the 500 ms
                        // fade ends.
                        alphaAnim.setFillAfter(false);
                        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(final Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(final Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(final Animation animation) {

                            }
                        });
                        getRecyclerView().startAnimation(alphaAnim);


                        // The builder styles the view with the card background, purple segment
                        // drawables and a transparent bottom colour, then showSegAfterDirect fills
                        // it from the segList already received.
                        final View segView = new SmartClipboardDialog.Builder()
                                .setBgRes(R.drawable.bg_ai_card_rectangle_normal)
                                .setSegUiTextColor(R.color.seg_flow_item_text_color_white)
                                .setSegUiSymbolTextColor(R.color.seg_flow_item_symbol_text_color_black)
                                .setSegUiBgDrawable(R.drawable.seg_flow_item_text_purple)
                                .setSegSymbolUiBgDrawable(R.drawable.seg_flow_item_symbol_text_purple)
                                .setTvFinishColor(Color.rgb(158, 134, 194))
                                .setSegUiBottomColor(Color.TRANSPARENT)
                                .setContent(event.content).create().showSegAfterDirect(segList);

                        segView.findViewById(R.id.rg_root_clip).setBackgroundResource(R.drawable.ast_bg);
                        final View cardView = segView.findViewById(R.id.ll_card_bg);
                        final View realSegView = segView.findViewById(R.id.ll_clip);
                        // The inner segment area stays hidden while its card grows and is revealed
                        // only after the card animation ends.
                        realSegView.setVisibility(View.INVISIBLE);
                        AnimationSet animationSet = new AnimationSet(true);
                        // Grows the card from half height to full height with the width unchanged,
                        // together with a fade from 0 to 1, both over 360 ms.
                        ScaleAnimation scaleAnimation = new ScaleAnimation(
                                1, 1, 0.5f, 1, 0.5f, 0.5f);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                        animationSet.setFillAfter(true);
                        animationSet.setDuration(360);
                        animationSet.addAnimation(alphaAnimation);
                        animationSet.addAnimation(scaleAnimation);
                        animationSet.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(final Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(final Animation animation) {
                                // Second stage: once the card has grown, the segments fade in over
                                // another 360 ms, so the whole entrance takes 720 ms.
                                realSegView.setVisibility(View.VISIBLE);
                                AlphaAnimation animationx = new AlphaAnimation(0, 1);
                                animationx.setDuration(360);
                                animationx.setFillAfter(true);
                                realSegView.startAnimation(animationx);
                            }

                            @Override
                            public void onAnimationRepeat(final Animation animation) {

                            }
                        });

                        cardView.startAnimation(animationSet);
                    }

                    @Override
                    public void segRequestFail(final String error) {
                        parent.removeView(loadingView);
                    }
                });
    }

    @Override
    protected void showNoResult() {
        // Replaces the base no-result text with a clipboard-specific message.
        showText(Global.getContext().getString(R.string.openclip_interpreter_right_no_result));
    }

    @Override
    protected void release() {
        super.release();
        // release can follow onFail, which has already unregistered, or can run when doShow never
        // registered; the catch keeps a failing unregister from propagating.
        try {
            RxBus.get().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
