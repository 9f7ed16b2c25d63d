package com.baidu;

/**
 * One script expression of a template, e.g. an event handler: its id, its script text, and the
 * id of the node it fires for.
 */
public class ScriptExpression {

    private final String id;
    private final String script;
    private String targetId;

    public ScriptExpression(String id, String script) {
        this.id = id;
        this.script = script;
    }

    public String getId() {
        return id;
    }

    public String getScript() {
        return script;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }
}
