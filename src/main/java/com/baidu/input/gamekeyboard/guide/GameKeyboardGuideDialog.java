/*
 * Shows a guide dialog for the game keyboard and lets the user switch the game keyboard on or off
 * from it. The constructor inflates the layout and wires the close and confirm buttons. showAt
 * stores the anchor view and asks the presenter to fill the dialog. The presenter's last call,
 * setSize, builds, attaches and shows the dialog through the shared Global.confirmDialog, so
 * anchorView must be set by showAt before it runs. The home key, the close button and the confirm
 * button each end in hide, which dismisses the shared dialog and unregisters the home-key receiver
 * that setSize registered.
 */
package com.baidu.input.gamekeyboard.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.input.R;
import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.gamekeyboard.GameKeyboardManager;
import com.baidu.input.homemanager.HomeKeyManager;
import com.baidu.input.ime.editor.InputAlertDialog;
import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input.ime.reconstruction.DraggableManager;
import com.baidu.input.ime.reconstruction.LogoMenuDataUtil;
import com.baidu.input.pub.FLauncherManager;
import com.baidu.input.pub.Global;

public class GameKeyboardGuideDialog implements IGuideView {
    /**
     * Set by showAt. setSize uses it for the dialog's context and window token, and hide uses its
     * context to unregister the receiver.
     */
    private View anchorView;
    private RelativeLayout rootLayout;
    private ImageView closeButton;
    private ImeTextView confirmButton;
    private ImageView contentImage;
    private ImeTextView titleView;
    private ImeTextView summaryView;
    /**
     * Registered in setSize and unregistered in hide, so a home-key press closes the dialog while
     * it is up.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (HomeKeyManager.isHomeKeyIntent(intent)) {
                hide();
            }
        }
    };

    /**
     * The dialog is its own view, so present calls back into setTitleHighlight, setSummary and
     * setSize on this instance.
     */
    private GameKeyboardGuidePresenter presenter =
            new GameKeyboardGuidePresenter(new GameKeyboardGuideModel(), this);

    public GameKeyboardGuideDialog() {
        // Inflated once with the application context and no parent, so the same view tree becomes
        // the content of each dialog that setSize creates.
        rootLayout = (RelativeLayout) LayoutInflater
                .from(Global.getAppContext())
                .inflate(R.layout.gamekeyboard_guide_layout,
                        null, false);
        closeButton = (ImageView) rootLayout.findViewById(R.id.close_hint);
        confirmButton = (ImeTextView) rootLayout.findViewById(R.id.aces_confirm);
        // Needs confirmButton assigned on the line above, and picks the button's label and look
        // from the current open state.
        updateConfirmButton();
        titleView = (ImeTextView) rootLayout.findViewById(R.id.hint_title);
        contentImage = (ImageView) rootLayout.findViewById(R.id.content_image);
        contentImage.setImageResource(R.drawable.game_keyboard_guide_content_img);
        summaryView = (ImeTextView) rootLayout.findViewById(R.id.hint_summary);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.close_hint:
                        hide();
                        break;
                    case R.id.aces_confirm:
                        // Flips whatever state the game keyboard is in, so the handler does not
                        // depend on which label the button showed.
                        GameKeyboardManager.getInstance().setGameKeyboardOpen(!GameKeyboardManager.getInstance().isGameKeyboardOpen());
                        // Looks up the menu icon for the close function first. If that index is
                        // negative, it looks up the open function, so whichever of the two is
                        // present is found.
                        int gameKeyboardIndex = FLauncherManager.getInstance()
                                .getIconIndex(LogoMenuDataUtil.getFunctionIndex(MenuFunction.CLICK_INDEX_GAME_KEYBOARD_CLOSE));
                        if(gameKeyboardIndex < 0) {
                            gameKeyboardIndex = FLauncherManager.getInstance()
                                    .getIconIndex(LogoMenuDataUtil.getFunctionIndex(MenuFunction.CLICK_INDEX_GAME_KEYBOARD_OPEN));
                        }
                        // The icons are re-placed and both views redrawn only when that icon sits
                        // before the menu offset and the service, keyboard view and candidate view
                        // all exist. Otherwise the toggle happens without a refresh here.
                        if (gameKeyboardIndex < DraggableManager.getMenuOffset() && null != Global.imeService
                                && null != Global.imeService.softKeyboardView && null != Global.imeService.candidateView) {
                            FLauncherManager.getInstance().placeSecondIcon();
                            Global.imeService.candidateView.update();
                            Global.imeService.softKeyboardView.postInvalidate();
                        }
                        hide();
                        break;
                    default:
                        break;
                }
            }
        };
        closeButton.setOnClickListener(onClickListener);
        confirmButton.setOnClickListener(onClickListener);
    }

    /**
     * Picks background, text and text color from isGameKeyboardOpen: the close style while the
     * keyboard is open, and the open style with white text while it is closed.
     */
    public void updateConfirmButton() {
        if (GameKeyboardManager.getInstance().isGameKeyboardOpen()) {
            confirmButton.setBackgroundResource(R.drawable.game_keyboard_guide_btn_close);
            confirmButton.setText(R.string.gamekeyboard_guide_btn_close);
            confirmButton.setTextColor(Global.getAppContext().getResources()
                    .getColor(R.color.color_gamekeyboard_guide_btn_front_bg));
        } else {
            confirmButton.setBackgroundResource(R.drawable.game_keyboard_guide_btn_open);
            confirmButton.setText(R.string.gamekeyboard_guide_btn_open);
            confirmButton.setTextColor(Color.WHITE);
        }
    }

    /**
     * Dismisses any dialog already held in Global.confirmDialog first, because setSize replaces
     * that shared field with a new dialog.
     */
    public void showAt(View view) {
        if (null != Global.confirmDialog && Global.confirmDialog.isShowing()) {
            Global.confirmDialog.dismiss();
        }
        anchorView = view;
        presenter.present();
    }

    public void setSize(int width, int height) {
        // Creates a fresh dialog on each call and stores it in the shared global, which hide and
        // the next showAt dismiss.
        Global.confirmDialog = new InputAlertDialog(anchorView.getContext(),
                R.style.dimDialog);

        // Touching outside does not cancel it, so the close button, the confirm button and the
        // home key are the ways out.
        Global.confirmDialog.setCanceledOnTouchOutside(false);

        Window win = Global.confirmDialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        // The anchor's window token and the attached-dialog type tie the dialog to the anchor's
        // window.
        params.token = anchorView.getWindowToken();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        AcgfontUtils.showDialog(Global.confirmDialog);

        // The attributes edited above are applied after the dialog is shown, and the size and
        // content are set after that.
        win.setAttributes(params);
        if (Global.isPortrait) {
            win.setLayout(width, height);
        } else {
            win.setLayout(width, height);
        }
        win.setContentView(rootLayout);

        // Every setSize registers the receiver, and hide unregisters it.
        HomeKeyManager.register(anchorView.getContext(), homeKeyReceiver);
    }

    /**
     * Colors only the first occurrence of each highlight word in the title and skips words that
     * are not found. For example, title "Open game keyboard" with word "game" gives start 5 and
     * end 9. If highlightWords is null or empty, the title view's text is not touched.
     */
    public void setTitleHighlight(String title, String[] highlightWords,int color) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(title);
        if (highlightWords != null && highlightWords.length > 0) {
            int highlightWordLength, start, end;
            for (int i = 0; i < highlightWords.length; i++) {
                highlightWordLength = highlightWords[i].length();
                start = title.indexOf(highlightWords[i]);
                if (start < 0) {
                    continue;
                }
                end = start + highlightWordLength;
                // EXCLUSIVE_INCLUSIVE lets text inserted right after a word take the color, but
                // not text inserted before it.
                stringBuilder.setSpan(new ForegroundColorSpan(color),
                        start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            titleView.setText(stringBuilder);
        }
    }

    public void setSummary(String text) {
        summaryView.setText(text);
    }

    /**
     * Dismisses the shared dialog only if it is showing, then unregisters the receiver through
     * anchorView's context.
     */
    private void hide() {
        if (null != Global.confirmDialog && Global.confirmDialog.isShowing()) {
            Global.confirmDialog.dismiss();
        }
        if (null != homeKeyReceiver) {
            HomeKeyManager.unregister(anchorView.getContext(), homeKeyReceiver);
        }
    }
}
