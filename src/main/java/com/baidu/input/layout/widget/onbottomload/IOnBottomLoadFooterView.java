package com.baidu.input.layout.widget.onbottomload;

import android.view.View;

/**
 * The footer of a list that loads more at its bottom: 0 end reached, 1 and 2 loading, 3 bad
 * network.
 */
public interface IOnBottomLoadFooterView {
    void init(IOnBottomLoadListener listener);

    void setState(int state);

    View getView();
}
