/*
 * Runs a transparent guide screen that applies the theme for the user mode passed in its intent
 * and shows a frame animation while the apply runs. The apply listener's onFinish calls
 * onApplyDone, which hides the loading view, opens a popup of recommended skins and forces the
 * keyboard onto a hidden edit field. The screen runs only when the intent carries a fixed key
 * value. The static recommendShowing flag is set once setup completes and cleared on stop, destroy
 * or confirm. The animation starts each time the window gains focus.
 */
package com.baidu.input;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.common.utils.TypefaceUtils;
import com.baidu.input.ime.editor.popupdelegate.guide.RecommendSkinListView;
import com.baidu.input.ime.editor.popupdelegate.guide.UserModeGuideHandler;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.Option;
import com.baidu.input.theme.SkinThemeApplyHelper;

public class ImeSkinRecommendActivity extends ImeHomeFinishActivity
        implements View.OnClickListener {

    /**
     * Static so other code can see it; true from a completed onCreate until onStop, onDestroy or
     * the confirm click.
     */
    public static boolean recommendShowing = false;

    private int userMode = 0;
    private AnimationDrawable loadingAnimation;

    private EditText guideEdit;
    private View loadingContainer;
    private ImageView loadingView;
    private View recommendView;
    private ImageView recommendBgView;

    private Button confirmButton;
    private HorizontalScrollView recommendScroll;
    private RecommendSkinListView skinListView;
    private TextView recommendTitleView;

    private PopupWindow popupWindow;
    private UserModeGuideHandler guideHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry this exact "key" value; otherwise the activity finishes before any
        // view is set up.
        if(getIntent().getIntExtra("key", 0) != 48424) {
            finish();
        } else {
            // The window feature must be requested before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_transparent);

            // Mode 0 selects the classic background and title in showRecommendPopup; any other
            // value selects the other set.
            userMode = getIntent().getIntExtra("applyUserMode", 0);

            guideHandler = new UserModeGuideHandler(this);
            guideHandler.setApplyListener(new SkinThemeApplyHelper.ApplyListener() {
                @Override public void onStart(SkinThemeApplyHelper.Response response) {
                }

                @Override public void onFinish(SkinThemeApplyHelper.Response response) {
                    // A non-zero error code only adds a toast; onApplyDone still runs, so the
                    // popup appears after a failed apply too.
                    if(response.mErrorCode != 0) {
                        ToastUtil.showTextRes(Global.imeService, R.string.fail, Toast.LENGTH_SHORT);
                    }
                    onApplyDone();
                }

                @Override public void onProgress(SkinThemeApplyHelper.Response response) {
                }
            });
            guideHandler.applyTheme(userMode);

            loadingContainer = findViewById(R.id.user_mode_guide_container);
            guideEdit = (EditText) findViewById(R.id.user_mode_guide_edit);

            // The frame animation is attached to the image view here but started only in
            // onWindowFocusChanged.
            loadingAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.user_mode_guide_frames);
            loadingView = (ImageView) findViewById(R.id.user_mode_guide_loading);
            loadingView.setImageDrawable(loadingAnimation);

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent because this view becomes the popup's content, not part of
            // the activity layout.
            recommendView = inflater.inflate(R.layout.user_mode_guide_recommend_skin_layout, null);

            recommendScroll = (HorizontalScrollView) recommendView.findViewById(R.id.user_mode_guide_skin_recommend_scroll);
            skinListView = new RecommendSkinListView(ImeSkinRecommendActivity.this);
            skinListView.loadSkinList();
            // The skin list gets a fixed height of 500 px inside the horizontal scroller.
            recommendScroll.addView(skinListView, ViewGroup.LayoutParams.MATCH_PARENT, 500);

            confirmButton = (Button) recommendView.findViewById(R.id.user_mode_guide_skin_recommend_confirm);
            confirmButton.setTypeface(TypefaceUtils.getInstance().getTypeface());
            confirmButton.setOnClickListener(ImeSkinRecommendActivity.this);

            recommendBgView = (ImageView) recommendView.findViewById(R.id.user_mode_guide_skin_recmmend_bg);
            recommendTitleView = (ImeTextView) recommendView.findViewById(R.id.user_mode_guide_skin_recommend_title);

            // Loads the global option set only when it has not been loaded yet.
            if(Global.option == null) Global.option = Option.load();
            recommendShowing = true;
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        recommendShowing = false;
        // The popup is dismissed so its window does not outlive the activity.
        if(popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    private void startLoading() {
        loadingAnimation.start();
    }

    private void onApplyDone() {
        // The apply callback can arrive after the activity started finishing; in that case no UI
        // is touched.
        if(!isFinishing()) {
            loadingAnimation.stop();
            loadingContainer.setVisibility(View.GONE);

            // Once loading is hidden, the outer container gets the shadow background that frames
            // the popup.
            View loadingParent = findViewById(R.id.usermode_guide_loading_container);
            loadingParent.setBackgroundResource(R.drawable.search_shadow_bg);

            showRecommendPopup();
            showInputMethod();
        }
    }

    @Override protected boolean shouldFinishWhenHome() {
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Starting here, when the window is attached and focused, lets the frame animation
        // actually run; it restarts on each focus gain.
        if(hasFocus) {
            startLoading();
        }
    }

    private void showInputMethod() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard on the guide field, so the newly applied theme is
        // visible.
        inputManager.showSoftInput(guideEdit, InputMethodManager.SHOW_FORCED);
    }

    @Override protected void onStop() {
        super.onStop();
        // Leaving the screen hides the keyboard if it is shown and clears the showing flag.
        if(Global.imeService != null && Global.imeService.isInputViewShown())
        {
            Global.imeService.hideSoft(true);
        }
        recommendShowing = false;
    }

    private void showRecommendPopup() {
        View loadingParent = findViewById(R.id.usermode_guide_loading_container);
        // The popup needs an attached, visible anchor with a window token; otherwise it returns
        // early and no popup is shown.
        if(loadingParent == null || loadingParent.getWindowToken() == null || !loadingParent.isShown()) {
            return;
        }

        popupWindow = new PopupWindow(recommendView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup may sit alongside the keyboard and resizes when the keyboard appears.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The y offset is 2 times Global.getScale(), truncated to int; e.g. a scale of 3.0 gives 6
        // px below the top.
        popupWindow.showAtLocation(loadingParent, Gravity.TOP, 0, (int)(Global.getScale() * 2));

        if(userMode == 0) {
            recommendBgView.setImageResource(R.drawable.user_mode_guide_recommend_classic_bg);
            recommendTitleView.setText(R.string.user_mode_guide_recommend_classic_title);
        } else {
            recommendBgView.setImageResource(R.drawable.user_mode_guide_recommend_acg_bg);
            recommendTitleView.setText(R.string.user_mode_guide_recommend_acg_title);
        }
    }

    @Override public void finish() {
        super.finish();
        // Plays the scale-in animation for the screen that appears next and none for this one.
        overridePendingTransition(R.anim.float_scale_in, 0);
    }

    @Override public void onClick(View v) {
        switch(v.getId()) {
        // Confirm hides the keyboard and clears the flag before finishing, without waiting for
        // onStop.
        case R.id.user_mode_guide_skin_recommend_confirm:
            if(Global.imeService != null) Global.imeService.hideSoft(true);
            recommendShowing = false;
            finish();
            break;
        }
    }
}
