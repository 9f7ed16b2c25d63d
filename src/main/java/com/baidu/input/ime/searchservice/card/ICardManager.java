/*
 * Contract for rendering a templated card asynchronously and releasing resources; results arrive
 * through the callback as a view plus a vertical offset string, or as an error message.
 */
package com.baidu.input.ime.searchservice.card;

import android.view.View;

import org.json.JSONObject;

public interface ICardManager {
    void renderCard(String templateId, final int itemIndex, JSONObject data, int width, int height, ICardManager.ICardManagerCallback callback);

    void release();

    public interface ICardManagerCallback {
        void onCardRendered(View view, String offsetY);

        void onError(String message);
    }
}
