package com.baidu.input.emotion.type.ar.armake.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.baidu.input.emotion.type.ar.armake.material.ARMaterialManager;
import com.baidu.input.emotion.type.ar.armake.view.material.BaseArMaterialPresenter;
import com.baidu.input.emotion.type.ar.armake.view.material.full.ArFullMaterialView;

/**
 * 全屏 AR 表情录制页：全屏的素材面板，按启动参数（material_config，或 ar_full_init_cate 与
 * ar_full_init_material）选中素材。
 */
public class ARFullRecordActivity extends Activity {

    private ArFullMaterialView materialView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        ARMaterialManager materialManager = ARMaterialManager.create().initialize();
        materialView = new ArFullMaterialView(this, materialManager);
        materialView.setPresenter(new BaseArMaterialPresenter<>(materialView, materialManager));
        materialView.onCreate(getIntent().getExtras());
        container.addView(materialView.getView());
        setContentView(container);
    }

    @Override
    protected void onDestroy() {
        if (materialView != null) {
            materialView.onDestory();
        }
        super.onDestroy();
    }
}
