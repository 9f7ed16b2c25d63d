/*
 * A bottom popup that lets the user pick and share a nearby place. getContent sizes the map for
 * the screen, registers for location updates and returns the picker view. The first location fix
 * after each getContent or release starts one nearby-places request; later fixes only refresh the
 * stored coordinates. Results go to the view holder and errors become a short toast. A choice or a
 * cancel is passed to the outside listener, and then the popup dismisses.
 */
package com.baidu.input.ime.smartreply.lbs;

import android.location.Location;
import android.view.View;
import android.widget.Toast;

import com.baidu.DensityUtils2;
import com.baidu.SystemUtils2;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.ime.smartreply.AbsBottomPopDelegate;
import com.baidu.input.location.ImeLocationManager;
import com.baidu.input.pub.Global;

import java.util.List;

/**
 * 地理位置分享delegate
 */
public class SmartReplyLBSDelegate extends AbsBottomPopDelegate implements ISmartReplyLBS, LBSDetailViewHolder.OnIconClickListener, ImeLocationManager.ImeLocationChangedListener {
    private LBSDetailViewHolder viewHolder;
    private SmartReplyLBSPresenter presenter;
    private boolean firstStart = true;

    private LBSDetailViewHolder.OnIconClickListener listener;

    @Override
    protected View getContent() {

        firstStart = true;

        // Half of the screen width less 30dp. On a 1080px screen where 30dp is 90px, this gives
        // (1080 - 90) / 2 = 495; 150dp as 450px gives a height of 225.
        float width = (SystemUtils2.getScreenWidth(imeService) - DensityUtils2.dp2px(30.0f)) / 2.0f;
        float height = DensityUtils2.dp2px(150.0f) / 2.0f;

        // the map width is capped at 1024, the height keeps the ratio
        int w = (width > 1024.0f) ? 1024 : (int) width;

        // Keeps the aspect ratio. At width 495, w is 495 and h stays 225. At width 2048 and height
        // 600, w is capped to 1024 and h = 600 / 2048 * 1024 = 300.
        int h = (int) ((height / width) * w);

        // The presenter is made once and kept, as the holder is built only once and keeps the
        // presenter it was first given.
        if (presenter == null) {
            presenter = new SmartReplyLBSPresenter(this);
        }
        presenter.setSize(w, h);

        // The last known fix is handed over at once, so the presenter must exist by now.
        ImeLocationManager.getInstance().addLocationListener(Global.imeService, this);

        if (viewHolder == null) {
            viewHolder = new LBSDetailViewHolder(imeService, presenter, this);
        }
        View rootView = viewHolder.getView();
        // The empty listener makes the panel clickable, so taps on its background stop there.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return rootView;
    }


    @Override
    public void onResult(String mapUrl, String centerAddress, List<SmartReplyLBSInfo> list) {
        // centerAddress becomes the text of the first row.
        viewHolder.addCurrentLocation(centerAddress, list);
    }

    @Override
    public void onError(String msg) {
        ToastUtil.showText(Global.imeService, "获取地理位置失败", Toast.LENGTH_SHORT);
    }

    @Override
    protected void onRelease() {
        firstStart = true;
    }

    @Override
    public void onSelect(SmartReplyLBSInfo info) {
        // A null choice, from an empty list, leaves the popup open.
        if (info != null) {
            if (listener != null) {
                listener.onSelect(info);
            }
            dismiss();
        }

    }

    @Override
    public void onCancel() {
        if (listener != null) {
            listener.onCancel();
        }
        dismiss();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            // A null fix shows the toast. firstStart stays true, so the next good fix still starts
            // the request.
            onError("get Location Fail!");
        } else {
            // Stored on every fix, so the current-location row and its map use the latest
            // position.
            presenter.setLocation(location.getLatitude(), location.getLongitude());
            if (firstStart) {
                presenter.requestLbs();
                firstStart = false;
            }
        }
    }

    public void setListener(LBSDetailViewHolder.OnIconClickListener listener) {
        this.listener = listener;
    }
}
