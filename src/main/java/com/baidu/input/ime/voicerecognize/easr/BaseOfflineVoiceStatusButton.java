/*
 * Shows offline-voice download progress on a button. onProcessChanged receives progress and
 * errors, turns them into a state number plus progress through setState, and queues error text.
 * onDraw shows that text as toasts on its next pass, then draws either the text/icon status (type
 * 1) or hands off to the circlePDraw hook (type 0). When progress reaches 100 the button moves to
 * state 4 and posts onDownloadRequest to the registered download listener. If the click listener
 * is an OnOfflineVoiceStatusBtnListener, it is also kept so that performCancelDown can ask it to
 * notify the stored handler.
 */
package com.baidu.input.ime.voicerecognize.easr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.baidu.input.R;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.ime.voicerecognize.offline.IProcessListener;
import com.baidu.input.layout.widget.DownloadButton;
import com.baidu.input.pub.Global;

/**
 * 离线语音状态处理
 */
public class BaseOfflineVoiceStatusButton extends DownloadButton implements IProcessListener {
    /**
     * Used for toasts and error strings. showPendingToasts checks it for null, but
     * onProcessChanged reads strings from it directly.
     */
    private Context mContext;
    private Handler handler;
    /**
     * The three message fields form a queue of one-shot toasts. showPendingToasts shows each
     * non-null message once and then clears it.
     */
    private String downloadErrorMessage;
    private String minVersionErrorMessage;
    private String pendingMessage;
    /**
     * Set only when the listener passed to setOnClickListener is an
     * OnOfflineVoiceStatusBtnListener. performCancelDown needs both this and handler.
     */
    private OnOfflineVoiceStatusBtnListener clickListener;
    private OnDownloadOfflineVoiceListener downloadListener;

    public BaseOfflineVoiceStatusButton(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
    }

    /**
     * 设置进入语音下载按钮点击事件监听器。
     *
     * @param listener 实现监听接口的view点击事件对象
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        // Any other listener is still installed on the view, but clickListener keeps its earlier
        // value.
        if (listener != null && listener instanceof OnOfflineVoiceStatusBtnListener) {
            clickListener = (OnOfflineVoiceStatusBtnListener) listener;
        }
    }

    public void setOnDownloadOfflineVoiceListener(OnDownloadOfflineVoiceListener listener) {
        downloadListener = listener;
    }

    /**
     * Every state except -1 enables the button. Icon and hint are cleared so that drawStatus
     * reloads them for the new state: setState(4, 100), for example, leads to the detail_open icon
     * and the bt_open text. postInvalidate schedules the redraw and also works from a non-UI
     * thread.
     */
    public void setState(int state, int progress) {
        this.state = state;
        super.setEnabled(state != -1);
        icon = null;
        hint = null;
        this.progress = progress;
        postInvalidate();
    }

    /**
     * Toasts appear in a fixed order: pending, download error, then minimum-version error.
     * Clearing each message after showing it keeps later redraws from repeating it.
     */
    private void showPendingToasts() {
        if (mContext != null && pendingMessage != null) {
            ToastUtil.showText(mContext, pendingMessage, Toast.LENGTH_SHORT);
            pendingMessage = null;
        }

        if (mContext != null && downloadErrorMessage != null) {
            ToastUtil.showText(mContext, downloadErrorMessage, Toast.LENGTH_SHORT);
            downloadErrorMessage = null;
        }
        if (mContext != null && minVersionErrorMessage != null) {
            ToastUtil.showText(mContext, minVersionErrorMessage, Toast.LENGTH_SHORT);
            minVersionErrorMessage = null;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Toasts come first, so an error queued by onProcessChanged shows on the redraw that its
        // postInvalidate requests.
        showPendingToasts();
        super.onDraw(canvas);

        // Type 1 uses the text/icon status, and type 0 is left to circlePDraw. Any other type
        // draws only what the superclass draws.
        if (type == 1) {
            drawStatus(canvas);
        } else if (type == 0) {
            circlePDraw(canvas);
        }
    }

    /**
     * Empty hook for type 0. Subclasses override it to draw per-state icons.
     */
    protected void circlePDraw(Canvas canvas) {
    }

    private void drawStatus(Canvas canvas) {

        switch (state) {
            //待下载
            case 0:
                this.setBackgroundResource(R.drawable.guide_btef_skin);
                // Text is drawn at the center of the text rectangle, moved down by a third of the
                // text size. With a text size of 30, the baseline sits 10 px below centerY.
                canvas.drawText(hint, textRect.centerX(), textRect.centerY()
                        + paint.getTextSize() * 1 / 3, paint);
                break;

            //下载中
            case 2:
                this.setBackgroundResource(R.drawable.guide_btef_skin);
                break;

            //WIFI下载提示
            case 6:
                // State 6 reloads the WiFi hint on every draw and forces white text.
                hint = getResources().getString(R.string.plugin_offlinevoice_wifi_down);
                this.setBackgroundResource(R.drawable.guide_btef_skin);
                paint.setColor(Color.WHITE);
                canvas.drawText(hint, textRect.centerX(), textRect.centerY()
                        + paint.getTextSize() * 1 / 3, paint);
                break;

            //升级、安装、启动状态
            case 3:
            case 4:
                this.setBackgroundResource(R.drawable.guide_btef_skin);
                // The icon and hint are loaded only when null, so each is built once per state and
                // reused until setState clears it.
                if (icon == null) {
                    icon = getResources().getDrawable(
                            state == 4 ?
                                    R.drawable.detail_open :
                                    R.drawable.voice_update
                    );
                }
                icon.setFilterBitmap(true);
                icon.setBounds(iconRect);
                icon.draw(canvas);
                if (hint == null) {
                    int resId = R.string.bt_install;
                    // State 4 takes the open label and state 3 the update label.
                    if (state == 4) {
                        resId = R.string.bt_open;
                    } else if (state == 3) {
                        resId = R.string.bt_update;
                    }
                    hint = getResources().getString(resId);
                }

                paint.setColor(Color.WHITE);

                canvas.drawText(hint, textRect.centerX(), textRect.centerY()
                        + paint.getTextSize() * 1 / 3, paint);
                break;

            default:
                break;
        }
    }



    /**
     * IProcessListener 回调函数
     * 用于更新按钮状态
     */
    @Override
    public void onProcessChanged(IProcessListener.ErrorType errorType, final int progress, int totalSize) {
        // With no error, progress 100 means the download is complete. Any other progress means it
        // is still downloading (state 2) at that percentage.
        if (errorType == IProcessListener.ErrorType.NO_ERROR) {
            if (progress == 100) {
                // 下载完成
                if (Global.option != null) {
                    // Network types 1 and 3 add different counts. Any other type adds nothing.
                    if (Global.networkType == 1) {
                        Global.option.addCount((short) 630);
                    } else if (Global.networkType == 3) {
                        Global.option.addCount((short) 640);
                    }
                }

                // Completion sets state 4 but keeps the progress value stored earlier.
                state = 4;
                // The listener call is posted to the view's queue, so onDownloadRequest runs after
                // this callback returns.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadListener != null) {
                            downloadListener.onDownloadRequest();
                        }
                    }
                });

            } else {
                state = 2;
                this.progress = progress;
            }
            // Both branches go through setState, which enables the button and clears the cached
            // icon and hint.
            setState(state, this.progress);

        } else {
            switch (errorType) {
                case FETCH_ERROR:
                    downloadErrorMessage = "离线语音" + mContext.getString(R.string.plugin_download_error);
                    break;
                case NOT_SUPPORT_ERROR:
                    minVersionErrorMessage = "离线语音" + mContext.getString(R.string.plugin_minversion_error);
                    break;
                default:
                    break;
            }
            // Redrawing lets onDraw turn the queued error message into a toast.
            postInvalidate();

            // Every error, including types with no message, resets the button through
            // recoveryState.
            recoveryState();
        }
    }

    /**
     * Always returns true and ignores the url and version.
     */
    public boolean onDownloadPrepare(String url, int version) {
        return true;
    }

    /**
     * 恢复操作
     */
    public void recoveryState() {
        // The one-argument setState is inherited rather than the two-argument version defined
        // here.
        setState(0);
        postInvalidate();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void performCancelDown() {
        // Nothing happens unless both the click listener and the handler have been set.
        if (clickListener != null && handler != null) {
            clickListener.notifyCancel(handler);
        }
    }
}
