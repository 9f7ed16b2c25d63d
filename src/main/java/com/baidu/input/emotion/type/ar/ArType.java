/*
 * AR emotion type, id 3, that chooses candidate and soft-panel views by orientation and tab
 * position, creating each through EmotionViewFactory. In landscape, the landscape views are
 * returned whatever the position. In portrait, position 4 (making) is gated on storage permission,
 * AR permission and whether the AR module is loaded. If the module is not loaded, a loading view
 * is shown whose presenter reopens this type at the making position once loading succeeds. The
 * index is persisted under last_ar_index when logging is enabled.
 */
package com.baidu.input.emotion.type.ar;

import android.Manifest;

import com.baidu.ActionLogger;
import com.baidu.ServiceLocator2;
import com.baidu.input.cocomodule.aradapter.IARAdapter;
import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.cocomodule.ArSubType;
import com.baidu.input.emotion.data.manager.ar.ARModuleManager;
import com.baidu.input.emotion.type.DefaultEmotionType;
import com.baidu.input.emotion.type.ar.armake.arrouter.ARModuleLoadPresenter;
import com.baidu.input.emotion.type.ar.armake.arrouter.ARModuleLoadingView;
import com.baidu.input.emotion.type.ar.armake.arrouter.ArModuleLoadContract;
import com.baidu.input.emotion.type.ar.arview.ArCandLinearChangedView;
import com.baidu.input.emotion.type.ar.arview.ArLandScapeCandView;
import com.baidu.input.emotion.type.ar.arview.ArLandScapeSoftView;
import com.baidu.input.emotion.type.ar.arview.collect.ARMyEmotionSoftChangeView;
import com.baidu.input.emotion.type.ar.arview.emoticon.ArEmoticonSoftChangeView;
import com.baidu.input.emotion.type.ar.arview.make.ArMakeSoftChangeView;
import com.baidu.input.emotion.type.ar.arview.square.ArSquareSoftChangeView;
import com.baidu.input.emotion.util.PixelUtils;
import com.baidu.input.emotion.view.EmotionViewFactory;
import com.baidu.input.emotion.view.cand.EmotionCandChangedView;
import com.baidu.input.emotion.view.soft.EmotionSoftChangedView;
import com.baidu.input.mpermissions.PermissionManager;
import com.baidu.input.mpermissions.PermissionUtils;

public class ArType extends DefaultEmotionType {

    /**
     * Runs when EmotionManager.changeType switches to the AR type from another type. It starts the
     * adapter's absence voice and records action 828 unconditionally.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ServiceLocator2.get(IARAdapter.class).startAbsenceVoice();
        ActionLogger.getInstance().log(828);
    }

    @Override
    public EmotionCandChangedView getCandView() {
        if (PixelUtils.isLandscape()) {
            return EmotionViewFactory.getInstance().createView(ArLandScapeCandView.class);
        }
        return EmotionViewFactory.getInstance().createView(ArCandLinearChangedView.class);
    }

    /**
     * Can return null in portrait at position 4: either storage permission is missing (a request
     * is issued) or checkArPermission fails.
     */
    @Override
    public EmotionSoftChangedView getSoftView(int position) {
        EmotionSoftChangedView view = null;
        if (PixelUtils.isLandscape()) {
            view = EmotionViewFactory.getInstance().createView(ArLandScapeSoftView.class);
        } else {
            switch (position) {
                case 1:
                    // 表情
                    view = EmotionViewFactory.getInstance().createView(ArEmoticonSoftChangeView.class);
                    break;
                case 2:
                    // 广场
                    view = EmotionViewFactory.getInstance().createView(ArSquareSoftChangeView.class);
                    break;
                case 3:
                    // 我的收藏
                    view = EmotionViewFactory.getInstance().createView(ARMyEmotionSoftChangeView.class);
                    break;
                case 4:
                    // Without storage permission, the permission is requested with code 2 and the
                    // method breaks out with no view.
                    if (!PermissionUtils.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        PermissionManager.getInstance().requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                2, null, true);
                        break;
                    } else if (ArMakeSoftChangeView.checkArPermission()) {
                        //1, check if arModule is successfully downloaded.
                        //2, if downloaded, open
                        if (ARModuleManager.isModuleLoaded()) {
                            view = EmotionViewFactory.getInstance().createView(ArMakeSoftChangeView.class);
                        } else {
                            //load ar module
                            final ARModuleLoadingView loadingView = EmotionViewFactory.getInstance().
                                    createView(ARModuleLoadingView.class);
                            view = loadingView;
                            // The presenter is attached to the loading view before the callback is
                            // set and loading starts.
                            final ArModuleLoadContract.Presenter loadPresenter = new ARModuleLoadPresenter(loadingView);
                            loadingView.setPresenter(loadPresenter);
                            loadPresenter.setResultCallback(
                                    (result) -> {
                                        if (result) {
                                            // Reopens with saveIndex false, so the making position
                                            // is not persisted. The loading view's bundle travels
                                            // to listeners as options. A failed load leaves the
                                            // loading view in place.
                                            Emotion.getManager().openType(3, ArSubType.toPosition(3), false, loadingView.getBundle());
                                        }
                                    }
                            );
                            // Started only after the result callback is attached, so the callback
                            // is in place before loading begins.
                            loadPresenter.start();
                        }
                    }
                    break;
                // Position 0 and any unmatched position fall back to the emoticon page.
                default:
                    // 默认布局
                    view = EmotionViewFactory.getInstance().createView(ArEmoticonSoftChangeView.class);
                    break;
            }
        }
        return view;
    }

    @Override
    public String getStorageKey() {
        return "last_ar_index";
    }

    @Override
    public int getType() {
        return 3;
    }

}
