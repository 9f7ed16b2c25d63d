/*
 * Builds the mode-selection guide panel as a RelativeLayout. A foot bar (id 1) and a tip layout of
 * the same bar height sit at the top, a ViewPager below them holds two selection pages (the mode 1
 * page first, the mode 0 page second), and a close button (id 2) sits at the right. The mode is
 * read from preference 218 when the panel is built, and swiping pages calls setMode, which keeps
 * the pager, the foot bar and the mode field in step. State 1 is the active selection state
 * entered by activateGuideState; the close button, leaving the menu state and resetState all
 * return to state 0 and restore the stored mode. Download progress from its own
 * UserModeGuideHandler is passed on to the mode 1 page.
 */
package com.baidu.input.ime.editor.popupdelegate.guide;

import android.content.Context;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.ServiceLocator3;
import com.baidu.ThemeColors;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.params.util.SkinStatus;
import com.baidu.input.ime.reconstruction.DraggableFootLayout;
import com.baidu.input.ime.reconstruction.DraggableManager;
import com.baidu.input.ime.reconstruction.DraggableScrollView;
import com.baidu.input.ime.reconstruction.TipLayout;
import com.baidu.input.layout.widget.PagerAdapter;
import com.baidu.input.layout.widget.ViewPager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.INetListener;
import com.baidu.input.pub.Global;
import com.baidu.input.theme.ACGDownLoadHelper;
import com.baidu.util.GraphicsLibrary;
import com.baidu.ActionLogger;

import java.util.ArrayList;

public class UserModeGuideView extends RelativeLayout implements View.OnClickListener, UserModeGuideHandler.OnProgressListener {
    private DraggableFootLayout footLayout;
    private View closeButton;

    private ArrayList<UserModeGuideBoardModeSelView> boardModeViews;

    private UserModeGuideBoardModeSelView primaryModeView;
    private UserModeGuideBoardModeSelView secondaryModeView;

    /**
     * mode follows the pager: 1 means the primary page and anything else the secondary page. state
     * 1 shows the close button and any other value hides it.
     */
    private int mode = 0;
    private int state = 0;

    private Drawable backgroundDrawable;

    /**
     * Reused by the close button's onDraw on every draw.
     */
    private Paint paint = new ImeBasePaint();

    private ViewPager viewPager;

    private DraggableManager draggableManager;
    private DraggableScrollView scrollView;

    public UserModeGuideView(Context context, DraggableScrollView scrollView, DraggableManager draggableManager) {
        super(context);
        this.draggableManager = draggableManager;
        // Registering this view as the progress listener routes the handler's download progress
        // and cancel back to onProgress and onCancel below.
        this.guideHandler = new UserModeGuideHandler(context);
        this.guideHandler.setProgressListener(this);
        this.scrollView = scrollView;
        this.mContext = context;
        initViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Only the foot bar and the pager are toggled; the tip layout and the close button keep their
     * visibility.
     */
    public void setContentVisible(int visibility) {
        if (footLayout != null)
            footLayout.setVisibility(visibility);
        if (viewPager != null)
            viewPager.setVisibility(visibility);
    }

    private void initViews() {
        //初始化 footLayout 背景
        try {
            Drawable drawable;
            // With a visible skin, the bitmap is scaled to a width of secondShort minus
            // coolDownShort and to the maximum height, then shifted up by maxHeight minus
            // barHeight. For example, with a max height of 600 and a bar of 60, the shift is -540,
            // so only the bottom 60 rows appear in the bar.
            if (SkinStatus.isInputSkinVisible()) {
                ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
                drawable = shapeDrawable;
                if (draggableManager != null && draggableManager.backgroundBitmap != null) {
                    BitmapShader bitmapShader = new BitmapShader(
                            draggableManager.backgroundBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    Matrix matrix = new Matrix();
                    matrix.postScale((float) (Global.secondShort - Global.coolDownShort) / (float) draggableManager.backgroundBitmap.getWidth(),
                            (float) DraggableManager.getMaxHeight() / (float) draggableManager.backgroundBitmap.getHeight());
                    matrix.postTranslate(0, -DraggableManager.getMaxHeight() + DraggableManager.getBarHeight());
                    bitmapShader.setLocalMatrix(matrix);
                    shapeDrawable.getPaint().setShader(bitmapShader);
                    // In night mode each RGB channel is halved and lowered by 13, for example 200
                    // becomes 87; alpha is unchanged.
                    if (ImePref.nightMode) {
                        ColorMatrix mC = new ColorMatrix();
                        mC.set(new float[]{
                                0.5f, 0, 0, 0, -13,
                                0, 0.5f, 0, 0, -13,
                                0, 0, 0.5f, 0, -13,
                                0, 0, 0, 1, 0,});
                        shapeDrawable.setColorFilter(new ColorMatrixColorFilter(mC));

                    }
                }
            } else {
                drawable = new ColorDrawable(draggableManager.getBackColor());
            }
            int maskColor = ThemeColors.computePressedColor();
            // Keeps the pressed colour's RGB and replaces its alpha with 0x20, for example
            // 0xFF336699 becomes 0x20336699, giving a faint tint over layer 0.
            Drawable fg = new ColorDrawable(maskColor & 0x00ffffff | 0x20000000);
            Drawable[] arrays = new Drawable[2];
            arrays[0] = drawable;
            arrays[1] = fg;
            backgroundDrawable = new LayerDrawable(arrays);
        } catch (Exception ex) {
            // do nothing
        }

        mode = PreferenceManager.defaultPreference.getInt(218, 0);

        if (footLayout == null) {
            footLayout = new DraggableFootLayout(getContext(), this);
            footLayout.setOrientation(LinearLayout.HORIZONTAL);
            footLayout.setId(1);
            // backgroundDrawable is still null if the try block above threw, and then the flat
            // colour branch is used.
            if (backgroundDrawable != null)
                footLayout.setBackgroundDrawable(backgroundDrawable);
            else {
                // The fallback darkens each channel by 13 (by 4 in night mode) and clamps at 0,
                // for example red 10 gives -3 and then 0; it is used only when the skin is
                // enabled.
                int offset = ImePref.nightMode ? -4 : -13;
                int color = draggableManager.getMainParams().getBackgroundColor();
                int red = offset + Color.red(color);
                int green = offset + Color.green(color);
                int blue = offset + Color.blue(color);
                if (ServiceLocator3.getState().isSkinEnabled()) {
                    footLayout.setBackgroundColor(Color.argb(Color.alpha(color), red < 0 ? 0 : red, green < 0 ? 0 : green, blue < 0 ? 0 : blue));
                } else {
                    footLayout.setBackgroundColor(ThemeColors.computeBgColor());
                }
            }
            LayoutParams lp = new LayoutParams(
                    LayoutParams.FILL_PARENT, DraggableManager.getBarHeight());
            // The foot bar is always created and still receives setMode and setState calls, but it
            // is attached only when the keymap is not switchable.
            if (!Global.isKeymapSwitchable())
                addView(footLayout, lp);
            tipLayout = new TipLayout(getContext(), draggableManager);
            // The tip layout covers the bar area at the same height, starts invisible, and swaps
            // with the foot bar in setTipVisible.
            addView(tipLayout, new LayoutParams(LayoutParams.FILL_PARENT, DraggableManager.getBarHeight()));
            tipLayout.setVisibility(View.INVISIBLE);
        }

        if (boardModeViews == null) {
            boardModeViews = new ArrayList<UserModeGuideBoardModeSelView>();
            // Page order is the mode 1 view at index 0 and the mode 0 view at index 1. setMode and
            // onPageSelected look pages up by identity, so both depend on this list.
            primaryModeView = new UserModeGuideBoardModeSelView(getContext(), this, 1);
            secondaryModeView = new UserModeGuideBoardModeSelView(getContext(), this, 0);
            boardModeViews.add(primaryModeView);
            boardModeViews.add(secondaryModeView);
        }

        if (viewPager == null) {
            viewPager = new ViewPager(Global.getAppContext());
            LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            lp.addRule(RelativeLayout.BELOW, 1);
            addView(viewPager, lp);
            viewPager.setAdapter(new UsermodePagerAdapter());
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int scrollState) {
                    //do nothing
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    //do nothing
                }

                @Override
                public void onPageSelected(int index) {
                    // Out-of-range indexes are ignored, and any page other than the secondary view
                    // maps to mode 1.
                    if (index >= 0 && index < boardModeViews.size()) {
                        if (boardModeViews.get(index) == secondaryModeView)
                            setMode(0);
                        else
                            setMode(1);
                    }
                }
            });
        }

        if (closeButton == null) {
            // Draws an X as two diagonals inset by 7 density units. For example, at density 2 the
            // 23-unit box is 46 px wide, so the lines run from 14 to 32.
            closeButton = new View(getContext()) {
                @Override
                protected void onDraw(Canvas canvas) {
                    super.onDraw(canvas);
                    if (ImePref.nightMode) {
                        paint.setColor(GraphicsLibrary.changeToNightMode(ThemeColors.computePressedColor()));
                    } else {
                        paint.setColor(ThemeColors.computePressedColor());
                    }
                    paint.setStrokeWidth(Global.getDensity());
                    float padding = Global.getDensity() * 7;
                    canvas.drawLine(padding, padding, getWidth() - padding, getHeight() - padding, paint);
                    canvas.drawLine(padding, getHeight() - padding, getWidth() - padding, padding, paint);
                }
            };
            closeButton.setId(2);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (23 * Global.getDensity()), (int) (23 * Global
                    .getDensity()));
            lp.addRule(ALIGN_PARENT_RIGHT);
            addView(closeButton, lp);
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(this);
        }
        // Applies the stored mode and the current state (0 on first build), so the pager, the foot
        // bar and the close button agree from the start.
        setMode(mode);
        setState(state);
    }

    /**
     * Any value other than 1 shows the mode 0 page, but the field keeps the value as given. An
     * action is logged only when the guide launch type is 1.
     */
    public void setMode(int mode) {

        if (mode == 1) {
            viewPager.setCurrentItem(boardModeViews.indexOf(primaryModeView));
            if (Global.guideLaunchType == 1)
                ActionLogger.getInstance().logAction(384);
        } else {
            viewPager.setCurrentItem(boardModeViews.indexOf(secondaryModeView));
            if (Global.guideLaunchType == 1)
                ActionLogger.getInstance().logAction(382);
        }
        footLayout.setMode(mode);
        this.mode = mode;
    }

    /**
     * The state is stored even when the views are still null, so a later call still sees it.
     */
    public void setState(int state) {
        if (closeButton != null && footLayout != null) {
            switch (state) {
                case 1:
                    closeButton.setVisibility(View.VISIBLE);
                    footLayout.setState(state);

                    break;
                default:
                    closeButton.setVisibility(View.INVISIBLE);
                    footLayout.setState(state);

                    break;
            }
        }
        this.state = state;
    }

    @Override
    public void onClick(View view) {
        // Only the close button (id 2) is handled; action 350 is logged even when the panel is not
        // in state 1.
        switch (view.getId()) {
            case 2:
                if (state == 1)
                    resetState();
                ActionLogger.getInstance().logAction(350);
                break;
        }
    }


    /**
     * Drops an unsaved page choice by reading key 218 again, the key
     * UserModeGuideHandler.applyMode writes, and then hides the mode selection in the scroll view.
     */
    public void resetState() {
        setState(0);
        mode = PreferenceManager.defaultPreference.getInt(218, 0);
        setMode(mode);
        scrollView.hideModeSel();
    }

    /**
     * Leaving the menu state discards a mode that was only being chosen.
     */
    public void onStateChange(boolean menuState) {
        if (!menuState && state == 1) {
            resetState();
        }
    }

    /**
     * Enters state 1, which shows the close button, and shows the mode selection in the scroll
     * view.
     */
    public void activateGuideState() {
        setState(1);
        scrollView.showModeSel();
    }

    private LinearLayout tipLayout;
    public UserModeGuideHandler guideHandler;
    private Context mContext;

    /**
     * Hiding the tip brings back the foot bar but leaves the close button hidden until setState
     * shows it again.
     */
    public void setTipVisible(boolean visible) {
        if (visible) {
            tipLayout.setVisibility(View.VISIBLE);
            footLayout.setVisibility(View.INVISIBLE);
            closeButton.setVisibility(View.INVISIBLE);
        } else {
            tipLayout.setVisibility(View.INVISIBLE);
            footLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onProgress(int progress) {
        // Only the mode 1 page receives progress and cancel, since only mode 1 starts a download.
        if (primaryModeView != null)
            primaryModeView.onProgress(progress);
    }

    @Override
    public void onCancel() {
        if (primaryModeView != null)
            primaryModeView.onCancel();
    }

    /**
     * Serves the fixed view list: instantiateItem attaches the existing view and returns it as the
     * key, which is why isViewFromObject compares by identity.
     */
    class UsermodePagerAdapter extends PagerAdapter {
        private UsermodePagerAdapter() {
        }

        @Override
        public int getCount() {
            return boardModeViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            UserModeGuideBoardModeSelView view = boardModeViews.get(position);
            container.addView(view);
            return boardModeViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only detached here; the list keeps it so it can be attached again later.
            container.removeView((View) object);
        }
    }

    public void checkDownloadStatus() {
        if (GuideUtils.isAcgResourceMissing()) {
            // Queries the download state only while ACG resources are missing.
            ACGDownLoadHelper.requestInfo(GuideUtils.getAcgInstallState(), new INetListener() {
                @Override
                public void toUI(int statusCode, String[] args) {
                    // Only a first argument of "false" shows the toast, posted through this view's
                    // queue; any other result is ignored.
                    if (args != null && "false".equals(args[0])) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                GuideUtils.showAcgNetworkErrorToast(getContext());
                            }
                        });
                    }
                }
            });
        }
    }
}
