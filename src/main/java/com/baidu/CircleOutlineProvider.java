package com.baidu;

import android.graphics.Outline;

class CircleOutlineProvider extends ShadowDelegate {
    CircleOutlineProvider() {
    }

    @Override
    public void getOutline(Outline outline) {
        // The outline is an oval filling the current bounds, so square bounds give a circle.
        copyBounds(this.bounds);
        outline.setOval(this.bounds);
    }
}
