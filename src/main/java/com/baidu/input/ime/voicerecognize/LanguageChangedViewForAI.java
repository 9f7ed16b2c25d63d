/*
 * Shows a sheet over the keyboard in which the user picks a recognition language or a translation
 * mode, toggles fight voice mode and opens the offline voice download screen. show() adds the view
 * to the "KEY_CAND" container with its content pushed one full height down, slideIn() animates the
 * content up, and slideOutAndRemove() animates it down and detaches it when the animation ends.
 * Each attach cancels voice input, tells the show listener, and rebuilds both lists, the check box
 * and the download button from TranslateManager, FightVoiceManager and OfflineVoiceManager.
 * Picking an item sets TranslateManager's current index and posts LangChangeEvent, while the check
 * box posts FightingVoiceEvent.
 */
package com.baidu.input.ime.voicerecognize;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.ServiceLocator2;
import com.baidu.DensityUtils2;
import com.hwangjr.rxbus.RxBus;
import com.baidu.input.ImeSubConfigActivity;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.cocomodule.panel.IPanel;
import com.baidu.input.common.utils.DensityUtils;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.ime.pubevent.FightingVoiceEvent;
import com.baidu.input.ime.pubevent.LangChangeEvent;
import com.baidu.input.ime.voicerecognize.controller.BasicVoiceLogicController;
import com.baidu.input.ime.voicerecognize.offline.OfflineVoiceManager;
import com.baidu.input.ime.voicerecognize.translate.TranslateManager;
import com.baidu.input.ime.voicerecognize.translate.VoiceModeParam;
import com.baidu.input.manager.FightVoiceManager;
import com.baidu.input.pub.Global;
import com.baidu.input.view.container.IViewContainer;
import com.baidu.input.view.container.ViewContainer;
import com.baidu.StatisticsManager2;

import java.util.ArrayList;
import java.util.List;

public class LanguageChangedViewForAI extends FrameLayout
        implements CompoundButton.OnCheckedChangeListener {
    private Adapter languageAdapter;
    private Adapter translateAdapter;
    private ItemDecoration languageItemDecoration;
    private ItemDecoration translateItemDecoration;
    private RecyclerView languageList;
    private RecyclerView translateList;
    private View dismissView;
    private View contentRoot;
    private CheckBox fightVoiceModeCheck;
    private View fightHintView;
    private ScrollView contentScroll;
    private ImageView downloadIcon;
    private TextView offlineDownloadButton;
    private BasicVoiceLogicController voiceLogicController;
    /**
     * Release threshold for a dismiss drag: an ACTION_UP whose y in this view is more than about
     * 2dp slides the sheet out, otherwise it snaps back.
     */
    private static final int pageMargin = DensityUtils.dipToPx(2.0F);
    /**
     * Set on every ACTION_DOWN and kept until the next one; while true, the gesture moves the
     * content and never reaches the children.
     */
    private boolean touchStartedInDismiss;
    private ILanguageChangedViewShow showListener;
    /**
     * Only one slide animation exists at a time; each new slide cancels the running one first, so
     * two animators never write the translation together.
     */
    private ValueAnimator slideAnimator;

    public LanguageChangedViewForAI(Context context,
                                    BasicVoiceLogicController voiceLogicController) {
        super(context);
        this.voiceLogicController = voiceLogicController;
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_ai_language_change, this);
        languageList = (RecyclerView) findViewById(R.id.language_list);
        translateList = (RecyclerView) findViewById(R.id.translate_list);
        // The same 8dp goes to the layout managers, which add it once per item to the measured
        // width, and to the decorations, which share it out between neighbours.
        int space = (int) DensityUtils2.dpToPx(8);

        // Auto-measure is off in NestedLayoutManager, so each list measures every item and reports
        // its full content width rather than only the visible part.
        NestedLayoutManager lang = new NestedLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        lang.setSpacing(space);

        languageList.setLayoutManager(lang);

        NestedLayoutManager trans = new NestedLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        trans.setSpacing(space);
        translateList.setLayoutManager(trans);

        // The span count starts at 0, which makes getItemOffsets add nothing until refreshLists
        // sets the real item count.
        languageItemDecoration = new ItemDecoration(0, space, 0, 0);
        languageList.addItemDecoration(languageItemDecoration);
        translateItemDecoration = new ItemDecoration(0, space, 0, 0);
        translateList.addItemDecoration(translateItemDecoration);
        dismissView = findViewById(R.id.dimiss);
        contentRoot = findViewById(R.id.content_root);
        fightVoiceModeCheck = (CheckBox) findViewById(R.id.fight_voice_mode);
        fightVoiceModeCheck.setOnCheckedChangeListener(this);
        contentScroll = (ScrollView) findViewById(R.id.scroll);
        downloadIcon = (ImageView) findViewById(R.id.ic_download);
        offlineDownloadButton = (TextView) findViewById(R.id.offline_voice_download_btn);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when getContext() is not an Activity; the
        // extra "settype" is passed as a byte.
        offlineDownloadButton.setOnClickListener(v -> {
            Intent intent = new Intent();
            Application application = Global.getApplication();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(application, ImeSubConfigActivity.class);
            intent.putExtra("settype", (byte) 1);
            getContext().startActivity(intent);
        });
        // After every global layout of the keymap view, when not in float mode, the view is raised
        // to the last child of its parent, so siblings added later do not cover it.
        View parent =
                ServiceLocator2.getService(IPanel.class).getKeymapViewManager().getKeymapView();
        if (parent != null) {
            ViewTreeObserver observer = parent.getViewTreeObserver();
            if (observer != null && observer.isAlive()) {
                observer.addOnGlobalLayoutListener(() -> {
                    if (!Global.isFloatMode()) {
                        ViewParent p = getParent();
                        if (p instanceof android.view.ViewGroup) {
                            ViewGroup viewGroup = (ViewGroup) p;
                            if (viewGroup.indexOfChild(this) != (viewGroup.getChildCount() - 1)) {
                                bringToFront();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * setChecked calls onCheckedChanged only when the state differs, so a true value here can
     * reset the language and show the hint; onAttachedToWindow hides the hint right after this
     * call.
     */
    private void syncFightVoiceMode() {
        fightVoiceModeCheck.setChecked(FightVoiceManager.isFightVoiceMode());
    }

    /**
     * Splits TranslateManager's params by isTrans into a language list and a translate list. The
     * adapters are made once and later only get new data, and their click callbacks pass the full
     * name to selectLanguage.
     */
    private void refreshLists() {
        List<VoiceModeParam> lang = new ArrayList<>();
        List<VoiceModeParam> trans = new ArrayList<>();
        for (VoiceModeParam vm : TranslateManager.getInstance().getVoiceModeParams()) {
            if (vm.isTrans()) {
                trans.add(vm);
            } else {
                lang.add(vm);
            }
        }
        // Each decoration's span count equals its list size, so the column used in getItemOffsets
        // equals the item position.
        languageItemDecoration.setSpanCount(lang.size());
        translateItemDecoration.setSpanCount(trans.size());
        if (languageAdapter == null) {
            languageAdapter = new Adapter(lang, (index, param) -> {
                selectLanguage(param.getFullName());
            });
            languageList.setAdapter(languageAdapter);
        } else {
            languageAdapter.setParams(lang);
        }
        if (translateAdapter == null) {
            translateAdapter = new Adapter(trans, (index, param) ->  {
                selectLanguage(param.getFullName());
            });
            translateList.setAdapter(translateAdapter);
        } else {
            translateAdapter.setParams(trans);
        }
        // The current param matches by name in only one of the two lists, and setSelectedParam
        // ignores a name it cannot find, so both are cleared first; without that the other list
        // would keep an old highlight.
        clearSelection();
        VoiceModeParam vm = TranslateManager.getInstance().getCurrentVoiceModeParam();
        if (languageAdapter != null) {
            languageAdapter.setSelectedParam(vm);
        }
        if (translateAdapter != null) {
            translateAdapter.setSelectedParam(vm);
        }
        // The scroll containers around the lists go back to their start on every refresh.
        findViewById(R.id.language_scroll).scrollTo(0, 0);
        findViewById(R.id.translate_scroll).scrollTo(0, 0);
    }

    /**
     * Text, icon and text colour all follow OfflineVoiceManager's downloaded flag, read fresh on
     * each attach.
     */
    private void refreshDownloadButton() {
        boolean isDownload = OfflineVoiceManager.getInstance().isDownloaded();
        offlineDownloadButton.setText(isDownload ? R.string.skin_downloaded : R.string.download);
        downloadIcon.setImageResource(
                isDownload ? R.drawable.ic_offline_voice_downloaded : R.drawable.ic_offline_voice_download);
        offlineDownloadButton.setTextColor(isDownload
                ? getContext().getResources().getColor(R.color.color_sub_text) : Color.BLACK);
    }

    /**
     * The height is keymapHeight plus topOffset, and the overridden setTranslationY moves only
     * contentRoot that far down, so the sheet starts fully hidden until slideIn() is called; the Z
     * translation of 1000 draws it above its siblings.
     */
    public void show() {
        IViewContainer parent = ViewContainer.getViewContainer("KEY_CAND");
        int height = Global.keymapHeight + Global.topOffset;
        parent.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, height);
        setTranslationY(height);
        setTranslationZ(1000);
    }

    private void clearSelection() {
        if (languageAdapter != null) {
            languageAdapter.setSelectedParam(null);
        }
        if (translateAdapter != null) {
            translateAdapter.setSelectedParam(null);
        }
    }

    /**
     * Linear search by full name: the first match sets the index, posts LangChangeEvent and
     * records event 50153 with the name; with no match nothing changes.
     */
    private void selectLanguage(String name) {
        TranslateManager tm = TranslateManager.getInstance();
        int index;
        for (index = 0; index < tm.getVoiceModeParams().size(); index++) {
            if (tm.getVoiceModeParams().get(index).getFullName().equals(name)) {
                tm.setCurrentIndex(index);
                InnerEventBus.getInstance().post(new LangChangeEvent());
                StatisticsManager2.getInstance().recordEvent(50153, name);
                break;
            }
        }
    }

    /**
     * The duration scales with the distance left, 200 ms for a full height: with height 800 and
     * the content at 400 it lasts 100 ms, and at 0 it lasts 0 ms.
     */
    public void slideIn() {
        cancelSlideAnimation();
        int contentHeight = Global.keymapHeight + Global.topOffset;
        // ofFloat(float, float) here is the static ValueAnimator method, so the animator has no
        // target and its values reach the view only through the update listener.
        slideAnimator = ObjectAnimator.ofFloat(contentRoot.getTranslationY(), 0)
                .setDuration((int) Math.abs(contentRoot.getTranslationY() * 200 / contentHeight));
        slideAnimator.addUpdateListener(a -> setTranslationY((float) a.getAnimatedValue()));
        slideAnimator.start();
    }

    @Override
    public void setTranslationY(float translationY) {
        if (translationY < 0) {
            translationY = 0;
        }
        contentRoot.setTranslationY(translationY);
    }

    /**
     * The duration scales with the distance still to go: height 800 with the content at 200 gives
     * 600 * 200 / 800 = 150 ms.
     */
    public void slideOutAndRemove() {
        cancelSlideAnimation();
        float currentTranslation = contentRoot.getTranslationY();
        int allHeight = Global.keymapHeight + Global.topOffset;
        int duration = (int) Math.abs((allHeight - currentTranslation) * 200 / allHeight);
        slideAnimator = ObjectAnimator.ofFloat(currentTranslation, allHeight).setDuration(duration);
        slideAnimator.addUpdateListener(a -> setTranslationY((float) a.getAnimatedValue()));
        slideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removal happens only when the slide-out ends normally, because a cancelled slide
                // loses its listeners first.
                ViewContainer.getViewContainer("KEY_CAND")
                        .removeView(LanguageChangedViewForAI.this);
            }
        });
        slideAnimator.start();
    }

    /**
     * cancel() also fires onAnimationEnd, so the listeners are dropped first; otherwise cancelling
     * a slide-out to start a slide-in would remove the view.
     */
    private void cancelSlideAnimation() {
        if (slideAnimator != null && slideAnimator.isRunning()) {
            slideAnimator.removeAllListeners();
            slideAnimator.cancel();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            resetToDefaultLanguage();
            showFightHint(true);
        }
        FightVoiceManager.setFightVoiceMode(isChecked);
        RxBus.get().post(new FightingVoiceEvent());
    }

    /**
     * Expects both adapters to exist already, which refreshLists ensures on attach. Index 0
     * becomes current, then both lists highlight that param and redraw.
     */
    private void resetToDefaultLanguage() {
        clearSelection();
        TranslateManager.getInstance().setCurrentIndex(0);
        InnerEventBus.getInstance().post(new LangChangeEvent());
        VoiceModeParam vm = TranslateManager.getInstance().getCurrentVoiceModeParam();
        languageAdapter.setSelectedParam(vm);
        translateAdapter.setSelectedParam(vm);
        languageAdapter.notifyDataSetChanged();
        translateAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (fightHintView != null && fightHintView.getVisibility() == View.VISIBLE) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Rect r = new Rect();
                dismissView.getHitRect(r);
                // The hit rectangle is in dismissView's parent coordinates and is checked against
                // the event's x and y in this view.
                touchStartedInDismiss = r.contains((int) ev.getX(), (int) ev.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchStartedInDismiss && ev.getY() > 0) {
                    // The content follows the finger: a move at y = 150 puts the content 150 px
                    // down. This sets contentRoot directly and skips the clamp in the override;
                    // the y > 0 check keeps it from going negative.
                    contentRoot.setTranslationY(ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchStartedInDismiss) {
                    if (ev.getY() > pageMargin) {
                        slideOutAndRemove();
                    } else {
                        slideIn();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            default:
                break;
        }
        // With a dismiss gesture in progress the call returns true and super is never called, so
        // children get none of its events.
        return touchStartedInDismiss || super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        if (voiceLogicController != null) {
            voiceLogicController.cancelVoice(false);
        }
        if (showListener != null) {
            showListener.onLanguageChangeViewShow(true);
        }
        super.onAttachedToWindow();
        refreshLists();
        syncFightVoiceMode();
        refreshDownloadButton();
        showFightHint(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Puts the content back at rest and the scroll view at its top, so the next attach starts
        // clean.
        contentRoot.setTranslationY(0);
        contentScroll.fullScroll(ScrollView.FOCUS_UP);
        if (showListener != null) {
            showListener.onLanguageChangeViewShow(false);
        }
        super.onDetachedFromWindow();
    }

    public void setILanguageChangedViewShow(ILanguageChangedViewShow showListener) {
        this.showListener = showListener;
    }

    /**
     * The hint is inflated once and kept as a child. Its touch listener takes every touch so the
     * sheet under it does not react, and its confirm button hides it again.
     */
    private void showFightHint(boolean show) {
        if (show) {
            if (fightHintView == null) {
                fightHintView =
                        LayoutInflater.from(getContext()).inflate(R.layout.pop_voice_fight_hint, null);
                fightHintView.setOnTouchListener((v, event) -> true);
                fightHintView.findViewById(R.id.voice_fight_know).setOnClickListener(v -> showFightHint(false));
                addView(fightHintView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            fightHintView.setVisibility(View.VISIBLE);
        } else {
            if (fightHintView != null) {
                fightHintView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With auto-measure off, RecyclerView asks onMeasure below for its size.
     */
    public class NestedLayoutManager extends LinearLayoutManager {
        private int[] childSize = new int[2];
        private int spacing;

        public NestedLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
            setAutoMeasureEnabled(false);
        }

        public void setSpacing(int pxSpacing) {
            spacing = pxSpacing;
        }

        @Override
        public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
            int width, height;
            int widthMode = MeasureSpec.getMode(widthSpec);
            int heightMode = MeasureSpec.getMode(heightSpec);
            int widthSize = MeasureSpec.getSize(widthSpec);
            int heightSize = MeasureSpec.getSize(heightSpec);
            width = 0;
            height = 0;
            for (int i = 0; i < getItemCount(); i++) {
                measureChild(recycler, i, MeasureSpec.makeMeasureSpec(i, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(i, MeasureSpec.UNSPECIFIED), childSize);
                if (getOrientation() == HORIZONTAL) {
                    width = width + childSize[0];
                    if (i == 0) {
                        height = childSize[1];
                    }
                } else {
                    height = height + childSize[1];
                    if (i == 0) {
                        width = childSize[0];
                    }
                }
            }
            width = width + spacing * getItemCount();
            switch (widthMode) {
                case MeasureSpec.EXACTLY:
                    width = widthSize;
                    break;
                case MeasureSpec.AT_MOST:
                case MeasureSpec.UNSPECIFIED:
                default:
                    break;
            }
            switch (heightMode) {
                case MeasureSpec.EXACTLY:
                    height = heightSize;
                    break;
                case MeasureSpec.AT_MOST:
                case MeasureSpec.UNSPECIFIED:
                default:
                    break;
            }
            setMeasuredDimension(width, height);
        }

        /**
         * Gets the view for the position from the recycler, measures it inside the padding, writes
         * its size including margins into dimensions, and gives the view back to the recycler.
         */
        private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] dimensions) {
            android.view.View view = recycler.getViewForPosition(position);
            if (view != null) {
                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                view.measure(ViewGroup.getChildMeasureSpec(widthSpec,
                        getPaddingLeft() + getPaddingRight(), p.width),
                        ViewGroup.getChildMeasureSpec(heightSpec,
                                getPaddingTop() + getPaddingBottom(), p.height)
                );
                dimensions[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                dimensions[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                recycler.recycleView(view);
            }
        }
    }

    /**
     * Shares spacing between neighbours, with set offsets for the first item's left and the last
     * item's right.
     */
    class ItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private int firstItemLeft;
        private int lastItemRight;

        public ItemDecoration(int spanCount, int spacing, int firstItemLeft, int lastItemRight) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.firstItemLeft = firstItemLeft;
            this.lastItemRight = lastItemRight;
        }

        @Override
        public void getItemOffsets(Rect outRect, android.view.View view, RecyclerView parent, RecyclerView.State state) {
            // A span count of 0 means the count is not known yet; the early return also keeps the
            // modulo from dividing by zero.
            if (spanCount == 0) {
                return;
            }
            int pos = parent.getChildAdapterPosition(view);
            int column = pos % spanCount; // item column
            if (pos == 0) { // 首个元素的左偏移量为 firstItemLeft
                outRect.left = firstItemLeft;
            } else {
                // With 4 items and spacing 8, the left and right pairs are (0,6), (2,4), (4,2) and
                // (6,0), so every gap between neighbours comes to 6+2 = 4+4 = 2+6 = 8 px.
                outRect.left = spacing * column / spanCount;
            }
            if (parent.getAdapter().getItemCount() == (pos + 1)) { // 最后一个元素的右偏移量为 lastItemRight
                outRect.right = lastItemRight;
            } else {
                outRect.right = spacing - (column + 1) * spacing / spanCount;
            }
        }

        public void setSpanCount(int count) {
            spanCount = count;
        }
    }

    /**
     * Binds one list of params and highlights at most one, chosen by full name.
     */
    class Adapter extends RecyclerView.Adapter {
        private List<VoiceModeParam> params;
        private IOnLangItemClick itemClickListener;
        private VoiceModeParam selectedParam;

        public Adapter(List<VoiceModeParam> params, IOnLangItemClick click) {
            this.params = params;
            this.itemClickListener = click;
        }

        /**
         * null clears the highlight. A param whose name is empty or not in this list is ignored
         * and the old highlight stays, which is why callers clear first.
         */
        public void setSelectedParam(VoiceModeParam param) {
            if (param == null) {
                selectedParam = null;
                notifyDataSetChanged();
                return;
            }
            if (TextUtils.isEmpty(param.getFullName()) || params == null || params.isEmpty()) {
                return;
            }
            for (VoiceModeParam p : params) {
                if (p.getFullName().equals(param.getFullName())) {
                    selectedParam = param;
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        /**
         * Item views are built in code: 16sp text, at least 70dp wide, 35dp tall, 12dp side
         * padding, centred.
         */
        public ViewHolder createItemView(ViewGroup parent, int viewType) {
            ImeTextView ime = new ImeTextView(parent.getContext());
            ime.setTextSize(16);
            ime.setTextColor(getResources().getColorStateList(R.color.font_ai_lang_list_name));
            ime.setBackgroundResource(R.drawable.bg_ai_lang_list_item);
            ime.setMinWidth((int) DensityUtils2.dpToPx(70));
            ime.setHeight((int) DensityUtils2.dpToPx(35));
            int spacing = (int) DensityUtils2.dpToPx(12);
            ime.setPadding(spacing, 0, spacing, 0);
            ime.setGravity(Gravity.CENTER);
            return new ViewHolder(ime);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        public void bindItem(ViewHolder holder, int position) {
            holder.textView.setText(params.get(position).getFullName());
            holder.textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both lists are cleared before this one highlights the clicked item, so only
                    // one item is highlighted across the sheet.
                    clearSelection();
                    setSelectedParam(params.get(position));
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, params.get(position));
                    }
                    // The listener has already changed the index, so this sees the new choice;
                    // fight mode stays checked only when the first param is chosen.
                    if (TranslateManager.getInstance().getCurrentIndex() != 0) {
                        fightVoiceModeCheck.setChecked(false);
                    }
                }
            });
            if (selectedParam == null) {
                holder.textView.setSelected(false);
            } else {
                String selectName = selectedParam.getFullName();
                if (TextUtils.isEmpty(selectName)) {
                    holder.textView.setSelected(false);
                } else {
                    // Highlight goes by name, so a different object with the same full name is
                    // shown as selected too.
                    holder.textView.setSelected(selectName.equals(params.get(position).getFullName()));
                }
            }
        }

        @Override
        public int getItemCount() {
            return params.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ViewHolder) holder, position);
        }

        /**
         * Replaces the data and redraws without touching selectedParam; refreshLists sets the
         * selection again afterwards.
         */
        public void setParams(List<VoiceModeParam> params) {
            this.params = params;
            notifyDataSetChanged();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ImeTextView textView;

        public ViewHolder(android.view.View view) {
            super(view);
            // The cast holds because createItemView always passes an ImeTextView.
            this.textView = (ImeTextView) view;
        }
    }

    interface IOnLangItemClick {
        void onItemClick(int position, VoiceModeParam param);
    }

    public interface ILanguageChangedViewShow {
        void onLanguageChangeViewShow(boolean isShow);
    }
}
