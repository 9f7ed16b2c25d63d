/*
 * Shows a translation-language wheel picker inside the keyboard popup and saves the chosen
 * language pair when the user commits. initPaints clears the popup, inflates the selector layout,
 * wires the cancel and commit buttons and picks a night or day background. initSizes then creates
 * a TransCardManager and hands it to the wheel so the wheel can load its initial data; it depends
 * on wheelPicker, which only initPaints sets. On commit the current selection is saved, broadcast
 * as an event, counted and the popup is dismissed. releaseResources drops all three references.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.StatisticsManager2;
import com.baidu.input.R;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.searchservice.bean.WheelLangSelectedBean;
import com.baidu.input.ime.searchservice.event.LanguagesSelectedResultEvent;
import com.baidu.input.ime.searchservice.model.TransCardManager;
import com.baidu.input.ime.searchservice.view.wheel.WheelTransPicker;

public class TransSelectorDelegate extends AbsPopupDelegate implements View.OnClickListener {
    private View contentView;
    private TransCardManager cardManager;
    private WheelTransPicker wheelPicker;

    public TransSelectorDelegate(KeymapPopupView popupView) {
        super(popupView);
    }

    @Override
    protected void updateLayout() {
        // do nothing
    }

    @Override
    public void onClick(View view) {
        // Cancel only dismisses. Commit reads the wheel first, because cardManager, the event and
        // the statistic all need that one selection object.
        switch (view.getId()) {
            case R.id.tv_cancel:
                popupView.dismiss();
                break;
            case R.id.tv_commit:
                // 执行保存选项操作
                WheelLangSelectedBean selectedBean = wheelPicker.getCurrentSelected();
                // Saving comes before the event is posted, so listeners that react to the event
                // already see the stored selection.
                cardManager.saveLangSelection(selectedBean);
                InnerEventBus.getInstance().post(new LanguagesSelectedResultEvent(selectedBean));
                // The statistic label joins source and target with an underscore: a pair whose
                // from is "a" and whose to is "b" is recorded as "a_b".
                StatisticsManager2.getInstance().recordEvent(50150, selectedBean.getFrom() + "_" + selectedBean.getTo());
                popupView.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    protected void drawContent(Canvas canvas) {

    }

    @Override
    protected int computeArrowTop(int y) {
        return 0;
    }

    @Override
    protected void initPaints() {
        popupView.removeAllViews();
        contentView = LayoutInflater.from(popupView.getContext()).inflate(R.layout.search_trans_selector_pop, null);

        wheelPicker = (WheelTransPicker) contentView.findViewById(R.id.trans_wheel_picker);

        contentView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.tv_commit).setOnClickListener(this);

        View view = contentView.findViewById(R.id.v_vague_layer);

        // In night mode the vague layer is shown over a transparent background. In day mode the
        // layer is hidden and the wheel's own background colour is used.
        if (ImePref.nightMode) {
            view.setVisibility(View.VISIBLE);
            contentView.setBackgroundColor(popupView.getContext().getResources().getColor(R.color.transparent));
        } else {
            view.setVisibility(View.GONE);
            contentView.setBackgroundColor(popupView.getContext().getResources().getColor(R.color.wheel_bg));
        }

        // The content fills the popup and is centred in it, replacing whatever views
        // removeAllViews cleared.
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        popupView.addView(contentView, params);

    }

    @Override
    protected void initSizes() {
        cardManager = new TransCardManager(popupView.getContext());
        wheelPicker.setPickerManager(cardManager);
        wheelPicker.setInitData();
    }

    @Override
    protected void releaseResources() {
        // onClick's commit branch uses cardManager and wheelPicker, so it expects initSizes to
        // have run and this method not to have run since.
        cardManager = null;
        wheelPicker = null;
        contentView = null;
    }
}
