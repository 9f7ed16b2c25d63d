/*
 * Presenter for the full-screen material picker, built on BaseArMaterialPresenter. Installing and
 * applying materials is delegated to a MaterialInstaller built from the same view, camera, load
 * thread, record presenter and live-image API. Material state changes are forwarded to the
 * installer. The installer's record helper holds the chosen materials and supplies the ids for the
 * manager screen. destroy and releaseInstaller both reset the installer.
 */
package com.baidu.input.emotion.type.ar.armake.view.material.full;

import com.baidu.input.aremotion.framework.ARCamera;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.ar.armake.liveimage.LiveImageApi;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterial;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialCategroyList;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialManager;
import com.baidu.input.emotion.type.ar.armake.materialtask.MaterialLoadThread;
import com.baidu.input.emotion.type.ar.armake.presenter.RecordPresenter;
import com.baidu.input.emotion.type.ar.armake.view.IRecordView;
import com.baidu.input.emotion.type.ar.armake.view.material.BaseArMaterialPresenter;
import com.baidu.input.emotion.type.ar.armake.view.material.MaterialRecordHelper;
import com.baidu.input.emotion.type.ar.armake.view.material.adapter.MaterialAdapter;

import java.util.ArrayList;

public class FullArMaterialPresenter extends BaseArMaterialPresenter<IRecordView> {

    private MaterialInstaller materialInstaller;
    private RecordPresenter recordPresenter;

    public FullArMaterialPresenter(IRecordView view, ARCamera camera,
                                   MaterialLoadThread materialLoadThread, ARMaterialManager materialManager,
                                   RecordPresenter recordPresenter, final LiveImageApi api) {

        super(view, materialManager);
        this.materialInstaller = new MaterialInstaller(
               view, this, camera, materialLoadThread, recordPresenter, api);
        this.recordPresenter = recordPresenter;
    }
    
    @Override
    public void onTabSelected(int position) {
        // Tabs 2 and 3 skip the base handling: they re-apply the current category and leave
        // live-photo mode.
        if(position == 2 || position == 3){
            switchCategory(1,currentCategory);
            view.exitLivePhotoMode();
        }else{
            super.onTabSelected(position);
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        if(materialInstaller != null){
            // The clickable flag is passed unchanged as the installer's paused state.
            materialInstaller.setPaused(clickable);
        }
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void destroy() {
        super.destroy();
        // The installer is reset only after the base presenter has torn down.
        materialInstaller.reset();
    }


    @Override
    public void notifySelectListener(ARMaterial material,
                                        ARMaterialCategroyList.ARMaterialCategroy category, int index) {
        materialInstaller.onMaterialStateChanged(material, category, index);
    }


    public MaterialRecordHelper getRecordHelper()
    {
        return materialInstaller.getRecordHelper();
    }

    public void releaseInstaller() {
        materialInstaller.reset();
    }

    @Override
    public void enterLivePhotoMode(ARMaterial material, ARMaterialCategroyList.ARMaterialCategroy category) {
        MaterialRecordHelper helper = getRecordHelper();
        // Clearing the helper first leaves this material as the only one recorded in live-photo
        // mode.
        helper.clear();
        helper.addMaterial(material);
        recordPresenter.setTouchEnabled(true);
        view.restoreMaterialTouchEvent();
        view.switchIconState(material,category);
        // The installer is told of success before the base class switches the view into live-photo
        // mode.
        materialInstaller.onInstalledSuccess(material);
        super.enterLivePhotoMode(material, category);
    }

    @Override
    public MaterialAdapter.BackObject createBackObject() {
        return new MaterialAdapter.BackObject(R.drawable.ar_back_showscene_full);
    }

    @Override
    public ArrayList<Integer> getSelectedPositions() {
        // Returns material ids from the record helper rather than grid positions.
        return getRecordHelper().getAllMaterialIds();
    }
}
