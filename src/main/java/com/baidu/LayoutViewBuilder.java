/*
 * Builds MintLayout containers and sends the base builder's background and border hooks to
 * MintLayout setters, casting the view on each call. BaseViewBuilder leaves border width, color,
 * style and radius as no-ops, so these overrides are what apply them.
 */
package com.baidu;

import android.content.Context;
import android.view.View;

import com.baidu.mint.dom.Node;
import com.baidu.mint.render.view.MintLayout;

public class LayoutViewBuilder extends BaseViewBuilder {
    public LayoutViewBuilder(ScriptEngine engine, ViewCreatorConfig config) {
        super(engine, config);
    }

    @Override
    public View instantiate(Context context, Node node) {
        return createLayout(context, node);
    }

    public MintLayout createLayout(Context context, Node node) {
        return new MintLayout(context);
    }

    @Override
    protected void applyBackgroundColor(View view, int color) {
        setLayoutBackground((MintLayout) view, color);
    }

    protected void setLayoutBackground(MintLayout layout, int color) {
        layout.setBackgroundColor(color);
    }

    @Override
    protected void applyBorderWidth(View view, CssParser.LengthValue width) {
        setLayoutBorderWidth((MintLayout) view, width);
    }

    protected void setLayoutBorderWidth(MintLayout view, CssParser.LengthValue width) {
        // Only the length's numeric value is passed; the parsed unit is not used here.
        view.setBorderWidth(8, width.getValue());
    }

    @Override
    protected void applyBorderColor(View view, int color) {
        setLayoutBorderColor((MintLayout) view, color);
    }

    protected void setLayoutBorderColor(MintLayout view, int color) {
        // Splits the ARGB int into RGB and alpha: 0x80FF0000 gives 0xFF0000 and 128. The unsigned
        // shift keeps alpha within 0 to 255.
        view.setBorderColor(8, color & 0x00ffffff, color >>> 24);
    }

    @Override
    protected void applyBorderStyle(View view, String style) {
        setLayoutBorderStyle((MintLayout) view, style);
    }

    protected void setLayoutBorderStyle(MintLayout view, String style) {
        view.setBorderStyle(style);
    }

    @Override
    protected void applyBorderRadius(View view, CssParser.LengthValue lengthValue) {
        setLayoutBorderRadius((MintLayout) view, lengthValue);
    }

    protected void setLayoutBorderRadius(MintLayout view, CssParser.LengthValue yoga) {
        // Radius likewise uses only the numeric value of the parsed length.
        view.setBorderRadius(yoga.getValue());
    }
}
