/*
 * Shows a guide for a touch-word search: a close button, a button that either starts the search or
 * opens the permission screen, and a looping demo GIF. The constructor inflates the layout and
 * adds it to the popup view, so the child views do all the drawing and take all the touches. The
 * base class's sizing, layout and touch hooks are therefore empty. drawContent only records, once
 * per instance, that the guide was shown, and releaseResources frees the GIF.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.input.R;
import com.baidu.input.gif.GifDrawable;
import com.baidu.input.hwtheme.HwTheme;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.searchservice.acs.AcsHandler;
import com.baidu.input.ime.searchservice.acs.AcsTouchWordsSearch;
import com.baidu.input.layout.widget.ImeGifView;
import com.baidu.input.oem.HuaweiUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;

import java.io.IOException;

public class AcsGuideDelegate extends AbsPopupDelegate {

    private ImageView closeView;
    private Button settingButton;
    private ImeGifView gifView;
    /**
     * Ensures the shown flag is set once per delegate, on the first draw.
     */
    private boolean loggedShown;
    private Context mContext;

    /**
     * The base constructor runs first, so the layout is added after the base paints and listeners
     * are set up.
     */
    public AcsGuideDelegate(KeymapPopupView popupView) {
        super(popupView);
        mContext = popupView.getContext();
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(
                R.layout.acs_guide, null);

        closeView = (ImageView) layout.findViewById(R.id.close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dismisses the global keymap popup view rather than this delegate's
                // popupView, and does nothing while that global is null.
                if (Global.keymapPopupView != null) {
                    Global.keymapPopupView.dismiss();
                }
            }
        });

        settingButton = (Button) layout.findViewById(R.id.acs_setting);

        if (HwTheme.isEnabled()) {
            settingButton
                    .setBackgroundResource(HuaweiUtils.getFlagValue(4));
        }

        // Availability is checked once, so the button's text and action stay fixed until a new
        // delegate is built.
        if (AcsHandler.getInstance(mContext).isAcsAvailable()) {
            settingButton.setText(mContext
                    .getString(R.string.search_service_acs_try));
            settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed before the search starts.
                    popupView.dismiss();
                    new AcsTouchWordsSearch(Global.getAppContext(), Global
                            .getEditorPackageName()).onAcsClicked();
                }
            });
        } else {
            settingButton.setText(mContext
                    .getString(R.string.search_service_acs_open_permission));
            settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentManager.startTarget(mContext, (byte) 89, null);
                }
            });
        }

        // The play button is shown after the GIF's last frame and hidden again when it restarts.
        final ImageView playButton = (ImageView) layout
                .findViewById(R.id.playGif);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playButton.setVisibility(View.INVISIBLE);
                gifView.reStartGif();
            }
        });

        gifView = (ImeGifView)layout.findViewById(R.id.gif);
        gifView.addOnGIFShowListner(new ImeGifView.GifShowListner() {
            @Override
            public void onFrameChanged(int index) {

            }

            @Override
            public void onLastFrame() {
                playButton.setVisibility(View.VISIBLE);

            }
        });

        try {
            gifView.setGIFRes(mContext.getResources(), R.raw.acs_guide);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The GIF is 233 scaled pixels wide, with its height set to keep its aspect ratio; for
        // example scale 3 gives 699 wide, and a 400 by 300 GIF gives 524 high.
        int width = (int) (233 * Global.screenScale);
        GifDrawable gifDrawable = gifView.getGifDrawable();
        int height = (int) (width * 1.0f * gifDrawable.getIntrinsicHeight() / gifDrawable.getIntrinsicWidth());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        gifView.setLayoutParams(params);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupView.addView(layout, lp);
    }

    @Override
    public void initSizes() {
    }

    @Override
    public void initPaints() {
    }

    @Override
    public void updateLayout() {
    }

    /**
     * The content height of 0 makes init's popupBounds top and bottom equal; the inflated layout
     * does the sizing.
     */
    @Override
    public int computeArrowTop(int availableHeight) {
        return 0;
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public void drawContent(Canvas c) {
        // Nothing is drawn on the canvas; the first draw sets option flag 2812.
        if (!loggedShown) {
            Global.option.setFlag(2812, true);
            loggedShown = true;
        }
    }

    /**
     * The touch hooks are empty because the child views receive the touches.
     */
    @Override
    public void onTouchDownAt(int x, int y) {

    }

    @Override
    public void onPointerDown(MotionEvent me) {

    }

    @Override
    public void onTouchMoveAt(int x, int y) {

    }

    @Override
    public void onMultiTouchMove(MotionEvent me) {

    }

    @Override
    public void onTouchUpAt(int x, int y) {

    }

    @Override
    public void onPointerUp(MotionEvent me) {

    }

    @Override
    public void releaseResources() {
        // The GIF view is freed only if it was created.
        if (gifView != null) {
            gifView.release();
        }
    }
}
