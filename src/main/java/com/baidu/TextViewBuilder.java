package com.baidu;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.baidu.mint.dom.Node;
import com.baidu.mint.render.view.MintTextView;

/**
 * Builds MintTextView for text nodes. Base keys are tried before the text keys below.
 */
public class TextViewBuilder extends BaseViewBuilder {

    /**
     * text view builder statement.
     *
     * @param engine script engine instance
     * @param config view creator config
     */
    public TextViewBuilder(ScriptEngine engine, ViewCreatorConfig config) {
        super(engine, config);
    }

    /**
     * create target text view.
     *
     * @param context current operate context instance
     * @param node node item instance
     *
     * @return return text view instance
     */
    @Override
    public View instantiate(Context context, Node node) {
        return createTextView(context, node);
    }

    /**
     * create text view.
     *
     * @param context current operate context instance.
     * @param node node item instance
     *
     * @return text view instance
     */
    public MintTextView createTextView(Context context, Node node) {
        MintTextView textView = new MintTextView(context);
        // The font size from the node is in pixels. A later font-size attribute overrides it.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, node.getFontSize());
        return textView;
    }

    @Override
    protected boolean applyStyle(View view, String key, String value) {
        return applyTextAttribute((MintTextView) view, key, value);
    }

    /**
     * configurate target text attribute value
     *
     * @param view view instance
     * @param key key value
     * @param value attribute value
     *
     * @return return result,true is already set,false is not set.
     */
    protected boolean applyTextAttribute(MintTextView view, String key, String value) {
        // Base keys take priority. Only keys the base rejects reach the text switch.
        if (super.applyStyle(view, key, value)) {
            return true;
        }
        boolean ret = true;
        switch (key.toLowerCase()) {
            case "text":
                setText(view, new SpannableString(value));
                break;
            case "text-align":
                setTextAlign(view, value);
                break;
            case "text-overflow":
                setTextOverflow(view, value);
                break;
            // font-family is accepted and ignored. It still reports true, so no subclass sees it.
            case "font-family":
                break;
            case "font-size":
                setFontSize(view, CssParser.parseLength(value));
                break;
            case "font-weight":
                setFontWeight(view, value);
                break;
            case "max-lines":
                // A non-integer value throws NumberFormatException, which is not caught here.
                setMaxLines(view, Integer.parseInt(value));
                break;
            case "line-spacing":
                setLineSpacing(view, CssParser.parseLength(value));
                break;
            default:
                ret = false;
                break;
        }

        return ret;
    }

    @Override
    protected void applyColor(View view, int color) {
        setTextColor((MintTextView)view, color);
    }

    /**
     * set text.
     *
     * @param view MintTextView instance.
     * @param value target text value.
     */
    private void setText(MintTextView view, Spannable value) {
        view.setText(value);
    }

    /**
     * set text Align.
     *
     * @param view MintTextView instance.
     * @param value align param
     */
    private void setTextAlign(MintTextView view, String value) {
        view.setGravity(GravityParser.parse(value));
    }

    /**
     * set text overflow rule.
     *
     * @param view MintTextView instance
     * @param value overflow method
     */
    private void setTextOverflow(MintTextView view, String value) {
        // Only ellipsis and clip are recognised, case-insensitively. Other values keep the current
        // setting.
        if (isSameIgnoreCase("ellipsis", value)) {
            view.setEllipsize(TextUtils.TruncateAt.END);
        } else if (isSameIgnoreCase("clip", value)) {
            view.setEllipsize(null);
        }
    }

    /**
     * set float font size.
     *
     * @param view MintTextView instance
     * @param value font size.
     */
    private void setFontSize(MintTextView view, CssParser.LengthValue value) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, value.getValue());
    }

    /**
     * set float line spacing.
     *
     * @param view MintTextView instance.
     * @param value spacing value
     */
    private void setLineSpacing(MintTextView view, CssParser.LengthValue value) {
        // The value is extra spacing in pixels added to each line; the multiplier stays 1.
        view.setLineSpacing(value.getValue(), 1.0f);
    }

    /**
     * set text text color.
     *
     * @param view MintTextView instance
     * @param color text color integer
     */
    protected void setTextColor(MintTextView view, int color) {
        super.applyColor(view, color);
        view.setTextColor(color);
    }

    /**
     * set max lines
     *
     * @param view MintTextView instance
     * @param lines max line.
     */
    private void setMaxLines(MintTextView view, int lines) {
        // A limited line count also turns on an end ellipsis when none is set. So "clip" only
        // sticks if text-overflow is applied after max-lines.
        view.setMaxLines(lines);
        if (view.getEllipsize() == null) {
            view.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /**
     * set font bold or none.
     *
     * @param view MintTextView instance
     * @param value font bold text.
     */
    private void setFontWeight(MintTextView view, String value) {
        TextPaint textPaint = view.getPaint();
        // Only normal and bold are recognised, using fake bold on the paint. Numeric weights like
        // 700 leave the paint unchanged.
        if (isSameIgnoreCase("normal", value)) {
            textPaint.setFakeBoldText(false);
        } else if (isSameIgnoreCase("bold", value)) {
            textPaint.setFakeBoldText(true);
        }
    }

}
