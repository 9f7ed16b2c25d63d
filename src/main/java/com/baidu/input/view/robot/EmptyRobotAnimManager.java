package com.baidu.input.view.robot;

import com.airbnb.lottie.LottieAnimationView;
import io.reactivex.Observable;
import com.baidu.ResultCallback;
import com.baidu.input.R;

public class EmptyRobotAnimManager implements IRobotAnimManager {
    @Override
    public void prepare(LottieAnimationView view) {
    }

    @Override
    public void stop(LottieAnimationView view) {
    }

    @Override
    public void show(LottieAnimationView view, ResultCallback<Boolean> callback) {
        if (callback != null) {
            callback.onResult(true);
        }
    }

    @Override
    public void hide(LottieAnimationView view, ResultCallback<Boolean> callback) {
        if (callback != null) {
            callback.onResult(true);
        }
    }

    @Override
    public void showTip(LottieAnimationView view, ResultCallback<Boolean> callback) {
        if (callback != null) {
            Observable.just(true).subscribe(callback);
        }
    }

    @Override
    public void playIdle(LottieAnimationView view) {
        // This is the only method here that uses the view, so a null view fails here and nowhere
        // else.
        view.setImageResource(R.drawable.xh_10);
    }
}
