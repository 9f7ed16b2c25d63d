/*
 * Builds a popup above the keymap where the user picks one of three handwriting modes (0, 1 or 2)
 * and stores the choice in preferences. initPaints inflates the layout, styles the radio buttons,
 * hotkey labels and summaries, wires the click and touch listeners, and loads the stored mode
 * (default 2) to check the matching radio. updateLayout sizes the popup, creates hitRect and
 * attaches the inflated view. A click goes through onClick to setSelectedMode, which updates the
 * checks, saves through saveMode and dismisses the popup; an ACTION_UP outside every item row also
 * dismisses it. Both touch handlers read hitRect, which only updateLayout creates, so they depend
 * on updateLayout running first.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.hwtheme.HwTheme;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.params.enumtype.MiniMapManager;
import com.baidu.input.ime.params.util.SkinStatus;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.oem.HuaweiUtils;
import com.baidu.input.pub.FLauncherManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.util.GraphicsLibrary;

public class HandWritingSettingDelegate extends AbsPopupDelegate implements
        View.OnClickListener {
    private View rootView;
    private RadioButton[] radioButtons;
    private TextView[] hotkeyTexts;
    private TextView[] summaryTexts;
    private RelativeLayout[] itemLayouts;
    private Rect hitRect;
    /**
     * Holds the mode loaded from preferences; setSelectedMode replaces it only when its save flag
     * is true, and saveMode always writes this field rather than the mode argument.
     */
    private int selectedMode;
    private int titleTextSize = (int)(17 * Global.getDensityScale());
    private int hotkeyPadding = (int)(12 * Global.getDensityScale());

    public HandWritingSettingDelegate(KeymapPopupView popup) {
        super(popup);
        drawSplitLine = false;
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    protected void initPaints() {
        // init colors
        Rect bound = null;
        // By default the hotkey and description colors reuse the base class's border and pressed
        // colors; an active input skin replaces them with fixed ARGB values, which are then
        // converted again in night mode.
        int hotkeyColor = borderColor;
        int descriptionColor = pressedColor;

        if (SkinStatus.isInputSkinActive()) {
            // hk color
            hotkeyColor = 0xFF525F71; // input skin
            if (ImePref.nightMode) {
                hotkeyColor = GraphicsLibrary.changeToNightMode(hotkeyColor);
            }
            // description
            descriptionColor = 0xFF838F9F;
            if (ImePref.nightMode) {
                descriptionColor = GraphicsLibrary
                        .changeToNightMode(descriptionColor);
            }
        }

        int dialogxml = R.layout.keyhand_setting;
        rootView = ((LayoutInflater)Global.getAppContext()
                .getSystemService("layout_inflater"))
                .inflate(dialogxml, null);
        rootView.setBackgroundColor(normalColor);

        radioButtons = new RadioButton[3];
        radioButtons[0] = (RadioButton)rootView.findViewById(R.id.half_radio);
        radioButtons[1] = (RadioButton)rootView.findViewById(R.id.full_radio);
        radioButtons[2] = (RadioButton)rootView.findViewById(R.id.none_radio);
        radioButtons[0].setOnClickListener(this);
        radioButtons[1].setOnClickListener(this);
        radioButtons[2].setOnClickListener(this);
        if(HwTheme.isActive()){
            // Each radio gets its own mutated copy of the drawable, so a state change on one
            // button's drawable does not carry over to the others.
            Drawable bg = rootView.getResources().getDrawable(HuaweiUtils.getFlagValue(5)).mutate();
            radioButtons[0].setCompoundDrawablesWithIntrinsicBounds(bg,null,null,null);
            Drawable bg1 = rootView.getResources().getDrawable(HuaweiUtils.getFlagValue(5)).mutate();
            radioButtons[1].setCompoundDrawablesWithIntrinsicBounds(bg1, null, null, null);
            Drawable bg2 = rootView.getResources().getDrawable(HuaweiUtils.getFlagValue(5)).mutate();
            radioButtons[2].setCompoundDrawablesWithIntrinsicBounds(bg2,null,null,null);
        }
        // The left drawable bounds of the first radio are used for all three rows; bound stays
        // null if that button has no left drawable.
        Drawable[] drawables = radioButtons[0].getCompoundDrawables();
        if (drawables != null && drawables.length > 0 && drawables[0] != null) {
            bound = drawables[0].getBounds();
        }

        // init hotkey views
        hotkeyTexts = new ImeTextView[3];
        hotkeyTexts[0] = (ImeTextView)rootView.findViewById(R.id.halfHK);
        hotkeyTexts[1] = (ImeTextView)rootView.findViewById(R.id.fullHK);
        hotkeyTexts[2] = (ImeTextView)rootView.findViewById(R.id.noneHK);

        for (int i = 0; i < hotkeyTexts.length; i++) {
            hotkeyTexts[i].setTextColor(hotkeyColor);
            hotkeyTexts[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    15.15F * Global.getDensityScale());

            // When the radio drawable is taller than the hotkey text, the text is aligned to the
            // top of the radio and pushed down by half the gap. For example, at density 2 the text
            // is 30.3px; with a 48px drawable, (int)(48 - 30.3) = 17, and 17 >> 1 = 8px of top
            // padding.
            if (bound != null && bound.height() > 15.15F * Global.getDensityScale()) {
                // align the text with the top of a taller radio drawable
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                        hotkeyTexts[i].getLayoutParams();
                // Passing 0 removes the baseline rule, so it does not conflict with the ALIGN_TOP
                // rule added next.
                lp.addRule(RelativeLayout.ALIGN_BASELINE, 0);
                lp.addRule(RelativeLayout.ALIGN_TOP, radioButtons[i].getId());
                hotkeyTexts[i].setLayoutParams(lp);
                hotkeyTexts[i].setPadding((int)(13.33F * Global.getDensityScale()),
                        (int)(bound.height() - 15.15F * Global.getDensityScale()) >> 1 , 0, 0);
            } else {
                hotkeyTexts[i].setPadding((int)(13.33F * Global.getDensityScale()), 0, 0, 0);
            }
        }

        // init description views
        summaryTexts = new ImeTextView[2];
        summaryTexts[0] = (ImeTextView)rootView.findViewById(R.id.halfHK_summary);
        summaryTexts[1] = (ImeTextView)rootView.findViewById(R.id.fullHK_summary);

        for (int i = 0; i < summaryTexts.length; i++) {
            summaryTexts[i].setTextColor(descriptionColor);
            summaryTexts[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    10.9F * Global.getDensityScale());
            summaryTexts[i].setPadding((int)(13.33F * Global.getDensityScale()),
                    (int)(4.5F * Global.getDensityScale()), 0, 0);
        }

        itemLayouts = new RelativeLayout[3];
        itemLayouts[0] = (RelativeLayout)rootView.findViewById(R.id.half_layout);
        itemLayouts[1] = (RelativeLayout)rootView.findViewById(R.id.full_layout);
        itemLayouts[2] = (RelativeLayout)rootView.findViewById(R.id.none_layout);
        for (int i = 0; i < itemLayouts.length; i++) {
            radioButtons[i].setBackgroundColor(normalColor);
            // Only the left padding is cleared; the existing top, right and bottom padding is
            // kept.
            radioButtons[i].setPadding(0, radioButtons[i].getPaddingTop(),
                    radioButtons[i].getPaddingRight(),
                    radioButtons[i].getPaddingBottom());
        }
        // The first row gets 26dp of top padding and the remaining rows get 18dp; all rows share
        // the same left and right insets.
        itemLayouts[0].setPadding((int)(36.5f * Global.getDensityScale()),
                (int)(26 * Global.getDensityScale()),
                (int)(46.36f * Global.getDensityScale()), 0);
        for (int i = 1; i < itemLayouts.length; i++) {
            itemLayouts[i].setPadding((int)(36.5f * Global.getDensityScale()),
                    (int)(18 * Global.getDensityScale()),
                    (int)(46.36f * Global.getDensityScale()), 0);
        }

        itemLayouts[0].setOnClickListener(this);
        itemLayouts[1].setOnClickListener(this);
        itemLayouts[2].setOnClickListener(this);

        // An ACTION_UP outside every item row dismisses the popup. The listener returns false in
        // every case, so the root view's own touch handling still runs.
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    boolean vaild = false;
                    for (int i = 0; i < itemLayouts.length; i++) {
                        itemLayouts[i].getHitRect(hitRect);
                        if (hitRect.contains((int)event.getX(), (int)event.getY())) {
                            vaild = true;
                            break;
                        }
                    }
                    if (!vaild) {
                        Global.keymapPopupView.dismiss();
                    }
                    return false;
                }
                return false;
            }
        });

        // If no mode is stored yet, mode 2 is used. Passing false keeps selectedMode as loaded,
        // but setSelectedMode still writes it back through saveMode.
        selectedMode = PreferenceManager.defaultPreference.getInt(PreferenceKeys
                .getInstance().getValue(PreferenceKeys.PREF_KEY_KEYHANDMODE),
                2);
        setSelectedMode(selectedMode, false);
    }

    @Override
    protected void initSizes() {

    }

    @Override
    protected int computeArrowTop(int arrowHeight) {
        return 0;
    }

    @Override
    protected void updateLayout() {
        popupBounds.left = Global.coolDownShort;
        popupBounds.right = Global.secondShort;
        // The popup's top edge sits popupAreaHeight above the keymap top.
        popupBounds.top = Global.keymapTop - Global.popupAreaHeight;

        // hitRect is allocated here rather than in initPaints; it is reused by every hit test in
        // the touch handlers.
        hitRect = new Rect();
        // In mini map mode the bottom edge is raised by MiniMapManager.getBottom(); otherwise it
        // ends at the keymap top.
        if (Global.miniMapMode > 0) {
            popupBounds.bottom = Global.keymapTop - MiniMapManager.getBottom();
        } else {
            popupBounds.bottom = Global.keymapTop;
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                popupBounds.width(), popupBounds.height());
        layoutParams.topMargin = popupBounds.top;
        layoutParams.leftMargin = popupBounds.left;
        layoutParams.width = popupBounds.width();
        popupView.addView(rootView, layoutParams);

    }

    @Override
    protected void onPointerDown(MotionEvent event) {

    }

    @Override
    protected void onPointerUp(MotionEvent event) {

    }

    @Override
    protected void onMultiTouchMove(MotionEvent event) {

    }

    @Override
    protected void onTouchDownAt(int x, int y) {

    }

    @Override
    protected void onTouchMoveAt(int x, int y) {

    }

    @Override
    protected void onTouchUpAt(int x, int y) {
        // Runs the same hit test as the root touch listener, using coordinates supplied by the
        // base class: a release outside all three rows dismisses the popup.
        boolean vaild = false;
        for (int i = 0; i < itemLayouts.length; i++) {
            itemLayouts[i].getHitRect(hitRect);
            if (hitRect.contains(x, y)) {
                vaild = true;
                break;
            }
        }
        if (!vaild) {
            Global.keymapPopupView.dismiss();
        }
    }

    @Override
    protected void drawContent(Canvas canvas) {

    }

    @Override
    protected void releaseResources() {

    }

    @Override
    public void onClick(View v) {
        // Ignores clicks that arrive before initPaints has created the views.
        if (radioButtons == null) {
            return;
        }
        int mode = 2;
        // A click on a radio button or on its row selects the same index, and any other clicked
        // view falls through to mode 2.
        if (v == radioButtons[0] || v == itemLayouts[0]) {
            mode = 0;
        } else if (v == radioButtons[1] || v == itemLayouts[1]) {
            mode = 1;
        } else {
            mode = 2;
        }
        setSelectedMode(mode, true);
        // After the mode is saved and the popup is dismissed, the soft keyboard is hidden as well.
        Global.imeService.hideSoft(true);
    }

    private final void setSelectedMode(int mode, boolean save) {
        // Any value other than 0 or 1 checks the third button. For example, a stored 5 shows radio
        // 2 as checked, yet with save false, 5 is what saveMode writes back.
        switch (mode) {
        case 0:
            radioButtons[0].setChecked(true);
            radioButtons[1].setChecked(false);
            radioButtons[2].setChecked(false);
            break;
        case 1:
            radioButtons[0].setChecked(false);
            radioButtons[1].setChecked(true);
            radioButtons[2].setChecked(false);
            break;
        default:
            radioButtons[0].setChecked(false);
            radioButtons[1].setChecked(false);
            radioButtons[2].setChecked(true);
        }
        if (save) {
            selectedMode = mode;
        }
        // With save false this writes the previously loaded selectedMode, not the mode argument.
        saveMode(selectedMode);
        // Dismisses the popup whenever a mode is applied, including the initial call from
        // initPaints if the popup is already showing.
        if (Global.keymapPopupView != null && Global.keymapPopupView.isShowing()) {
            Global.keymapPopupView.dismiss();
        }
    }

    /**
     * Saves the hand writing mode to the preferences and refreshes the
     * launcher icon when switching to or from mode 2.
     *
     * @param handMode - mode is one of hand writing type.
     */
    private final void saveMode(int handMode) {
        IPreference editor = PreferenceManager.defaultPreference;
        // If no preference store is available, the method writes nothing and leaves
        // handWritingMode unchanged.
        if ( editor != null) {
            editor.putInt(
                    PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_KEYHANDMODE), handMode)
                    .apply();
            // The launcher icon is refreshed only when the mode crosses into or out of 2;
            // switching between 0 and 1 skips it. handWritingMode is updated before placeFirstIcon
            // runs.
            if((ImePref.handWritingMode == 2 && handMode != 2) ||
                    (ImePref.handWritingMode != 2 && handMode == 2)){
                ImePref.handWritingMode = (byte)handMode;
                FLauncherManager.getInstance().placeFirstIcon();
            }
            // This assignment runs in every case, so a switch between 0 and 1 still updates
            // handWritingMode even though the icon is not refreshed.
            ImePref.handWritingMode = (byte) handMode;
        }
    }
}
