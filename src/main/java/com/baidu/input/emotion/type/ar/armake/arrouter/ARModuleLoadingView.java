/*
 * Hosts the AR module download screen: it inflates a layout with a guide animation, two hint texts
 * and a progress bar that also acts as the download button. Clicking the bar asks the presenter
 * whether a download is running, then cancels it or starts one. The presenter in turn calls the
 * show and update methods, which switch the bar's state and progress. setPresenter must be called
 * before any click or onDestory, since both use the presenter without a null check. Destroying the
 * view cancels any download.
 */
package com.baidu.input.emotion.type.ar.armake.arrouter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.ar.base.ArCommonConfig;
import com.baidu.input.emotion.util.Global;
import com.baidu.input.emotion.view.soft.EmotionSoftChangedView;
import com.baidu.input.emotion.widget.progress.CustomProgressBar;

public class ARModuleLoadingView extends EmotionSoftChangedView implements
                                                               View.OnClickListener,
                                                               ArModuleLoadContract.View {

    private Context mContext;
    private RelativeLayout rootView;
    private Bundle bundle = null;
    private CustomProgressBar progressBar = null;
    private ImageView gifImage;
    private TextView emojiText0;
    private TextView emojiText1;
    private ArModuleLoadContract.Presenter presenter;

    public ARModuleLoadingView(Context context) {
        mContext = context;
        initView();
    }

    @Override
    public void showDownloading() {
        // Resets progress to zero when a download begins, so a value left from an earlier run is
        // not shown.
        progressBar.setState(102);
        progressBar.setProgress(0);
    }

    @Override
    public void updateProgress(float progress) {
        progressBar.setState(102);
        // With a maximum of 100 and progress 0.256, percent is 25 by truncation; the bar is only
        // updated when the whole number changes, so repeated callbacks within the same percent
        // leave it untouched.
        int percent = (int) (progressBar.getMax() * progress);
        if (percent != progressBar.getProgress()) {
            progressBar.setProgress(percent);
        }
    }

    @Override
    public void showIdle() {
        progressBar.setState(101);
        progressBar.setProgress(0);
    }

    @Override
    public void showDownloadFailed() {
        progressBar.setState(101);
        progressBar.setProgress(0);
        // Besides resetting the bar, a failure shows a short toast built from the application
        // context.
        ToastUtil.showTextRes(Emotion.getAppContext(), R.string.download_fail, Toast.LENGTH_SHORT);
    }

    @Override
    public void showComplete() {
        progressBar.setProgress(100);
        progressBar.setState(104);
    }

    private void initView() {
        // Inflated without a parent, so the root has no layout params until it is attached;
        // onChangedViewShown depends on them being present by the time it runs.
        rootView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.ar_module_loading, null, false);
        progressBar = (CustomProgressBar) rootView.findViewById(R.id.ar_download_progress);
        progressBar.setOnClickListener(this);
        gifImage = (ImageView) rootView.findViewById(R.id.gif);
        emojiText0 = (TextView) rootView.findViewById(R.id.ar_emoji_text_0);
        emojiText1 = (TextView) rootView.findViewById(R.id.ar_emoji_text_1);
        ImageLoader.with(Emotion.getAppContext()).load(R.raw.ar_emoji_guide).into(gifImage);
    }

    public void setHintTexts(int id0, int id1, int idDefalut) {
        emojiText0.setText(id0);
        emojiText1.setText(id1);
        // The default hint is passed as a resolved string, while the two labels take resource ids
        // directly.
        progressBar.setDefaultHint(mContext.getString(idDefalut));
    }

    @Override
    public void onChangedViewShown() {
        // Each time the view is shown, it resets the root to the full screen width and a fixed
        // height.
        rootView.getLayoutParams().width = Global.screenWidth;
        rootView.getLayoutParams().height = ArCommonConfig.DP_399;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Stored only so that getBundle can return it.
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return this.bundle;
    }

    @Override
    public void showHintText(boolean updateOrDownload) {
        // Clickability is re-enabled here because the bar serves as the download button.
        progressBar.setClickable(true);
        // The presenter passes hasArModule: false selects the first-download texts and true
        // selects the update texts.
        if (updateOrDownload == false) {
            setHintTexts(R.string.ar_emoji_text0, R.string.ar_emoji_text1, R.string.ar_download_module);
        } else {
            setHintTexts(R.string.ar_emoji_update_text0, R.string.ar_emoji_update_text1, R.string.ar_update_module);
        }
    }

    @Override
    public void onDestory() {
        presenter.cancelDownload();
    }

    @Override
    public void onClick(View view){
        if (view.getId() == R.id.ar_download_progress) {
            // The same bar toggles between cancelling and starting, depending on the presenter's
            // current state.
            if (presenter.isDownloading()){
                presenter.cancelDownload();
            }else {
               presenter.startDownload();
            }
        }
    }

    public void setPresenter(ArModuleLoadContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public android.view.View getView() {
        return rootView;
    }
}
