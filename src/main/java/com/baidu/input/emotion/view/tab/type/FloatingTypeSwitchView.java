/*
 * Builds a floating action menu made of a default button and three type buttons (emoji, tietu,
 * AR), all sized from Global.scrollOffsetUnit at construction time. Tapping a type button calls
 * selectType, which switches the emotion manager to that type and reports it, unless it is already
 * current. The host drives the menu through openMenu, closeMenu and clickFab, which maps a type to
 * its button id, and registers a state listener through setOnFabStateListener.
 */
package com.baidu.input.emotion.view.tab.type;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.baidu.StatisticsManager2;
import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.base.IEmotionView;
import com.baidu.input.emotion.common.Macro;
import com.baidu.input.emotion.util.Global;
import com.baidu.input.emotion.view.tab.type.anim.FabAnimStrategy;
import com.baidu.input.emotion.widget.fabmenu.AnimationStrategy;
import com.baidu.input.emotion.widget.fabmenu.FabAttributes;
import com.baidu.input.emotion.widget.fabmenu.FloatingActionMenu;
import com.baidu.input.emotion.widget.fabmenu.OnFabStateListener;

public class FloatingTypeSwitchView implements IEmotionView {

    /**
     * Package-private, unlike the other field.
     */
    FloatingActionMenu floatingMenu;

    private Context mContext;

    public FloatingTypeSwitchView(Context context) {
        mContext = context;
        initViews();
    }


    private void initViews() {
        floatingMenu = new FloatingActionMenu(mContext);
        floatingMenu.setOrientation(1);
        floatingMenu.setHintOrientation(33);
        // Sizes are fractions of scrollOffsetUnit; for 500 they come to padding 10 (10.5
        // truncated), bottom padding 8 (8.4) and button size 94.
        int padding = (int)(Global.scrollOffsetUnit * 0.021);
        int paddingBottom = (int)(Global.scrollOffsetUnit * 0.0168);
        int générale = (int)(Global.scrollOffsetUnit * 0.188);
        floatingMenu.setPadding(0,0,0, paddingBottom);
        // One Drawable instance is passed as the hint background of all three type buttons.
        Drawable hintBackDrawable = mContext.getResources().getDrawable(R.drawable.fab_hint_bg);
        // The default button gets no id, hint or click listener, and its right margin is padding
        // rather than the fixed 20 the type buttons use.
        FabAttributes defaultFabAttr = new FabAttributes.Builder()
                .backgroundColor(mContext.getResources().getColorStateList(R.color.fab_default_bg))
                .icon(getDrawable( R.drawable.fab_menu))
                .setPaddingHorizontal(padding)
                .setPaddingVertical(padding)
                .setWidth(générale)
                .setHeight(générale)
                .setMargins(padding *2,0,padding, padding *2)
                .build();

        floatingMenu.setDefaultFab(defaultFabAttr);
        // Each type button pairs an id with the type number its listener passes to selectType;
        // clickFab uses the same pairs in reverse.
        FabAttributes emojiFabAttr = new FabAttributes.Builder()
                .backgroundColor(mContext.getResources().getColorStateList(R.color.fab_add_bg))
                .icon(getDrawable( R.drawable.fab_emoji))
                .setPaddingHorizontal(padding)
                .setPaddingVertical(padding)
                .setMargins(padding *2,0,20,padding *2)
                .setId(R.id.fab_emoji)
                .setWidth(générale)
                .setHeight(générale)
                .setHintBackground(hintBackDrawable)
                .setHintText(getString(R.string.emotion_emoji))
                .setOnClickListener(view -> selectType(0))
                .build();
        FabAttributes tieTuFabAttr = new FabAttributes.Builder()
                .backgroundColor(mContext.getResources().getColorStateList(R.color.fab_add_bg))
                .icon(getDrawable( R.drawable.fab_tietu))
                .setPaddingHorizontal(padding)
                .setWidth(générale)
                .setHeight(générale)
                .setPaddingVertical(padding)
                .setMargins(padding *2,0,20,padding *2)
                .setId(R.id.fab_tietu)
                .setHintBackground(hintBackDrawable)
                .setHintText(getString(R.string.emotion_tietu))
                .setOnClickListener(view -> selectType(2))
                .build();

        FabAttributes arAttr = new FabAttributes.Builder()
                .backgroundColor(mContext.getResources().getColorStateList(R.color.fab_add_bg))
                .icon(getDrawable( R.drawable.fab_ar))
                .setPaddingHorizontal(padding)
                .setPaddingVertical(padding)
                .setWidth(générale)
                .setHeight(générale)
                .setMargins(padding *2,0,20,padding *2)
                .setId(R.id.fab_ar)
                .setHintBackground(hintBackDrawable)
                .setHintText(getString(R.string.emotion_ar))
                .setOnClickListener(view -> selectType(3))
                .build();
        floatingMenu.addFab(arAttr,tieTuFabAttr,emojiFabAttr);

        // The strategy keeps the menu so it can read the animation duration from it.
        AnimationStrategy strategy = new FabAnimStrategy(floatingMenu);

        floatingMenu.setAnimationStrategy(strategy);
    }

    /**
     * The early return means a tap on the current type neither switches nor reports.
     */
    void selectType(int type) {
        if (Emotion.getManager().getCurrentType().getType() == type) {
            return ;
        }
        Emotion.getManager().switchToType(type);
        reportType(type);
    }

    private void reportType(int type) {
        // Stays empty for any type other than 0, 2 or 3.
        String kind = "";
        switch (type) {
            case 0 :
                kind = "emoji"; break;
            case 2 :
                kind = "tietu"; break;
            case 3:
                kind = "ar"; break;
        }
        // Reports are sent only when Macro.ACTION_LOG_ENABLED is set.
        if (Macro.ACTION_LOG_ENABLED) {
            StatisticsManager2.getInstance().report(50221, kind);
        }
    }
    public void openMenu() {
        floatingMenu.open();
    }

    public void closeMenu() {
        floatingMenu.close();
    }
    /**
     * Types other than 0, 2 and 3 fall through and click nothing.
     */
    public void clickFab(int type) {
        switch (type) {
            case 0 :
                floatingMenu.clickFab(R.id.fab_emoji);
                break;
            case 2 :
                floatingMenu.clickFab(R.id.fab_tietu);
                break;
            case 3 :
                floatingMenu.clickFab(R.id.fab_ar);
                break;
        }
    }

    public void setOnFabStateListener(OnFabStateListener listener) {
        floatingMenu.setOnFabStateListener(listener);
    }

    @Override
    public View getView() {
        return floatingMenu;
    }

    private Drawable getDrawable(int resId) {
        return mContext.getResources().getDrawable(resId);
    }

    private String getString(int resId) {
        return mContext.getResources().getString(resId);
    }
}
