/*
 * Base view for the material picker that supplies shared feedback: toasts for network errors,
 * failed downloads and incompatible materials, and the data-usage dialog that the presenter opens
 * from checkFlowAndDownload. The presenter is attached through setPresenter after construction,
 * and subclasses implement the rest of the view contract.
 */
package com.baidu.input.emotion.type.ar.armake.view.material;

import android.content.Context;

import com.baidu.ServiceLocator2;
import com.baidu.input.cocomodule.aradapter.IARAdapter;
import com.baidu.input.cocomodule.aradapter.IARFlowDialogListener;
import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.R;
import com.baidu.input.skyhandwriting.IResultCallback;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialCategroyList;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialFlowDialog;
import com.baidu.input.emotion.util.EmotionToastUtil;
import com.baidu.input.network.util.NetworkStateUtils;

public abstract class BaseArMaterialView<T extends BaseArMaterialContract.Presenter>
        implements BaseArMaterialContract.View  {
    protected T presenter;
    private Context mContext;
    private ARMaterialFlowDialog flowDialog;
    public BaseArMaterialView(Context context) {
        mContext = context;
    }

    @Override
    public void showNetError() {
        EmotionToastUtil.showToast(R.string.aremotion_net_work_error, false);
    }

    @Override
    public void showDownloadFailed() {
        EmotionToastUtil.showToast(R.string.aremotion_material_download_failed, false);
    }

    @Override
    public void showMaterialIncompatible() {
        EmotionToastUtil.showToast(R.string.armoetion_material_download_uncompatable,
                false);
    }

    /**
     * Refreshes the network state quickly, then hands the dialog to the IARAdapter service found
     * through ServiceLocator2; the answer goes to listener.
     */
    public void showOemFlowAlertDialog(IARFlowDialogListener listener) {
        NetworkStateUtils.updateNetworkStateQuick(Emotion.getContext());
        IARAdapter iarAdapter = ServiceLocator2.getService(IARAdapter.class);
        iarAdapter.startUserExperience(mContext, listener);
    }

    @Override
    public void showArFlowAlertDialog(IResultCallback<Boolean> callback) {
        // The dialog is created once and reused; each call replaces its callback, so only the
        // latest request receives the answer.
        if (flowDialog == null) {
            flowDialog = new ARMaterialFlowDialog(mContext);
        }
        flowDialog.setResultCallback(callback);
        flowDialog.show();
    }

    /**
     * Empty by default; subclasses override it to scroll the category strip.
     */
    @Override
    public void scrollToCategory(ARMaterialCategroyList.ARMaterialCategroy category) {

    }

    public void setPresenter(T presenter) {
        this.presenter = presenter;
    }
}
