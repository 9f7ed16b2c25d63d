/*
 * Publish view that adds nothing to the common AR view it extends.
 */
package com.baidu.input.emotion.type.ar.arview.myshow;

import com.baidu.input.emotion.type.ar.base.baseview.ArCommonView;

public class ArPublishView extends ArCommonView {

    protected ArPublishView() {
        super(null, null, 0);
    }
}
