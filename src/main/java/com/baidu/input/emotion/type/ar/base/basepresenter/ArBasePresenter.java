/*
 * Base presenter that holds the ArBaseView, sets the view's title to a tag built from the concrete
 * class name, and turns model callbacks into view load states. DefaultLoadDataListener is an inner
 * class tied to a presenter instance, and it maps a loaded list, an error and a finished load to
 * states 2, 4 and 3. Every state update is skipped while no view is attached. Event handling and
 * detach are empty hooks for subclasses.
 */
package com.baidu.input.emotion.type.ar.base.basepresenter;

import com.baidu.input.emotion.type.ar.ArContract;
import com.baidu.input.emotion.type.ar.base.basemodel.ArBaseModel;
import com.baidu.input.emotion.type.ar.base.baseview.ArBaseView;
import com.baidu.input.emotion.type.ar.lifemonitor.EventInterface;

import java.util.List;

/**
 * @ClassName: ArBasePresenter
 * @Description: presenter基类
 */
public abstract class ArBasePresenter implements ArContract.IPresenter<ArBaseView> {

    protected ArBasePresenter() {
    }

    public ArBaseView view;


    public void attachView(ArBaseView view) {
        this.view = view;
        view.setTitle(getArTag());
    }

    public boolean isViewAttached() {
        return view != null;
    }

    public ArContract.IView getView() {
        return view;
    }

    public void onDetach() {

    }

    @Override
    public String getArTag() {
        // For example, a subclass named FooPresenter gets the tag FooPresenterARLIFE;
        // ArCommonPresenter matches lifecycle events against this tag.
        return getClass().getSimpleName() + "ARLIFE";
    }

    @Override
    public void onEvent(EventInterface event, String tag, Object obj) {

    }

    public class DefaultLoadDataListener implements ArBaseModel.LoadDataListener {
        @Override
        public void onDataLoaded(List list) {
            showContent();
        }

        @Override
        public void onError(int code) {
            // 错误码1025不显示错误状态
            if (code != 1025) {
                showError();
            }
        }

        @Override
        public void onLoadFinished() {
            // A finished load always reports state 3, even when data arrived before it.
            showEmpty();
        }
    }

    private void showError() {
        if (isViewAttached()) {
            view.setLoadState((byte) 4);
        }
    }

    private void showContent() {
        if (isViewAttached()) {
            view.setLoadState((byte) 2);
        }
    }

    private void showEmpty() {
        if (isViewAttached()) {
            view.setLoadState((byte) 3);
        }
    }
}
