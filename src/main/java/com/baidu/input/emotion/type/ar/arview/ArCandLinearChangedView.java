/*
 * Candidate-bar strip with four text tabs for AR sub-types; the fourth tab also has a camera icon.
 * Tabs are numbered 1 to 4 from outside but 0 to 3 inside: onCreate and selectTab both subtract
 * one before updateTabState colours the chosen tab. A click, unless dropped as a double click,
 * maps its view id to a tab number. It then opens type 3 at the matching ArSubType position,
 * recolours the tabs and posts a "fab_state_change" message on RxBus. The inflated root is held
 * from construction and detached from its parent in onDestory.
 */
package com.baidu.input.emotion.type.ar.arview;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.cocomodule.ArSubType;
import com.baidu.input.emotion.type.IEmotionType;
import com.baidu.input.emotion.util.AvoidDoubleClickUtil;
import com.baidu.input.emotion.view.cand.EmotionCandChangedView;
import com.baidu.input.emotion.widget.fabmenu.FabStateChangeMsg;

public class ArCandLinearChangedView extends EmotionCandChangedView implements View.OnClickListener {

    private TextView firstTab;
    private TextView secondTab;
    private TextView thirdTab;
    private TextView fourthTab;
    private ImageView fourthTabIcon;
    private RelativeLayout fourthTabIconLayout;
    /**
     * Zero-based tab index, set only in onCreate; selectTab does not update it.
     */
    private int currentIndex;
    private View rootView;
    private Context context;

    public ArCandLinearChangedView(Context context) {
        this.context = context;
        // Inflated with no parent, so the root's layout params stay null until it is attached;
        // onChangedViewShown skips the resize in that case.
        rootView = LayoutInflater.from(context).inflate(R.layout.ar_cand_layout, null);
        initView();
    }

    private void initView() {
        firstTab = (TextView) rootView.findViewById(R.id.linear_first);
        secondTab = (TextView) rootView.findViewById(R.id.linear_second);
        thirdTab = (TextView) rootView.findViewById(R.id.linear_third);
        fourthTab = (TextView) rootView.findViewById(R.id.linear_fourth);
        fourthTabIconLayout = (RelativeLayout) rootView.findViewById(R.id.linear_fourth_icon_ll);
        fourthTabIcon = (ImageView) rootView.findViewById(R.id.linear_fourth_icon_iv);
        // All tabs start unselected; nothing is highlighted until onCreate or a click picks one.
        setTabUnselected(firstTab);
        setTabUnselected(secondTab);
        setTabUnselected(thirdTab);
        setTabUnselected(fourthTab);
        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        thirdTab.setOnClickListener(this);
        fourthTab.setOnClickListener(this);
        fourthTabIconLayout.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        IEmotionType emotionType = Emotion.getManager().getCurrentType();
        if (emotionType != null) {
            // The selected index is one-based: 1 becomes 0 and highlights the first tab, while 0
            // gives -1 and leaves the colours unchanged through the default branch.
            currentIndex = emotionType.getSelectedIndex() - 1;
            updateTabState(currentIndex);
        }
    }

    /**
     * Colours the tab at a zero-based index and sets the camera icon, using the normal image only
     * when the fourth tab is chosen and the pressed image otherwise. Indices outside 0 to 3 change
     * nothing.
     */
    private void updateTabState(int index) {
        switch (index) {
            case 0:
                setTabSelected(firstTab);
                setTabUnselected(secondTab);
                setTabUnselected(thirdTab);
                setTabUnselected(fourthTab);
                setIconPressed(fourthTabIcon);
                break;
            case 1:
                setTabUnselected(firstTab);
                setTabSelected(secondTab);
                setTabUnselected(thirdTab);
                setTabUnselected(fourthTab);
                setIconPressed(fourthTabIcon);
                break;
            case 2:
                setTabUnselected(firstTab);
                setTabUnselected(secondTab);
                setTabSelected(thirdTab);
                setTabUnselected(fourthTab);
                setIconPressed(fourthTabIcon);
                break;
            case 3:
                setTabUnselected(firstTab);
                setTabUnselected(secondTab);
                setTabUnselected(thirdTab);
                setTabSelected(fourthTab);
                setIconNormal(fourthTabIcon);
                break;
            default:
                break;
        }
    }

    @Override
    public void onChangedViewShown() {
        if (rootView != null) {
            ViewGroup.LayoutParams lp = rootView.getLayoutParams();
            if (lp != null) {
                // Stretches the root to its parent's height whenever the view is shown.
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void onDestory() {
        View v = getView();
        if (v != null) {
            // Detaching lets the same root be added to a parent again, which Android refuses while
            // the view still has one.
            ViewGroup prt = (ViewGroup) v.getParent();
            if (prt != null) {
                prt.removeView(v);
            }
        }
    }

    /**
     * Takes a one-based tab number; e.g. selectTab(2) becomes index 1, opens type 3 at
     * ArSubType.toPosition(1) with false and null as the last arguments, and highlights the second
     * tab.
     */
    public void selectTab(int index) {
        index = index - 1;
        Emotion.getManager().openType(3, ArSubType.toPosition(index), false, null);
        updateTabState(index);
        // Posted on every tab switch, even when the same tab is chosen again.
        RxBus.get().post("fab_state_change", new FabStateChangeMsg(false, true));
    }

    private void setTabSelected(TextView textView) {
        textView.setTextColor(context.getResources().getColor(R.color.ar_tab_selected));
    }

    private void setTabUnselected(TextView textView) {
        textView.setTextColor(context.getResources().getColor(R.color.ar_tab_unselected));
    }

    private void setIconNormal(ImageView imageView) {
        imageView.setImageResource(R.drawable.icon_camera_title_normal);
    }

    private void setIconPressed(ImageView imageView) {
        imageView.setImageResource(R.drawable.icon_camera_title_pressed);
    }

    @Override
    public void onClick(View v) {
        // Clicks the utility reports as a double click are dropped before any tab changes.
        if (AvoidDoubleClickUtil.isDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.linear_first) {
            selectTab(1);
        } else if (id == R.id.linear_second) {
            selectTab(2);
        } else if (id == R.id.linear_third) {
            selectTab(3);
        } else if (id == R.id.linear_fourth_icon_ll || id == R.id.linear_fourth) {
            setIconNormal(fourthTabIcon);
            selectTab(4);
        }
    }
}
