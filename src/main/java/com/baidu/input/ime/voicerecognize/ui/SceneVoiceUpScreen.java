/*
 * Lays out the voice popup body: title, hint, recognition result, cancel icon, and a wave area
 * that hosts a VoiceSinWaveView and, later, a LoadCircleView. resetView prepares and starts the
 * wave, and updateVolume feeds its amplitude. showCancelView and hideCancelViewIfNeeded swap the
 * cancel prompt in and out. startRecognition stops the wave and shows the result line, which
 * setResultTextContent fills. The wave view calls back through fadeToQuarter and fadeOut,
 * registered in startWave. Each method that shows either the title or the result line hides the
 * other.
 */
package com.baidu.input.ime.voicerecognize.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.util.GraphicsLibrary;

/**
 * 类名：SceneVoiceUpScreen类
 * 描述：悬浮窗的显示区域
 */
public class SceneVoiceUpScreen extends RelativeLayout implements VoiceSinWaveView.VoiceWaveCallBack {
    private RelativeLayout waveParentView;
    private LoadCircleView loadCircleView;
    private VoiceSinWaveView sinWaveView;
    private TextView titleView;
    private ImageView cancelView;
    private RecognitionResultDisplayView resultView;
    private TextView hintView;
    /**
     * Passed to LoadCircleView as its mask color. As an int, 0xFFFFFFFF equals -1, which
     * LoadCircleView treats as no mask.
     */
    private int mBackgroundColor = 0xFFFFFFFF;
    private View maskView;
    /**
     * Sum of the title and hint heights; onMeasure collapses the layout when the offered height is
     * at most this.
     */
    private int collapsedHeight;
    private Context context;

    public SceneVoiceUpScreen(Context context) {
        super(context);
        this.context = context;
        init();
    }


    public SceneVoiceUpScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }


    public SceneVoiceUpScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }


    /**
     * 初始化视图组件
     */
    private void init() {
        LayoutInflater.from(context).inflate(R.layout.small_up_screen_view, this);
        waveParentView = (RelativeLayout) findViewById(R.id.upscreen_voicewave_parent_view);
        titleView = (TextView) findViewById(R.id.upscreen_title_tv);
        resultView = (RecognitionResultDisplayView) findViewById(R.id.upscreen_result_tv);
        hintView = (TextView) findViewById(R.id.upscreen_hint_tv);
        cancelView = (ImageView) findViewById(R.id.upscreen_cancel_view);
        //取消提示图标着色
        Resources res = context.getResources();
        Bitmap icon = BitmapFactory.decodeResource(res, R.drawable.tiny_voice_icon_revocation);
        // Recolors the cancel icon with 0xFF6F7F92 through GraphicsLibrary.getBitmapByColor.
        Bitmap iconBlue = GraphicsLibrary.getBitmapByColor(icon, 0xFF6F7F92);
        BitmapDrawable iconBlueDrawable = new BitmapDrawable(res, iconBlue);
        cancelView.setImageDrawable(iconBlueDrawable);
        // Uses the same corner radius as the mask in initShow, so the mask matches the popup's
        // rounded edges.
        GradientDrawable gb = new GradientDrawable();
        gb.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.search_scene_voice_pop_back_radius));
        gb.setColor(Color.WHITE);
        setBackgroundDrawable(gb);

        //标题+提示的高度
        collapsedHeight = getResources().getDimensionPixelSize(R.dimen.search_scene_voice_pop_hint_height) + getResources().getDimensionPixelSize(R.dimen.search_scene_voice_pop_title_height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When the offered height fits only the title and hint, every RelativeLayout child loses
        // its vertical margins and is stretched to the parent height. The params are changed in
        // place, and this class does not restore them for later, taller measures.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if(height <= collapsedHeight) {
            //高度不超过标题+提示时，去掉子视图的上下边距并填满父布局
            for(int i=0;i<getChildCount();i++) {
                View v = getChildAt(i);
                ViewGroup.LayoutParams params = v == null ? null : v.getLayoutParams();
                if(params != null && params instanceof LayoutParams) {
                    ((LayoutParams)params).topMargin = 0;
                    ((LayoutParams)params).bottomMargin = 0;
                    ((LayoutParams)params).height = LayoutParams.MATCH_PARENT;
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * true lays a rounded 0x99000000 view over all children; the view is created once and reused.
     * It is first detached from any parent, because addView rejects a view that still has one.
     * false only detaches it.
     */
    public void initShow(boolean show) {
        if (show) {
            if(maskView == null) {
                maskView = new View(context);
                GradientDrawable gb = new GradientDrawable();
                gb.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.search_scene_voice_pop_back_radius));
                gb.setColor(0x99000000);
                maskView.setBackgroundDrawable(gb);
            }
            if(maskView.getParent() != null) {
                ((ViewGroup)maskView.getParent()).removeView(maskView);
            }
            addView(maskView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            if(maskView != null && maskView.getParent() != null) {
                ((ViewGroup)maskView.getParent()).removeView(maskView);
            }
        }
    }


    @Override
    /**
     * 显示并启动加载圈
     */
    public void fadeToQuarter() {
        // The circle must fit the wave view: with a 30 px dimension and a 50 px wave height, 60
        // exceeds 50, so the radius becomes 25. sinWaveView must already exist, so this relies on
        // startWave having run. The circle is built once and kept.
        if (loadCircleView == null) {
            // 初始化
            int radius = (int) getResources().getDimension(R.dimen.mms_voice_upscreen_loading_radius);
            int sinHeight = sinWaveView.getHeight();
            if(sinHeight < radius << 1) {
                radius = sinHeight >> 1;
            }
            loadCircleView = new LoadCircleView(getContext(), radius, mBackgroundColor);
        }

        // stopWave removes the circle from the layout, so it is added back here before begin
        // restarts it.
        if (loadCircleView.getParent() == null) {
            waveParentView.addView(loadCircleView, new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        loadCircleView.begin();
    }


    @Override
    public void fadeOut() {
        if(sinWaveView != null) {
            sinWaveView.detach();
        }
    }


    public void updateVolume(float volume, int pointersCount) {
        titleView.setText(R.string.scene_voice_title_listeing);

        // The hint changes only when the cancel icon is hidden and exactly one pointer is down, so
        // the cancel prompt and multi-touch hints are not overwritten.
        if (cancelView.getVisibility() != View.VISIBLE) {
            if(pointersCount == 1) {
                //多点触摸的时候不修改提示信息
                hintView.setText(R.string.scene_voice_hint_listeing);
            }
        }
        if (sinWaveView != null) {
            sinWaveView.animateAmplitudeTo(volume);
        }
    }


    /**
     * 开始录音
     */
    public void startRecording() {
        startWave();
    }


    /**
     * 显示取消提示
     */
    public void showCancelView() {
        // The cancel prompt replaces the wave, result line and title; hideCancelViewIfNeeded
        // reverses this.
        setCancelVoiceViewVisible(View.VISIBLE);
        waveParentView.setVisibility(View.GONE);
        setRecognitionResultDisplayViewVisible(View.GONE);
        setTitleTextViewVisibility(View.GONE);

        hintView.setText(R.string.scene_voice_hint_cancel);
    }

    /**
     * 隐藏取消提示
     */
    public void hideCancelViewIfNeeded() {
        if (cancelView.getVisibility() == View.VISIBLE) {
            setCancelVoiceViewVisible(View.GONE);
            waveParentView.setVisibility(View.VISIBLE);

            hintView.setText(R.string.scene_voice_hint_listeing);

            // Puts back the result line if it already holds text, otherwise the title.
            if(resultView != null && !TextUtils.isEmpty(resultView.getText())) {
                setRecognitionResultDisplayViewVisible(View.VISIBLE);
                setTitleTextViewVisibility(View.GONE);
            } else {
                setRecognitionResultDisplayViewVisible(View.GONE);
                setTitleTextViewVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 识别中
     */
    public void startRecognition() {
        setTitleTextViewVisibility(View.GONE);

        resultView.setVisibility(View.VISIBLE);
        hintView.setText(R.string.scene_voice_hint_recognizing);

        if(sinWaveView != null) {
            sinWaveView.stop();
        }
    }

    /**
     * 重新录音
     */
    public void resetView() {
        // Returns to the prepare state. stopWave runs before startWave, detaching the wave and
        // ending and removing any loading circle, so a restarted session begins with the wave
        // alone.
        setCancelVoiceViewVisible(View.GONE);
        setRecognitionResultVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.scene_voice_title_prepare);
        hintView.setText(R.string.scene_voice_hint_prepare);

        stopWave();
        startWave();
    }

    private void startWave() {
        // The wave view is created once, with this view as its callback, and reattached to the
        // wave area on each start.
        if(sinWaveView == null) {
            sinWaveView = new VoiceSinWaveView(getContext());
            sinWaveView.setCallBack(this);
        }
        sinWaveView.attachTo(waveParentView);
        sinWaveView.start();
        waveParentView.setVisibility(View.VISIBLE);
    }


    private void stopWave() {
        if(sinWaveView != null) {
            sinWaveView.detach();
        }

        // finish stops the circle's animator and timer before the circle is removed from the
        // layout.
        if (loadCircleView != null) {
            loadCircleView.finish();
            waveParentView.removeView(loadCircleView);
        }
        waveParentView.setVisibility(View.GONE);
    }


    private void setCancelVoiceViewVisible(int visible) {
        if (cancelView.getVisibility() != visible) {
            cancelView.setVisibility(visible);
        }
    }


    private void setRecognitionResultDisplayViewVisible(int visible) {
        if (resultView != null) {
            resultView.setVisibility(visible);
        }
    }

    private void setRecognitionResultVisibility(int visible) {
        if (resultView != null) {
            resultView.setVisibility(visible);
        }
    }


    private void setTitleTextViewVisibility(int visibility) {
        titleView.setVisibility(visibility);
    }

    @Override
    /**
     * 消费所有触摸事件
     */
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch, so events on the popup do not reach views beneath it.
        return true;
    }


    /**
     * 设置展现的内容
     */
    public void setResultTextContent(CharSequence content) {
        // null clears the result and brings the title back. Any other value hides the title and
        // shows the result line unless the cancel icon is visible, then hands the text to
        // setContent for prefix coloring and truncation.
        if (content == null) {
            resultView.setText(null);
            setRecognitionResultVisibility(View.GONE);
            setTitleTextViewVisibility(View.VISIBLE);
        } else {
            setTitleTextViewVisibility(View.GONE);
            if (cancelView != null && cancelView.getVisibility() == View.VISIBLE) {
                resultView.setVisibility(View.GONE);
            } else {
                resultView.setVisibility(View.VISIBLE);
            }
            resultView.setContent(content);
        }
    }
}
