/*
 * Shows a meeting note's elapsed time in one of two modes: a recording clock, or a playback pair
 * of current and total positions. While recording is not running, it blinks between the recording
 * clock and a paused label. Player callbacks push positions into the playback texts, record-status
 * changes choose between running the clock and blinking, and PCM-data callbacks advance the clock
 * from wall time. All texts go through one shared UTC formatter and one reused Date. The blink is
 * driven by a single repeating animator whose listener callbacks swap which label is being faded.
 */
package com.baidu.input.meeting.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.meeting.bean.NoteInfo;
import com.baidu.input.meeting.player.PlayerView;
import com.baidu.input.meeting.record.VoiceStatusChangeView;
import com.baidu.input.voice.model.VoiceError;
import com.baidu.input.voice.presenter.nlu.NluResult;
import com.baidu.input.voice.view.VoiceView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class MediaTimer extends FrameLayout implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener, PlayerView, VoiceStatusChangeView, VoiceView {

    private TextView playCurrentView;
    private TextView playTotalView;
    private TextView recordTimerView;
    private TextView recordPausedView;

    /**
     * Formats millisecond durations as elapsed time; with the UTC zone set in init, 3,725,000 ms
     * prints as 01:02:05 with no local offset added. HH is the hour of day, so 90,000,000 ms (25
     * hours) prints as 01:00:00.
     */
    private SimpleDateFormat timeFormat;
    /**
     * One Date is shared by every setter: each sets its time and formats it at once, so a value
     * must be formatted before the next setter overwrites it.
     */
    private Date timeDate;

    /**
     * Wall-clock moment at which recording last started or resumed; onPcmData measures elapsed
     * time from here.
     */
    private long recordStartTime;
    /**
     * Clock value at the moment recording last started, added to the wall time elapsed since then.
     */
    private long recordTimeOffset;
    /**
     * Last value written to the recording clock, kept so a resume can continue from it.
     */
    private long recordTime;

    private ValueAnimator pauseAnimator;
    /**
     * Counts animator repeats since the blink started; its parity picks which label fades.
     */
    private int blinkCount;
    /**
     * Label whose alpha follows the animated value, while hiddenTimerView is held at alpha 0 so
     * only one label shows at a time.
     */
    private View visibleTimerView;
    private View hiddenTimerView;

    public MediaTimer(Context context) {
        super(context);

        init();
    }

    public MediaTimer(Context context,
                      AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_media_timer, this, true);
        recordTimerView = (TextView) findViewById(R.id.record_timer);
        playCurrentView = (TextView) findViewById(R.id.play_timer_current);
        playTotalView = (TextView) findViewById(R.id.play_timer_total);
        recordPausedView = (TextView) findViewById(R.id.record_paused);

        timeFormat = new SimpleDateFormat("HH:mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        timeDate = new Date();
    }

    public void showPauseAnimation() {
        // The guard keeps a second animator from stacking on one that is already running.
        if (!isPauseAnimationRunning()) {
            // The value runs 0 to 1 to 0 over 2500 ms and repeats until cancelled, so each cycle
            // fades one label in and out; a new animator is built for each start.
            pauseAnimator = ObjectAnimator.ofFloat(0, 1f, 0);
            pauseAnimator.setRepeatCount(ValueAnimator.INFINITE);
            pauseAnimator.setDuration(2500L);
            pauseAnimator.addListener(this);
            pauseAnimator.addUpdateListener(this);
            pauseAnimator.start();
        }
    }

    public void canclePauseAnimation() {
        if (isPauseAnimationRunning()) {
            // Cancelling triggers onAnimationCancel, which restores the clock to full alpha and
            // hides the paused label.
            pauseAnimator.cancel();
        }
    }

    public boolean isPauseAnimationRunning() {
        return (pauseAnimator != null && pauseAnimator.isRunning());
    }

    @Override
    protected void onDetachedFromWindow() {
        // An infinitely repeating animator never ends by itself, so it is stopped when the view
        // leaves the window.
        canclePauseAnimation();
        super.onDetachedFromWindow();
    }

    public void setRecordTime(long timeInMills) {
        recordTime = timeInMills;
        timeDate.setTime(timeInMills);
        recordTimerView.setText(timeFormat.format(timeDate));
    }

    public String getRecordTimeText() {
        // Returns the text last shown, or an empty string when the view is missing.
        return recordTimerView != null ? recordTimerView.getText().toString() : "";
    }

    public void setPlayerTimerCurrent(long milliseconds) {
        timeDate.setTime(milliseconds);
        playCurrentView.setText(timeFormat.format(timeDate));
    }

    public void setPlayerTimerTotal(long milliseconds) {
        timeDate.setTime(milliseconds);
        playTotalView.setText(timeFormat.format(timeDate));
    }

    public void bindData(NoteInfo note) {
        // Hides all three timers and stops any blink, so only the selected mode's views end up
        // visible.
        reset();

        // Status 5 shows the playback pair; any other status shows the recording clock.
        if (note.getStatus() == 5) {
            playCurrentView.setVisibility(VISIBLE);
            playTotalView.setVisibility(VISIBLE);
        } else {
            recordTimerView.setVisibility(VISIBLE);
        }
    }

    private void reset() {
        recordTimerView.setVisibility(GONE);
        playCurrentView.setVisibility(GONE);
        playTotalView.setVisibility(GONE);

        canclePauseAnimation();
    }

    public void onPrepare() {

    }

    @Override
    public void onPlayerPrepared(int duration) {
        // Playback starts at zero against the media duration. The recording clock is also set to
        // that duration and used as the offset, so later PCM data counts on from the recorded
        // length.
        setPlayerTimerCurrent(0);
        setPlayerTimerTotal(duration);
        setRecordTime(duration);

        recordTimeOffset = duration;
    }

    @Override
    public void onPlayerStart() {

    }

    @Override
    public void onPlayerPause() {

    }

    public void onPlayerStop() {

    }

    @Override
    public void onPlayerComplete() {

    }

    @Override
    public void onPlayerPostion(long currentPosition, float percent) {
        setPlayerTimerCurrent(currentPosition);
    }

    @Override
    public void onSeekComplete(long currentPosition, float percent) {
        setPlayerTimerCurrent(currentPosition);
    }

    @Override
    public void onGetVolumes(List<Integer> volumes) {

    }

    @Override
    public void onPlayerError(int error) {

    }

    @Override
    public void onReady() {

    }

    @Override
    public void onBegin(String s) {

    }

    @Override
    public void onPcmData(byte[] data, int index, int len) {
        // Elapsed = now - recordStartTime + recordTimeOffset. For example, after a resume at
        // 60,000 ms, PCM data 5,000 ms later shows 00:01:05. The result depends on state 1 having
        // set recordStartTime.
        setRecordTime(System.currentTimeMillis() - recordStartTime + recordTimeOffset);
    }

    @Override
    public void onVolume(int volume, int volumeLenght) {

    }

    @Override
    public void onEnd(String s) {

    }

    @Override
    public void onResult(String results, String extraInfo, int extraId) {

    }

    @Override
    public void onFinish(String json, NluResult result, String utter, String unite, VoiceError error, int errorId) {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void setIsUsingOfflineVoice(boolean isUsingOffine) {

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (visibleTimerView != null) {
            // getAnimatedValue returns a boxed Float; the cast unboxes it into the 0..1..0 alpha
            // of the current label.
            visibleTimerView.setAlpha((float) animation.getAnimatedValue());
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Each run begins with the recording clock as the fading label and the paused label
        // hidden, and resets the parity count.
        blinkCount = 0;
        visibleTimerView = recordTimerView;
        hiddenTimerView = recordPausedView;

        visibleTimerView.setAlpha(1);
        hiddenTimerView.setAlpha(0);
    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Restores the steady state no matter which label was mid-blink.
        recordTimerView.setAlpha(1);
        recordPausedView.setAlpha(0);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        blinkCount += 1;

        // Odd repeat counts fade the paused label and even counts fade the clock, so they
        // alternate every 2.5 s cycle: repeat 1 shows paused, repeat 2 the clock, repeat 3 paused.
        if (blinkCount % 2 > 0) {
            visibleTimerView = recordPausedView;
            hiddenTimerView = recordTimerView;
        } else {
            visibleTimerView = recordTimerView;
            hiddenTimerView = recordPausedView;
        }

        visibleTimerView.setAlpha(1);
        hiddenTimerView.setAlpha(0);
    }

    @Override
    public void onNoteRecordStatusChange(int state) {
        // State 1 starts or resumes the clock, states 2 to 5 blink, state 6 stops the blink, and
        // other values do nothing.
        switch (state) {
            case 1:
                reset();
                recordTimerView.setVisibility(VISIBLE);

                // Freezes the last shown value as the offset and restarts the wall-clock base, so
                // paused time is not counted. Paused at 00:01:00 for 30 s and then resumed, the
                // clock continues from 00:01:00.
                recordTimeOffset = recordTime;
                recordStartTime = System.currentTimeMillis();
                break;

            case 2:
            case 3:
            case 4:
            case 5:
                // Repeated calls while blinking are ignored, so moving between states 2 and 5 does
                // not restart the blink.
                showPauseAnimation();
                break;

            case 6:
                canclePauseAnimation();
                break;
        }
    }
}
