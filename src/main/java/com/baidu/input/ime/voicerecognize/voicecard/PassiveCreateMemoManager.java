/*
 * Shows a card offering to save a voice memo when recognized speech matches a memo sentence, in
 * place of the candidate area. showPassiveMemo detects sentences from the keyword, skips any
 * sentence already shown or already stored, then swaps the candidate area for the card and
 * animates it in. The card registers this manager on RxBus while it is attached, so a close event
 * or a detach while suppressed runs closeMemo. closeMemo records the matched memos in the shared
 * in-memory list and dismisses the card. The add and cancel buttons dismiss the card without
 * recording it.
 */
package com.baidu.input.ime.voicerecognize.voicecard;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ActionLogger;
import com.baidu.DensityUtils2;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.baidu.input.R;
import com.baidu.input.VoiceMemoEditActivity;
import com.baidu.input.ai.bean.IPassiveHitVoiceMemoData;
import com.baidu.input.ai.utils.DetectSentenceByKernelUtil;
import com.baidu.input.ai.view.AIVoiceInputView;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.db.greendao.table.VoiceMemoBean;
import com.baidu.input.db.greendao.table.VoiceMemoBeanManager;
import com.baidu.input.ime.pubevent.CandViewIconEvent;
import com.baidu.input.ime.pubevent.PassiveCreateMemoCloseEvent;
import com.baidu.input.ime.pubevent.PassiveCreateMemoMessageNotifyEvent;
import com.baidu.input.meeting.NoteUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.view.container.ViewContainer;

import java.util.Iterator;
import java.util.List;

/**
 * Desc:被动创建语音备忘
 */
public class PassiveCreateMemoManager {

    /**
     * Context of the voice input view, used for toasts and string lookups when the add button is
     * pressed.
     */
    private Context mContext;
    private AIVoiceInputView voiceInputView;
    private View memoView;
    /**
     * Set by each showPassiveMemo call before the card is added, so it is non-null by the time
     * RxBus registration lets closeMemo run.
     */
    private List<VoiceMemoBean> matchedMemos;

    public PassiveCreateMemoManager(AIVoiceInputView inputView) {
        this.voiceInputView = inputView;
        this.mContext = inputView.getContext();
    }

    /**
     * 查询语料库，显示被动创建备忘的卡片
     */
    public boolean showPassiveMemo(String keyword) {
        // Nothing is shown while the memo edit screen is active or the suppression flag is set,
        // and the method then returns false.
        if (!VoiceMemoEditActivity.isActive && !DensityUtils2.isSuppressed()) {
            // Resets the candidate area and removes any earlier card, so at most one card sits in
            // the container.
            restoreCandView();
            if (memoView != null) {
                ViewContainer.getViewContainer("KEY_CAND").removeView(memoView);
            }
            memoView = LayoutInflater.from(Global.getAppContext()).inflate(R.layout.voice_panel_create_memo_inflate_layout, null);
            memoView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Registering here lets the close event reach onClosePassiveMemo only while
                    // the card is on screen.
                    RxBus.get().register(PassiveCreateMemoManager.this);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // A detach while suppressed is treated as a close, so the hit is recorded and
                    // the candidate area restored.
                    if (DensityUtils2.isSuppressed()) {
                        closeMemo();
                    }
                    // Unregistering is delayed by 500 ms, which lets events posted during the 300
                    // ms dismiss still arrive.
                    new Handler().postDelayed(() -> RxBus.get().unregister(PassiveCreateMemoManager.this), 500);
                }
            });
            matchedMemos = DetectSentenceByKernelUtil.detectKernelSentences(keyword);
            if (!matchedMemos.isEmpty()) {
                // Only the first matched sentence is checked and shown, but saveHitMemos later
                // records every entry of matchedMemos.
                VoiceMemoBean matchSentence = matchedMemos.get(0);
                String realSentence = matchSentence.getRealSentence();
                //判断被动创建的备忘内容是否被展示过
                for (int i = 0, length = IPassiveHitVoiceMemoData.passiveHitMemos.size(); i < length; i++) {
                    if (realSentence.equals(IPassiveHitVoiceMemoData.passiveHitMemos.get(i).getRealSentence())) {
                        // Returning false here leaves the freshly inflated card unattached, so it
                        // never registers on RxBus.
                        return false;
                    }
                }
                //判断被动创建的备忘内容是否已经存在
                List<VoiceMemoBean> allMemo = new VoiceMemoBeanManager().loadAll();
                for (int i = 0; i < allMemo.size(); i++) {
                    if (realSentence.equals(allMemo.get(i).getRealSentence())) {
                        return false;
                    }
                }
                // Hides the candidate icons before the card is added, and dismissMemoView later
                // restores them after removal.
                hideCandView();
                ViewContainer.getViewContainer("KEY_CAND").addView(memoView);
                TextView tvRecognized = (TextView) memoView.findViewById(R.id.voice_memo_recognized_tv);
                tvRecognized.setText(realSentence);
                memoView.findViewById(R.id.voice_memo_add_button).setOnClickListener(v -> {
                    ActionLogger.getInstance().logAction(926);
                    ToastUtil.showText(mContext, mContext.getString(R.string.voice_memo_add_tip), Toast.LENGTH_SHORT);
                    // The database insert runs on the background executor, while the toast and
                    // dismissal happen at once on the click thread.
                    RxUtils.getExecutor().execute(() -> {
                        new VoiceMemoBeanManager().insert(matchSentence);
                    });
                    dismissMemoView();
                });
                memoView.findViewById(R.id.add_memo_cancel_tv_ll).setOnClickListener(v -> {
                    ActionLogger.getInstance().logAction(928);
                    dismissMemoView();
                });
                //增加装饰图点击无效处理
                memoView.setOnClickListener(v -> {
                });
                // The show is logged only after the card is attached and its listeners are set.
                animateShow(memoView);
                ActionLogger.getInstance().logAction(924);
                return true;
            }
        }
        return false;
    }

    /**
     * 记录被动创建的备忘内容到内存中
     */
    private void saveHitMemos() {
        // Rebuilds the shared recent-hit list, newest first and capped near five entries. Example:
        // with five stored entries, one of which equals the new sentence, the last entry is
        // dropped (4), the duplicate removed (3) and the new one inserted at the front (4).
        if (!matchedMemos.isEmpty()) {
            for (VoiceMemoBean voiceMemoBean : matchedMemos) {
                if (IPassiveHitVoiceMemoData.passiveHitMemos.size() >= 5) {
                    IPassiveHitVoiceMemoData.passiveHitMemos.remove(IPassiveHitVoiceMemoData.passiveHitMemos.size() - 1);
                }
                //移除内存中已存在的Memo数据，再将新数据置0
                Iterator<VoiceMemoBean> it = IPassiveHitVoiceMemoData.passiveHitMemos.iterator();
                while (it.hasNext()) {
                    VoiceMemoBean next = it.next();
                    if (next.getRealSentence().equals(voiceMemoBean.getRealSentence())) {
                        it.remove();
                    }
                }
                IPassiveHitVoiceMemoData.passiveHitMemos.add(0, voiceMemoBean);
            }
            // The notify event is posted only when at least one memo was recorded.
            RxBus.get().post(new PassiveCreateMemoMessageNotifyEvent(true));
        }
    }

    private void dismissMemoView() {
        if (memoView != null) {
            animateHide(memoView);
            // The 300 ms delay matches animateHide's duration, so the card is removed and the
            // candidate area restored only after it has faded out.
            new Handler().postDelayed(() -> {
                ViewContainer.getViewContainer("KEY_CAND").removeView(PassiveCreateMemoManager.this.memoView);
                restoreCandView();
            }, 300);
        }
    }

    /**
     * Desc 展示动画
     *
     * @param view 备忘卡片
     */
    private void animateShow(View view) {
        // The card stays invisible until the posted runnable runs on a later loop pass, after the
        // addView call, so it does not flash at rest before sliding down from 95 dp above.
        view.setVisibility(View.INVISIBLE);
        new Handler()
                .post(() -> {
                    view.setVisibility(View.VISIBLE);
                    AnimatorSet animatorSet = new AnimatorSet();
                    ObjectAnimator moveAnim = ObjectAnimator.ofFloat(view, "translationY", -NoteUtils.dpToPx(95), 0.0f);
                    ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
                    animatorSet.setInterpolator(new DecelerateInterpolator());
                    animatorSet.setDuration(300);
                    animatorSet.playTogether(moveAnim, fadeAnim);
                    animatorSet.start();
                });
    }

    /**
     * Desc 隐藏备忘动画
     *
     * @param view 备忘卡片
     */
    private void animateHide(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Slides 95 dp downward while fading to zero alpha over 300 ms.
        ObjectAnimator moveAnim = ObjectAnimator.ofFloat(view, "translationY", 0.0f, NoteUtils.dpToPx(95));
        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(300);
        animatorSet.playTogether(moveAnim, fadeAnim);
        animatorSet.start();
    }

    /**
     * Desc 恢复word区
     */
    private void restoreCandView() {
        // Undoes hideCandView by posting the icon event and telling the input view that the memo
        // state ended.
        RxBus.get().post(new CandViewIconEvent(true));
        voiceInputView.onPassiveCreateMemoStateChanged(false);
    }

    /**
     * Desc隐藏word区
     */
    private void hideCandView() {
        RxBus.get().post(new CandViewIconEvent(false));
        voiceInputView.onPassiveCreateMemoStateChanged(true);
    }

    /**
     * 关闭被动创建备忘卡片事件监听
     */
    @Subscribe
    public void onClosePassiveMemo(PassiveCreateMemoCloseEvent event) {
        // Only events whose closed flag is true trigger closeMemo.
        if (event.closed) {
            closeMemo();
        }
    }

    private void closeMemo() {
        // Logs the close, records the matched memos, then dismisses the card.
        ActionLogger.getInstance().logAction(930);
        saveHitMemos();
        dismissMemoView();
    }

    public interface PassiveCreateMemoListener {

    }

}
