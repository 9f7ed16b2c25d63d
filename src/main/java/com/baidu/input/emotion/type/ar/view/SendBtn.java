/*
 * A send button that shares the bound bean's image through ARInputHelper, anchored to a view given
 * by setBaseBean. Taps are filtered twice: once by the shared double-click guard and once by
 * sendEnabled. sendEnabled stays off from the start of a share until the helper reports it ready.
 * The optional listener hears each accepted tap right after the share has been started, not when
 * it finishes.
 */
package com.baidu.input.emotion.type.ar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.ar.model.ArBaseBean;
import com.baidu.input.emotion.type.ar.utils.ARInputHelper;
import com.baidu.input.emotion.util.AvoidDoubleClickUtil;

public class SendBtn extends FrameLayout implements View.OnClickListener {

    private ARInputHelper inputHelper;
    private boolean sendEnabled = true;
    private ArBaseBean bean;
    private View attachedView;
    private View progressBar;
    private SendBtnClickListener listener;

    public SendBtn(Context context) {
        super(context);
        initView(context, null);
    }

    public SendBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public SendBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SendBtn);
        // send_type 278 selects the square-detail layout; any other value, including the -1
        // default when the attribute is absent, selects the plain square layout.
        int sendtype = typedArray.getInteger(R.styleable.SendBtn_send_type, -1);
        typedArray.recycle();
        View view;
        switch (sendtype) {
            case 278:
                view = LayoutInflater.from(context).inflate(R.layout.ar_square_detail_send, this, false);
                break;
            default:
                view = LayoutInflater.from(context).inflate(R.layout.ar_square_send, this, false);
                break;
        }
        view.setOnClickListener(this);
        addView(view);
        inputHelper = new ARInputHelper(context);
        // sendEnabled turns back on when the helper reports the share ready (or at once when no
        // bean was bound); until then clicks are dropped.
        inputHelper.setShareReadyListener(() -> sendEnabled = true);
    }

    /**
     * target is the anchor passed to shareWithPopup; a null baseBean makes later taps skip sharing
     * and report a null bean to the listener.
     */
    public void setBaseBean(View target, ArBaseBean baseBean) {
        attachedView = target;
        bean = baseBean;
    }

    @Override
    public void onClick(View v) {
        if (AvoidDoubleClickUtil.isDoubleClick()) {
            return;
        }
        if (!sendEnabled) {
            return;
        }
        // Cleared before any work so that a second tap during a share is dropped.
        sendEnabled = false;
        if (bean == null) {
            sendEnabled = true;
            if (listener != null) {
                listener.onSend(null, v);
            }
            return;
        }
        String localUrl;
        // Beans of type 258 share their preview URL; all others share their image URL.
        if (bean.getType() == 258) {
            localUrl = bean.getPreviewUrl();
        } else {
            localUrl = bean.getImageUrl();
        }

        // Editable beans get a watermark, and the progress bar, if attached, is handed to the
        // helper as its loading view.
        inputHelper.setWatermarkEnabled(bean.isEditable());
        if (progressBar != null) {
            inputHelper.setLoadingView(progressBar);
        }
        inputHelper.shareWithPopup(attachedView, localUrl, bean.getType());
        if (listener != null) {
            listener.onSend(bean, v);
        }
    }

    public interface SendBtnClickListener {

        void onSend(ArBaseBean baseBean, View target);
    }

    public void setListener(SendBtnClickListener listener) {
        this.listener = listener;
    }

    public void attachProgressBar(View progressBar) {
        this.progressBar = progressBar;
    }
}
