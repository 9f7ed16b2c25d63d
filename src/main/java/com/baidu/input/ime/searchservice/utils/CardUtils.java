package com.baidu.input.ime.searchservice.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.input.R;
import com.baidu.input.ime.searchservice.bean.CardBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sizes and backgrounds of the search cards, and the template ids that the client draws itself
 * (the trailing "more" card and the divider between local and online cards).
 */
public class CardUtils {
    private static final String TEMPLATE_MORE = "more";
    private static final String TEMPLATE_DIVIDER = "divider";
    private static final String TEMPLATE_AR = "ar";

    public static boolean isLocalTemplateId(String templateId) {
        return TEMPLATE_MORE.equals(templateId) || TEMPLATE_DIVIDER.equals(templateId);
    }

    public static boolean isCardTemplate(CardBean bean) {
        return bean != null && isLocalTemplateId(bean.getTemplateId());
    }

    public static boolean isMoreCard(CardBean bean) {
        return TEMPLATE_MORE.equals(bean.getTemplateId());
    }

    public static boolean isArTemplate(String templateId) {
        return TEMPLATE_AR.equals(templateId);
    }

    /**
     * Null when the json cannot be built, so callers skip the divider.
     */
    public static CardBean createDividerBean(int width, int height) {
        try {
            JSONObject json = new JSONObject();
            json.put("width", width);
            json.put("height", height);
            return new CardBean(TEMPLATE_DIVIDER, true, json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static int getCardContentHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.card_content_height);
    }

    public static int getCardHeight(Context context) {
        Resources res = context.getResources();
        return getCardContentHeight(context) + res.getDimensionPixelSize(R.dimen.card_margin_top)
                + res.getDimensionPixelSize(R.dimen.card_margin_bottom);
    }

    public static int getEditorTotalHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.searchbar_default_height);
    }

    public static Rect getCardPadding(Context context) {
        Rect padding = new Rect();
        getCardBackground(context.getResources()).getPadding(padding);
        return padding;
    }

    public static Drawable getCardBackground(Resources res) {
        return DrawableUtils.loadNinePatch(res, R.drawable.bg_card_normal);
    }

    public static Drawable getListBackground(Resources res) {
        return DrawableUtils.loadNinePatch(res, R.drawable.search_service_list_placeholder_bg);
    }
}
