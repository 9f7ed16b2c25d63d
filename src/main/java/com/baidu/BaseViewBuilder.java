package com.baidu;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.input.devtool.log.BDLog;
import com.baidu.mint.dom.Attribute;
import com.baidu.mint.dom.EventAttribute;
import com.baidu.mint.dom.Node;

import java.util.Iterator;
import java.util.List;

/**
 * Base for builders that turn one dom Node into one Android view of type T. Call order: createView
 * first, then applyAttributes and bindEvents, then postCreate.
 */
public abstract class BaseViewBuilder<T extends View> {
    protected final ViewCreatorConfig config;
    private final ScriptEngine engine;

    /**
     * BaseViewBuilder constructor method
     *
     * @param engine script engine
     * @param config view creator config param.
     */
    public BaseViewBuilder(ScriptEngine engine, ViewCreatorConfig config) {
        this.engine = engine;
        this.config = config;
    }

    /**
     * compare input string ignore case sensitive.
     *
     * @param key1 input one string.
     * @param key2 input two string.
     * @return return result,true is equals，false is not equals.
     */
    protected static boolean isSameIgnoreCase(String key1, String key2) {
        // key1 must be non-null. A null key2 gives false. Callers pass a literal first so a null
        // attribute key cannot throw.
        return key1.equalsIgnoreCase(key2);
    }

    /**
     * create view.
     *
     * @param context context.
     * @param node particular dom node.
     * @return T of type.
     */
    public T createView(Context context, Node node) {
        // The node id set as tag here is read back by bindClick and bindLongPress as a String. It
        // must be set before bindEvents runs, and node ids must be Strings or the cast fails.
        T view = instantiate(context, node);
        layoutView(view, node);
        view.setTag(node.getId());
        return view;
    }

    /**
     * layout view.
     *
     * @param view view view.
     * @param node node.
     */
    private void layoutView(T view, Node node) {
        int width = node.getLayoutWidth();
        int height = node.getLayoutHeight();
        int left = node.getLayoutX();
        int top = node.getLayoutY();
        // Size and position come from the layout the Node already computed, so the view is
        // measured EXACTLY and never asks its parent. A node at x 10, y 20, 100 x 50 gets the
        // bounds (10, 20, 110, 70).
        view.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(left, top, left + width, top + height);
        view.setPadding((int) node.getLayoutPadding(0), (int) node.getLayoutPadding(1),
                (int) node.getLayoutPadding(2), (int) node.getLayoutPadding(3));
        // The params carry the same size, so a FrameLayout parent that lays the view out again
        // keeps the node's width and height.
        view.setLayoutParams(new FrameLayout.LayoutParams(width, height));
    }

    /**
     * apply Attributes.
     *
     * @param view view item view.
     * @param iterator iterator attribute.
     */
    public void applyAttributes(T view, Iterator<Attribute> iterator) {
        // A null iterator means the node has no attributes, and nothing is applied.
        if (iterator != null) {
            while (iterator.hasNext()) {
                final Attribute attribute = iterator.next();
                applyStyle(view, attribute.getKey(), attribute.getValue());
            }
        }
    }

    /**
     * bind event
     *
     * @param scriptContext context
     * @param view view item view
     * @param iterator iterator event attribute
     */
    public void bindEvents(ScriptContext scriptContext, T view,
                           Iterator<EventAttribute> iterator) {
        // A null iterator means the node has no events, and nothing is bound.
        if (iterator != null) {
            while (iterator.hasNext()) {
                final EventAttribute attribute = iterator.next();

                dispatchEvent(
                        scriptContext,
                        view,
                        attribute.getKey(),
                        attribute.getEvents());
            }
        }
    }

    /**
     * post creating.
     *
     * @param view input view param.
     */
    public void postCreate(T view) {
    }

    /**
     * instantiate view.
     *
     * @param context context.
     * @param node node.
     *
     * @return return configed view.
     */
    public abstract T instantiate(Context context, Node node);

    /**
     * apply style config.
     *
     * @param view : view.
     * @param key : key.
     * @param value  param
     */
    protected boolean applyStyle(T view, String key, String value) {
        // Returns true when the key was handled here. Subclass overrides call this first and only
        // try their own keys on false. Keys match case-insensitively; a null key throws.
        boolean ret = true;
        switch (key.toLowerCase()) {
            // Both keys load the value as an image; neither one sets a colour.
            case "background":
            case "background-image":
                applyBackgroundImage(view, value);
                break;
            case "background-color":
                // A colour that fails to parse arrives as 0, which is fully transparent.
                applyBackgroundColor(view, parseColor(value));
                break;
            case "color":
                applyColor(view, parseColor(value));
                break;
            case "border-width":
                applyBorderWidth(view, CssParser.parseLength(value));
                break;
            case "border-radius":
                applyBorderRadius(view, CssParser.parseLength(value));
                break;
            case "border-color":
                applyBorderColor(view, parseColor(value));
                break;
            case "border-style":
                applyBorderStyle(view, value);
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }

    protected void applyBackgroundColor(T view, int color) {
        view.setBackgroundColor(color);
    }

    /**
     * The empty hooks below are for subclasses. The base view ignores these keys but still reports
     * them as handled.
     */
    protected void applyColor(T view, int color) {
    }

    protected void applyBorderWidth(T view, CssParser.LengthValue width) {
    }

    protected void applyBorderColor(T view, int color) {
    }

    protected void applyBorderStyle(T view, String style) {
    }

    protected void applyBorderRadius(T view, CssParser.LengthValue lengthValue) {
    }

    protected void applyBackgroundImage(T view, String value) {
        config.imageLoader.loadBackground(view, value);
    }

    /**
     * dispatch event.
     *
     * @param scriptContext : script context.
     * @param view : input view to dispatch event.
     * @param key : key.
     * @param events : events.
     */
    private void dispatchEvent(ScriptContext scriptContext, T view, String key,
                               List<ScriptExpression> events) {
        // Only onclick and onlongpress are wired, case-insensitively. Other event keys are dropped
        // without notice.
        if (isSameIgnoreCase("onclick", key)) {
            bindClick(scriptContext, view, events);
        } else if (isSameIgnoreCase("onlongpress", key)) {
            bindLongPress(scriptContext, view, events);
        }
    }

    private void bindLongPress(ScriptContext scriptContext, View view, List<ScriptExpression> events) {
        // With no expressions, no listener is set, and any listener already on the view stays.
        if (events == null || events.isEmpty()) {
            return;
        }

        for (ScriptExpression event : events) {
            // Each expression is told which node fired it. The id is read from the tag that
            // createView set.
            event.setTargetId((String) view.getTag());
        }

        view.setOnLongClickListener(new LongPressListener(scriptContext, events));
    }

    /**
     * bind click.
     *
     * @param scriptContext script context
     * @param view input view
     * @param events input events
     */
    private void bindClick(ScriptContext scriptContext, View view, List<ScriptExpression> events) {
        // With no expressions, no listener is set, and any listener already on the view stays.
        if (events == null || events.isEmpty()) {
            return;
        }

        for (ScriptExpression event : events) {
            event.setTargetId((String) view.getTag());
        }

        view.setOnClickListener(new ClickListener(scriptContext, events));
    }

    /**
     * run event.
     *
     * @param scriptContext : script context.
     * @param event : script expression.
     */
    private Object runEvent(ScriptContext scriptContext, ScriptExpression event) {
        // Without an engine, events do nothing. Only InternalError is swallowed; other exceptions
        // from execute reach the listener.
        if (engine != null) {
            try {
                return engine.execute(scriptContext, event, true);
            } catch (InternalError e) {
                // ignore this error
            }
        }
        return null;
    }

    /**
     * parse color sting to int color param.
     * such as: rgba(0,255,0,1),  rgb(0,255,0),  #00FF00.
     * Returns 0 if the string is empty or cannot be parsed.
     *
     * @param color color to parse, such as: rgba/rgb
     * @return parsed color
     */
    private int parseColor(String color) {
        // Accepts rgb(r,g,b), rgba(r,g,b,a) with a from 0 to 1, or anything Color.parseColor
        // takes. Empty, null or unparsable input gives 0.
        if (!TextUtils.isEmpty(color)) {
            try {
                if (color.toLowerCase().startsWith("rgb") || color.toLowerCase().startsWith("rgba")) {
                    int start = color.indexOf("(");
                    int end = color.indexOf(")");

                    if (start > -1 && end > -1) {
                        // Takes the text between the parentheses: "rgba(0,255,0,0.5)" gives
                        // "0,255,0,0.5".
                        String rgbaStr = color.substring(start + "(".length(), end);
                        String[] rgba = rgbaStr.split(",");
                        if (3 == rgba.length) {
                            return Color.rgb(
                                    Integer.parseInt(rgba[0].trim()),
                                    Integer.parseInt(rgba[1].trim()),
                                    Integer.parseInt(rgba[2].trim()));
                        } else if (4 == rgba.length) {
                            // Alpha is scaled and truncated: 0.5 * 255 = 127.5, which becomes 127.
                            // Here alpha is the last component but the first argument.
                            return Color.argb(
                                    (int)(Float.parseFloat(rgba[3].trim()) * 255),
                                    Integer.parseInt(rgba[0].trim()),
                                    Integer.parseInt(rgba[1].trim()),
                                    Integer.parseInt(rgba[2].trim()));
                        }
                    }
                }
                // Reached by "#..." strings and by rgb() forms with neither 3 nor 4 parts.
                // Color.parseColor throws for the latter, so they end as 0.
                return Color.parseColor(color);
            } catch (Exception e) {
                BDLog.i(e);
            }
        }
        return 0;
    }

    class ClickListener implements View.OnClickListener {

        final List<ScriptExpression> events;

        final ScriptContext scriptContext;

        public ClickListener(ScriptContext scriptContext, List<ScriptExpression> events) {
            this.events = events;
            this.scriptContext = scriptContext;
        }

        @Override
        public void onClick(View v) {
            // Expressions run in list order. The list is the one bindClick tagged with the target
            // id.
            for (ScriptExpression event : events) {
                runEvent(scriptContext, event);
            }
        }
    }

    class LongPressListener implements  View.OnLongClickListener {

        final List<ScriptExpression> events;

        final ScriptContext scriptContext;

        public LongPressListener(ScriptContext scriptContext, List<ScriptExpression> events) {
            this.events = events;
            this.scriptContext = scriptContext;
        }

        @Override
        public boolean onLongClick(View v) {
            for (ScriptExpression event : events) {
                runEvent(scriptContext, event);
            }

            // Returning false leaves the long press unconsumed, so a click listener on the same
            // view can still fire when the finger lifts.
            return false;
        }
    }

}
