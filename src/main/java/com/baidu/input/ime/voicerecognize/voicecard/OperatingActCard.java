/*
 * Shows a voice card for an operating activity: a horizontal list built from an OperatingBean,
 * sized from the bean's image. execute attaches the adapter to the layout inflated by
 * initContentView. It then posts showCard to the main looper, so the card appears only if it has
 * not been cancelled in the meantime. Confirming opens the bean's activity URL in the browser.
 */
package com.baidu.input.ime.voicerecognize.voicecard;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.ServiceLocator3;
import com.baidu.BitmapNightUtil;
import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.cocomodule.browser.BrowseParam;
import com.baidu.input.ime.event.OperatingBean;
import com.baidu.input.ime.event.OperatingManager;
import com.baidu.input.ime.voicerecognize.OperatingActCardAdapter;
import com.baidu.input.ime.voicerecognize.command.BaseVoiceCardCommand;
import com.baidu.input.ime.voicerecognize.command.NluResultCommand;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;

public class OperatingActCard extends BaseVoiceCardCommand {
    private OperatingBean operatingBean;

    @Override
    protected void initBackground() {
        // In non-white themes, a plain view filled with the theme background color and as tall as
        // getRequiredHeight serves as the background.
        if (!isWhiteMode()) {
            View view = new View(getContext());
            view.setBackgroundColor(ThemeColors.computeBgColor());
            addView(view, ViewGroup.LayoutParams.MATCH_PARENT, getRequiredHeight());
        } else {
            setBackgroundResource(R.drawable.bg_voice_card_normal);
        }
    }

    @Override
    protected void initContentView() {
        // Inflates the layout directly into this card.
        inflate(mContainer.getContext(), R.layout.voice_card_operating_acts, this);
    }

    @Override
    public void execute() {
        super.execute();
        RecyclerView recyclerView = findViewById(R.id.iv_card_recycler);
        LinearLayoutManager manager =
                new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        OperatingActCardAdapter adapter =
                new OperatingActCardAdapter(getContext(), operatingBean, this);
        recyclerView.setAdapter(adapter);

        Handler handler = new Handler(Looper.getMainLooper());
        // Posted to the main looper; the card is not shown if it was cancelled or has no container
        // by then.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!mCancel && mContainer != null) {
                    showCard();
                }
            }
        });
    }

    @Override
    protected void initHeaderView() {

    }

    @Override
    protected void release() {

    }

    @Override
    public int getComposingTextOperationResult() {
        return 0;
    }

    @Override
    public int getCommandType() {
        return 0;
    }

    @Override
    protected int getRequiredHeight() {
        int height;
        if (operatingBean != null) {
            // Index 1 of the image size is clamped between a third and a half of the initial
            // rect's height. Example: for a rect 600 tall, min is 198 and max is 300, so 250 stays
            // 250, 100 becomes 198 and 400 becomes 300.
            int[] bitmapHeightAndWidth = BitmapNightUtil.getImageSize(OperatingManager.getBeanPath(
                    (byte) 2, operatingBean.getId()));

            int minHeight = (int) ((mInitialRect.bottom - mInitialRect.top) * 0.33f);

            int maxHeight = (int) ((mInitialRect.bottom - mInitialRect.top) * 0.5f);

            if (bitmapHeightAndWidth[1] >= minHeight) {
                height = bitmapHeightAndWidth[1] <= maxHeight ?
                        bitmapHeightAndWidth[1] : maxHeight;
            } else {
                height = minHeight;
            }
            // Recorded before any extra padding, so getRawRequiredHeight returns the content
            // height alone.
            contentHeight = height;
            if (ServiceLocator3.getState().isExtraPaddingNeeded()) {
                // Adds 8 dp, converted to pixels, when the state asks for extra padding.
                height += TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                        Global.getAppContext().getResources().getDisplayMetrics());
            }
        } else {
            // Without a bean the base height is used and contentHeight is left unchanged.
            height = super.getRequiredHeight();
        }
        return height;
    }
    private int contentHeight;
    /**
     * Zero until getRequiredHeight has run with a bean.
     */
    public int getRawRequiredHeight() {
        return contentHeight;
    }

    @Override
    public void onConfirm() {
        super.onConfirm();
        // Opens the browser in mode 1 with the activity URL and name, using the bean id as the
        // share item.
        BrowseParam.Builder builder = new BrowseParam.Builder(1)
                .setUrl(operatingBean.getActivityUrl())
                .setName(operatingBean.getName())
                .setShareModuleItemId(operatingBean.getId());
        IntentManager.startBrowse(Global.imeService, builder.build());
    }

    protected OperatingActCard(Rect rect, ViewGroup container, NluResultCommand.CommandFunction function,
            OperatingBean bean) {
        super(rect, container.getContext(), container, function);
        operatingBean = bean;
    }
}
