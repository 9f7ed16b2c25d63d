/*
 * Footer view for lists that load more at the bottom, with three displays: a loading dots
 * animation, a bad-network message and an end marker. init inflates the layout, builds the dots
 * drawable and enters the loading state. setState then switches visibility and starts or stops the
 * animation, and a click in the bad-network state asks the listener to load again.
 */
package com.baidu.input.layout.store;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.input.R;
import com.baidu.input.layout.widget.DotsDrawable;
import com.baidu.input.layout.widget.onbottomload.IOnBottomLoadFooterView;
import com.baidu.input.layout.widget.onbottomload.IOnBottomLoadListener;
import com.baidu.input.pub.Global;

public class StoreLoadFooterView extends RelativeLayout
        implements View.OnClickListener, IOnBottomLoadFooterView {

    /**
     * 0 is end, 1 or 2 is loading and 3 is bad network. setState stores any value, but other
     * values change nothing on screen.
     */
    private int state;
    private IOnBottomLoadListener loadListener;

    private DotsDrawable dotsDrawable;
    private ImageView loadingIcon;
    private View badNetworkView;
    private View endView;

    public StoreLoadFooterView(Context context) {
        super(context);
    }

    public StoreLoadFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoreLoadFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must run before setState, which dereferences the views and drawable assigned here; init ends
     * in the loading state.
     */
    @Override
    public void init(IOnBottomLoadListener listener) {
        Context context = getContext();

        LayoutInflater.from(context).inflate(R.layout.app_footer, this, true);

        loadingIcon = (ImageView) findViewById(R.id.footer_loading);
        badNetworkView = findViewById(R.id.footer_bad_network);
        endView = findViewById(R.id.footer_end);

        // Example: a screenScale of 2.0 gives rectSize 14 and dotWidth 28. Any scale below 1/7
        // also makes rectSize 0 and triggers the fallback.
        int rectSize = (int) (7 * Global.screenScale);
        int dotWidth = (int) (14 * Global.screenScale);
        // If Global.screenScale is 0, the sizes fall back to 7 and 14 pixels.
        if (rectSize == 0) {
            rectSize = 7;
        }
        if (dotWidth == 0) {
            dotWidth = 14;
        }
        Drawable [] drawables = {
                context.getResources().getDrawable(R.drawable.load_dot_0),
                context.getResources().getDrawable(R.drawable.load_dot_1),
                context.getResources().getDrawable(R.drawable.load_dot_2),
        };
        dotsDrawable = new DotsDrawable(drawables, new Rect(0, 0, rectSize, rectSize), 500, dotWidth);
        loadingIcon.setImageDrawable(dotsDrawable);

        loadListener = listener;
        // Clicks go to this view's own onClick; listeners set from outside are ignored.
        super.setOnClickListener(this);
        setState(1);

    }

    @Override
    public void setState(int state) {
        this.state = state;
        switch(state) {
            case 0: // end reached
                loadingIcon.setVisibility(INVISIBLE);
                badNetworkView.setVisibility(GONE);
                endView.setVisibility(VISIBLE);

                dotsDrawable.stop();
                break;
            case 1: // loading
                loadingIcon.setVisibility(VISIBLE);
                badNetworkView.setVisibility(GONE);
                endView.setVisibility(INVISIBLE);

                dotsDrawable.start();
                break;
            // State 2 shows the same loading display as state 1.
            case 2: // loading
                loadingIcon.setVisibility(VISIBLE);
                badNetworkView.setVisibility(GONE);
                endView.setVisibility(INVISIBLE);

                dotsDrawable.start();
                break;
            case 3: // bad network
                loadingIcon.setVisibility(INVISIBLE);
                badNetworkView.setVisibility(VISIBLE);
                endView.setVisibility(INVISIBLE);

                dotsDrawable.stop();
                break;
        }
    }

    public int getState() {
        return state;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    final public void setOnClickListener(OnClickListener onClickListener) {
    }

    @Override
    final public void onClick(View v) {
        // Only the bad-network state reacts to taps. This method leaves the state unchanged, so
        // setState must be called to leave the bad-network display.
        if (state == 3 && loadListener != null) {
            loadListener.onBottomLoad();
        }
    }

}
