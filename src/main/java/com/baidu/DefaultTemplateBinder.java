/*
 * Binds JSON data into a template's node tree and then lays the tree out. bindData runs the data
 * through the configured processor and builds a JSON-backed resolver that bindNode shares. It
 * binds the root, then walks the children breadth-first, binding each node and pruning any that
 * fail, before one Yoga layout pass. bindNode fills placeholders in attributes, sizes local
 * images, installs a text measure function and parses event expressions. It returns false when an
 * "if" condition is false. The resolver is replaced on every bindData call, so bindNode only works
 * after bindData has set it.
 */
package com.baidu;

import com.baidu.mint.dom.Attribute;
import com.baidu.mint.dom.EventAttribute;
import com.baidu.mint.dom.Node;
import com.baidu.mint.dom.Template;
import com.facebook.yoga.YogaConstants;
import com.facebook.yoga.YogaDisplay;
import com.facebook.yoga.YogaMeasureFunction;
import com.facebook.yoga.YogaMeasureMode;
import com.facebook.yoga.YogaMeasureOutput;
import com.facebook.yoga.YogaNodeAPI;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

/**
 * This default implementation binds the {{...}} expressions of a template to json data.
 */
public class DefaultTemplateBinder implements TemplateBinder {

    /**
     * Supplies the data processor applied before binding.
     */
    private ViewCreatorConfig config;
    private ValueResolver valueResolver;

    /**
     * default template binder .
     *
     * @param config config
     */
    public DefaultTemplateBinder(ViewCreatorConfig config) {
        this.config = config;
    }

    @Override
    public void bindData(Template template, JSONObject jsonObject) {
        // A null template, a missing root node or null data leaves the template untouched and
        // skips layout.
        if (template == null || template.getNode() == null || jsonObject == null) {
            return;
        }

        // Binding reads from what the data processor returns rather than from jsonObject directly.
        JSONObject json = config.dataProcessor.process(jsonObject);

        valueResolver = new JsonValueResolver(json);
        final Node root = template.getNode();

        // A root that fails binding, such as one whose "if" evaluates false, removes the whole
        // node from the template and skips layout.
        if (!bindNode(template, root)) {
            template.removeNode();
            return;
        }

        // offsetY carries the requested width, because TemplateLoaderImpl.renderTemplate calls
        // setOffsetY(width). A request of 1080 gives the root width 1080, but only when the
        // template leaves width undefined.
        if (YogaConstants.isUndefined(root.getWidth().value)
                && template.getOffsetY() > 0) {
            root.getYogaNode().setWidth(template.getOffsetY());
        }

        // offsetX likewise carries the requested height; a zero or negative offset keeps the
        // template's own size.
        if (YogaConstants.isUndefined(root.getHeight().value)
                && template.getOffsetX() > 0) {
            root.getYogaNode().setHeight(template.getOffsetX());
        }

        // Only children that bind are queued, so the subtree of a removed child is never visited
        // or bound.
        Queue<Node> queue = new LinkedList<>();
        queue.add(root);

        while (!queue.isEmpty()) {
            Node node = queue.poll();

            Iterator<Node> iterator = node.getChildIterator();

            while (iterator != null && iterator.hasNext()) {
                // node is reused for the child, and that child is what gets queued.
                node = iterator.next();

                // Removing through the iterator drops the child from its parent during the walk.
                if (!bindNode(template, node)) {
                    iterator.remove();
                } else {
                    queue.add(node);
                }
            }
        }

        // Layout runs once, after pruning, so removed children take no part in it.
        template.getNode().calculateLayout();

    }

    /**
     * bind data to the node's attributes, image size, text measuring and events.
     *
     * @param node node
     */
    private boolean bindNode(Template template, Node node) {
        if (node == null) {
            return false;
        }

        Iterator<Attribute> iterator = node.getAttributeIterator();

        while (iterator != null && iterator.hasNext()) {
            Attribute attribute = iterator.next();
            // Placeholders are resolved first, so the rewriter and consumeAttribute see the final
            // values.
            attribute.setValue(valueResolver.resolve(attribute.getValue()));

            attribute.setValue(AttributeRewriter.rewrite(attribute, template.getOriginPath()));

            // Consumed attributes leave the node's list, so the image pass below no longer sees
            // them.
            if (node.consumeAttribute(attribute)) {
                iterator.remove();
            }
        }

        if (node.getName().equalsIgnoreCase("image")
                || node.getName().equalsIgnoreCase("img")) {
            iterator = node.getAttributeIterator();
            while (iterator != null && iterator.hasNext()) {
                Attribute attribute = iterator.next();

                if (attribute.getKey().equalsIgnoreCase("src")) {
                    // Only sources starting with "file" are sized here. When either dimension is
                    // undefined, both are set from the image's pixel size: a 200x100 file gives
                    // width 200px and height 100px.
                    if (attribute.getValue().startsWith("file")) {
                        if (YogaConstants.isUndefined(node.getWidth())
                                || YogaConstants.isUndefined(node.getHeight())) {
                            int[] size = ImageSizeParser.parseSize(attribute.getValue());
                            node.applyWidth(CssParser.parseLength(size[0] + "px"));
                            node.applyHeight(CssParser.parseLength(size[1] + "px"));
                        }
                    }
                }
            }
        }

        if (node.getName().equalsIgnoreCase("text")) {
            node.setMeasureFunction(new YogaMeasureFunction() {
                @Override
                public long measure(YogaNodeAPI yogaNode, float width, YogaMeasureMode widthMode, float height,
                                    YogaMeasureMode heightMode) {
                    // In AT_MOST mode the width becomes the measured text width within the
                    // available width. In other modes the given width passes through unchanged.
                    if (widthMode == YogaMeasureMode.AT_MOST) {
                        width = TextMeasurer.measureWidth(
                                node.getText(),
                                node.getFontSize(),
                                node.isBold(),
                                width);
                    }

                    if (heightMode == YogaMeasureMode.AT_MOST) {
                        // Height is measured against the width just computed, using max lines and
                        // line spacing, and capped at the available height.
                        height = Math.min(height, TextMeasurer.measureHeight(
                                node.getText(),
                                node.getFontSize(),
                                node.isBold(),
                                width,
                                node.getMaxLines(),
                                node.getLineSpacing()));
                    }
                    return YogaMeasureOutput.make(width, height);
                }
            });
            // Marking the node dirty makes Yoga call the new measure function on the next layout.
            node.dirty();
        }

        Iterator<EventAttribute> eventAttributeIterator = node.getEventAttributeIterator();

        while (eventAttributeIterator != null && eventAttributeIterator.hasNext()) {
            EventAttribute eventAttribute = eventAttributeIterator.next();

            String format = eventAttribute.getValue();
            //格式化表达式
            List<ScriptExpression> expressions =
                    ExpressionParserFactory.getInstance().createParser(valueResolver)
                            .parse(format);


            // An "if" attribute is a condition, not an event. When false, the node is hidden, the
            // attribute removed and false returned, which makes the caller remove the node. Event
            // attributes after it are not parsed.
            if (eventAttribute.getKey().equals("if")) {
                if (!evaluateCondition(expressions)) {
                    node.setDisplay(YogaDisplay.NONE);
                    eventAttributeIterator.remove();
                    return false;
                }
                continue;
            }

            // Other keys keep their parsed expressions, which BaseViewBuilder.bindEvents later
            // attaches as listeners.
            eventAttribute.setEvents(expressions);
        }
        return true;
    }

    /**
     * evaluate condition
     *
     * @param expressions expressions statement.
     * @return  result: true or false.
     */
    private boolean evaluateCondition(List<ScriptExpression> expressions) {
        // An empty expression list counts as true, so an empty condition keeps the node.
        boolean result = expressions.isEmpty();
        if (!result) {

            try {
                // Only the first expression runs, on the shared script engine with no script
                // context. Its result is read as a Boolean by waiting on the returned future.
                result = (Boolean) ScriptRuntimeHolder.getInstance().getScriptEngine()
                        .execute(null, expressions.get(0), false).get();
            } catch (InterruptedException e) {
                // On interruption or execution failure, result stays false and the node is hidden.
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
