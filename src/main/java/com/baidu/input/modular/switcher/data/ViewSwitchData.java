/*
 * A view is named by its class and URL, with an optional Bundle, and this value decides whether
 * two such values name the same view. The two inner classes act only as markers for an empty view
 * and a default view, and they are matched by class name.
 */
package com.baidu.input.modular.switcher.data;

import android.os.Bundle;

public class ViewSwitchData {

    Class viewClass;
    String url;
    Bundle bundle;

    public ViewSwitchData(Class viewClass, String url, Bundle bundle) {
        this.viewClass = viewClass;
        this.url = url;
        this.bundle = bundle;
    }

    public Class getViewClass() {
        return viewClass;
    }

    public String getUrl() {
        return url;
    }

    // 针对界面显示两种特殊view类型进行判断。
    public boolean isSameView(ViewSwitchData arg) {
        // When arg is a marker view, the result depends only on whether this is the same kind of
        // marker, and URLs are ignored. Otherwise arg's class and URL and this class must all be
        // non-null, and both the class names and the URLs must be equal. A null arg gives false.
        boolean isSame = false;
        if(arg != null) {
            if (arg.isEmptyView()) {
                isSame = isEmptyView();
            } else if (arg.isDefaultView()) {
                isSame = isDefaultView();
            }
            else if (arg.getViewClass() == null || arg.getUrl() == null || viewClass == null) {
                isSame = false;
            }
            else if (
                    arg.getViewClass().getName().equals(viewClass.getName()) &&
                            arg.getUrl().equals(url) ) {
                isSame = true;
            }
        }
        return isSame;
    }

    public boolean isEmptyView() {
        return  viewClass != null && viewClass.getName().equals(EmptyViewClass.class.getName());
    }

    public boolean isDefaultView() {
        return  viewClass != null && viewClass.getName().equals(DefaultViewClass.class.getName());
    }

    public class EmptyViewClass {}
    public class DefaultViewClass {}
}
