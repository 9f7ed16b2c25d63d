// Stand-in for the handwriting view library.
package com.carelife.handwriter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class HandWriteView extends SurfaceView {

    public HandWriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
