/*
 * Base for a voice bar that keeps a bar view inside a container layout. Subclasses build and
 * attach both views. The shared helpers detach the container from whatever parent holds it and set
 * the bar's visibility, and they do nothing while either view is still null.
 */
package com.baidu.input.ime.voicerecognize.voicecand;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class AbsVoiceBar {

	protected ViewGroup barView;
	protected LinearLayout container;

	public abstract void attach(Context context, View voiceCand);
	public abstract void release();

	public abstract void setNightShadowVisible(boolean visible);

	public ViewGroup getContainer() {
		return container;
	}

	public void removeContainer() {
		if (getContainer() != null) {
			removeViewFromParent(getContainer());
		}
	}

	protected void removeViewFromParent(View v) {
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) parent.removeView(v);
	}

	/**
	 * No-op here. Subclasses that own a touch handler override it to let that handler go.
	 */
	public void releaseHandler() {

	}

	public void setBarVisibility(int visibility) {
		if (barView != null) {
			barView.setVisibility(visibility);
		}
	}
}
