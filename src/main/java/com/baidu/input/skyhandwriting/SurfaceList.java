/*
 * ArrayList of Surface that also carries a SkyCamera2 and one Surface.
 */
package com.baidu.input.skyhandwriting;

import android.view.Surface;

import java.util.ArrayList;

class SurfaceList extends ArrayList<Surface> {
	SkyCamera2 skyCamera2;
	Surface surface;
}
