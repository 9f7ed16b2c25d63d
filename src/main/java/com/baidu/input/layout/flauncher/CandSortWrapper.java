/*
 * Hosts the candidate sort and manage screens under a shared title bar and switches between them.
 * The constructor builds a vertical root with the title on top and a container that fills the
 * remaining height. setLayoutMode rebuilds that container for mode 1 (sort) or mode 2 (manage),
 * and flag picks which sort or manage layout is used. The back button and the title button call
 * setVisible, which maps the current mode to the next one, and any unknown mode finishes the
 * activity.
 */
package com.baidu.input.layout.flauncher;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.input.ImeLayoutActivity;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.layout.AbsLayoutWrapper;
import com.baidu.input.layout.widget.ActivityTitle;
import com.baidu.input.pub.Global;

public final class CandSortWrapper extends AbsLayoutWrapper implements View.OnClickListener {
    private LinearLayout rootLayout, contentContainer;
    private ViewGroup contentView;
    private TextView headingView;
    private TextView titleButton;

    /**
     * Starts at 2, so the first onShow opens the manage screen.
     */
    private int currentTab = 2;
    /**
     * 0 selects the candidate layouts; any other value selects the plain sort layout and the
     * custom-tool manage layout.
     */
    private final int flag;

    public CandSortWrapper(ImeLayoutActivity activity, int flag) {
        super(activity);

        rootLayout = new LinearLayout(activity, null);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(0xFFEBEBED);

        LinearLayout title = (LinearLayout) LayoutInflater.from(activity).inflate(
                R.layout.activity_title, null);
        rootLayout.addView(title, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        contentContainer = new LinearLayout(activity, null);
        // Zero height with weight 1 lets the content take all the height left under the title bar.
        rootLayout.addView(contentContainer, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        this.flag = flag;
        initViews();
    }

    private void initViews() {
        rootLayout.findViewById(R.id.banner_imageview).setVisibility(View.INVISIBLE);
        ActivityTitle title = (ActivityTitle) rootLayout.findViewById(R.id.banner_activity);
        // The title bar reports its clicks, including the back button, to onClick here.
        title.setListener(this);
        headingView = (ImeTextView) title.findViewById(R.id.banner_heading);
        titleButton = (ImeTextView) title.findViewById(R.id.bt_title);
        titleButton.setOnClickListener(this);
        titleButton.setVisibility(View.VISIBLE);
        titleButton.setText(R.string.cand_sort);
    }

    @Override
    public View getContentView() {
        return rootLayout;
    }

    @Override
    public final void setLayoutMode(int mode) {
        // Cleared first so that onShow and repeated mode changes never stack several content
        // views.
        contentContainer.removeAllViews();
        switch (mode) {
            case 1: // 排序
                headingView.setText(getActivity().getString(R.string.cand_sort));
                // Hidden on the sort screen, because it is the way into that screen.
                titleButton.setVisibility(View.GONE);
                if (flag == 0)
                    contentView = FunctionSortLayout.createOrderLayout(getActivity());
                else
                    contentView = FunctionSortLayout.createPlainLayout(getActivity());
                break;
            case 2:
                titleButton.setVisibility(View.VISIBLE);
                if (flag == 0) {
                    headingView.setText(getActivity().getString(R.string.cand_manage));
                    contentView = FunctionManageLayout.createCandLayout(this);
                }
                else {
                    headingView.setText(getActivity().getString(R.string.front_customtool_manage));
                    contentView = FunctionManageLayout.createStoreLayout(this);
                }
                break;
            default:
                // Returns before currentTab changes, so an unknown mode leaves the previous mode
                // recorded.
                getActivity().finish();
                return;
        }

        currentTab = mode;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentContainer.addView(contentView, lp);
    }

    /**
     * Maps the current mode to the next: in sort, visible stays on sort and hidden goes back to
     * manage; in manage, visible opens sort and hidden maps to 0, which finishes the activity.
     */
    @Override
    public void setVisible(boolean visible) {
        int n = 1;
        switch (currentTab) {
            case 1: n = visible ? 1: 2; break;
            case 2: n = visible ? 1: 0; break;
        }
        setLayoutMode(n);
    }

    @Override
    public int getLayoutHeight() {
        // Returns the current mode number, 1 or 2, rather than a measurement.
        return currentTab;
    }

    @Override
    public void onShow() {
        // Rebuilds the content for the current mode each time the screen is shown.
        setLayoutMode(currentTab);
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.banner_back:
                setVisible(false);
                break;

            case R.id.bt_title:
                // Records a usage count through Global.option when it exists, before switching to
                // the sort screen.
                if (Global.option != null)
                    Global.option.addCount((short)366);
                setVisible(true);
                break;
        }
    }

    /**
     * Lets callers block the switch to the sort screen while the button is disabled.
     */
    public void setTitleEnabled(boolean enabled) {
        if (titleButton != null)
            titleButton.setEnabled(enabled);
    }
}
