/*
 * Contract for loading templates, locally or with remote data, and rendering them with data at a
 * given size. Results arrive through TemplateCallback, and release frees the loader's resources.
 */
package com.baidu;

import org.json.JSONObject;

public interface TemplateLoader {

    void loadTemplate(String url, TemplateCallback callback);

    void loadTemplateWithData(String url, String path, TemplateCallback callback);

    void renderTemplate(final String id, final String data, final JSONObject json,
                        final int width, final int height,
                        final TemplateCallback callback);

    void release();
}
