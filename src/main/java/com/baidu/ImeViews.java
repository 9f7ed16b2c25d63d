package com.baidu;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.input.ime.params.anim.IAnimTarget;
import com.baidu.input.ime.render.CandRender;
import com.baidu.input.ime.render.KeymapRender;

/**
 * Views and renderers reached through ServiceLocator3.getViews, which is null until init has
 * run.
 */
public interface ImeViews {
    ViewGroup createContainer(int type, int[] location, int[] size);

    boolean startAnimation(IAnimTarget target);

    View getCandidateView();

    View getSymbolView();

    View getEmojiView();

    View getExtraView();

    byte getPanelType();

    byte getLayoutType();

    boolean isLayoutReady();

    CandRender getCandRender();

    KeymapRender getKeymapRender();

    int getCandidateViewHeight();

    boolean onKeyCode(short keyCode);
}
