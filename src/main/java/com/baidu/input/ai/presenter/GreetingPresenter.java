/*
 * Offers an assistant greeting through a toast and shows it above the candidate area on request.
 * showGreetingToast posts a toast event over RxBus with a single item labelled by the bean's
 * entrance; a click on it calls showGreeting, hides the toast and marks the greeting as shown.
 * showGreeting turns each greeting string into a card JSON object and replaces any earlier
 * GreetingView in the KEY_CAND container with a new one.
 */
package com.baidu.input.ai.presenter;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import com.hwangjr.rxbus.RxBus;
import com.baidu.input.ai.bean.GreetingBean;
import com.baidu.input.ai.view.GreetingView;
import com.baidu.input.cocomodule.robot.ToastMessage;
import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.util.PixelUtils;
import com.baidu.input.ime.pubevent.CandViewIconEvent;
import com.baidu.input.pub.Global;
import com.baidu.input.view.container.ViewContainer;

import java.util.ArrayList;
import java.util.List;

public class GreetingPresenter {
    private GreetingView greetingView;
    /**
     * Set only by a click on the toast item or by setGreetingShown; nothing here clears it
     * otherwise.
     */
    private boolean greetingShown = false;

    public void showGreetingToast(final GreetingBean bean) {
        List<ToastMessage.ToastItem> list = new ArrayList<>();
        list.add(new ToastMessage.ToastItem(bean.getEntrance(), v -> {
            showGreeting(bean);
            hideToast();
            greetingShown = true;
        }));
        RxBus.get().post("toast", new ToastMessage(true, list, -1));
    }

    public void hideToast() {
        // Posts a toast message with false and empty text on the same "toast" tag used by
        // showGreetingToast.
        RxBus.get().post("toast", new ToastMessage(false, "", -1));
    }

    private final void showGreeting(final GreetingBean greetingBean) {
        String[] words = greetingBean.getGreetings();
        int length = words.length;
        JsonArray itemList = new JsonArray();
        JsonObject cardBean;
        for (int i = 0; i < length; i++) {
            // Each greeting becomes one card with template 2001, an empty query, black text colour
            // and the greeting as body_content.
            cardBean = new JsonObject();
            cardBean.addProperty("tplid", "2001");
            cardBean.addProperty("query", "");
            cardBean.addProperty("color", "#000000");
            cardBean.addProperty("body_content", words[i]);
            itemList.add(cardBean);
        }
        // A view that is still attached is removed first, so only one greeting view stays in the
        // container.
        if (greetingView != null && greetingView.getParent() != null) {
            ViewContainer.getViewContainer("KEY_CAND")
                    .removeView(greetingView);
        }
        greetingView = new GreetingView(Global.getAppContext());
        greetingView.setEntrance(greetingBean.getEntrance());
        greetingView.showGreeting(itemList);
        // Height is keyboard height plus top offset minus 70 dp; for example 800 + 100 - 210 (70
        // dp at density 3) gives 690 px.
        ViewContainer.getViewContainer("KEY_CAND").addView(greetingView, Global.screenWidth,
                Global.keyboardHeight + Global.topOffset - PixelUtils.dip2px(Emotion.getContext(), 70f));
        // Posts a CandViewIconEvent with false once the view has been added.
        RxBus.get().post(new CandViewIconEvent(false));
    }

    public boolean getGreetingShown() {
        return greetingShown;
    }

    public void setGreetingShown(boolean greetingShown) {
        this.greetingShown = greetingShown;
    }
}
