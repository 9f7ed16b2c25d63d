package com.baidu.mint.dom;

import com.baidu.ScriptExpression;

import java.util.List;

/**
 * An event attribute of a template node (e.g. click or "if"): its value is the script text, and
 * binding parses it into the expressions that run when the event fires.
 */
public class EventAttribute extends Attribute {
    private transient List<ScriptExpression> events;

    public EventAttribute(String key, String value) {
        super(key, value);
    }

    public List<ScriptExpression> getEvents() {
        return events;
    }

    public void setEvents(List<ScriptExpression> events) {
        this.events = events;
    }

    @Override
    public EventAttribute copy() {
        return new EventAttribute(getKey(), getValue());
    }
}
